/*
 * Drives the account verification screen by sending the entered code to the verify interactor and
 * turning the interactors' results into calls on the view. All three interactors report back
 * through the callback methods this class implements, wired up in init. After a successful
 * verification it logs in with the credentials stored by setCredentials, so setCredentials must
 * run before a verification succeeds or a resend is asked for. The view is held only weakly and is
 * cleared by unbindView, so results that arrive after that are dropped.
 */
package com.renbevia.smartplus.presentation.view.createaccount

import com.renbevia.smartplus.R
import com.renbevia.smartplus.domain.intractor.login.LoginInteractor
import com.renbevia.smartplus.domain.intractor.login.ResendCodeInteractor
import com.renbevia.smartplus.domain.intractor.login.VerifyUserInteractor

import java.lang.ref.WeakReference

import javax.inject.Inject

class VerificationPresenter @Inject constructor(private val loginInteractor: LoginInteractor,
                                                private val verifyUserInteractor: VerifyUserInteractor,
                                                private val resendCodeInteractor: ResendCodeInteractor)
    : VerificationContract.Presenter, LoginInteractor.LoginInteractorCallback,
        VerifyUserInteractor.VerifyUserInteractorCallBack, ResendCodeInteractor.ResendCodeInteractorCallBack {

    /**
     * Weak, so the presenter does not keep the view alive; every callback goes through get() and
     * does nothing once the view is gone.
     */
    private var mView: WeakReference<VerificationContract.View>? = null
    /**
     * Both credentials are lateinit, so reading them before setCredentials throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mUserName: String
    private lateinit var mPassword: String

    /**
     * Registers this presenter as the result receiver of all three interactors, so their results
     * come back through the callback methods below.
     */
    init {
        loginInteractor.callback = this
        verifyUserInteractor.callback = this
        resendCodeInteractor.callBack = this
    }

    override fun unbindView() {
        mView = null
    }

    override fun setView(view: VerificationContract.View) {
        mView = WeakReference(view)
    }

    override fun setCredentials(username: String, password: String) {
        mUserName = username
        mPassword = password
    }
    override fun verifyUser(email: String, verificationCode: String) {
        verifyUserInteractor.verifyUser(email, verificationCode)
    }

    override fun validateFields(verificationCode: String): Boolean {
        // Only the length is checked, not the characters: "12345" gives false and "123456" gives
        // true.
        return if (verificationCode.isEmpty() || verificationCode.length < 6) {
            return false
        } else {
            true
        }
    }

    override fun resendCode(email: String) {
        resendCodeInteractor.resendCode(mUserName)
    }

    override fun onLoginSuccess(id: String?, access: String?) {
        mView?.get()?.accessTokenSuccess(id, access)
    }

    override fun onLoginFailure(errorCode: Int, errorMessage: String?) {
        mView?.get()?.accessTokenFailure(errorMessage!!)
    }

    /**
     * Starts the login with the stored credentials before telling the view. Only status 204 shows
     * the user-created message, and any other success code passes the empty-string resource.
     */
    override fun onVerifyUserSuccess(code: Int) {
        loginInteractor.loginUser(mUserName, mPassword)
        var message = R.string.empty_string
        if (code == 204) { // user created
            message = R.string.user_created
        }
        mView?.get()?.verifyUserSuccess(message)
    }

    override fun onVerifyFailure(errorCode: Int) {
        // Status 0 is treated as no connection, 400 as a wrong code, 401 as an unknown user, and
        // every other code as an unknown error.
        val message = when (errorCode) {
            0 -> R.string.check_internet_connection
            400 -> R.string.correct_verification_code
            401 -> R.string.user_does_not_exist
            else -> R.string.unknown_error
        }
        mView?.get()?.verifyUserFailure(message)
    }

    override fun onResendSuccess(code: Int) {
        mView?.get()?.resendSuccess()
    }

    override fun onResendFailure(errorCode: Int) {
        mView?.get()?.resendFailure()
    }
}
