/*
 * Handles the sign-in screen: it checks the entered credentials, passes them to the login
 * interactor and turns the interactor's results into calls on the view. Failure texts are matched
 * by substring and mapped to string resources. An unconfirmed account instead triggers a code
 * resend, using the username saved by login. Success of that resend sends the view to
 * verification. All view calls go through a weak reference, so they are silently skipped once the
 * view is unbound or collected.
 */
package com.renbevia.smartplus.presentation.view.signin

import co.welvevio.thincloud.tcsdk.thincloud.models.Client

import com.google.firebase.iid.FirebaseInstanceId
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.domain.intractor.login.LoginInteractor
import com.renbevia.smartplus.domain.intractor.login.ResendCodeInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.ValidationUtil

import java.lang.ref.WeakReference

import javax.inject.Inject

import retrofit2.Response

/**
 * Acts as the callback for both interactors, so their results come back to this object.
 */
class LoginPresenter @Inject constructor(private val loginInteractor: LoginInteractor, private val resendCodeInteractor: ResendCodeInteractor) : LoginContract.Presenter,
        LoginInteractor.LoginInteractorCallback, ResendCodeInteractor.ResendCodeInteractorCallBack {
    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    /**
     * Held weakly so the presenter never keeps the screen alive; null after unbindView.
     */
    private var mView: WeakReference<LoginContract.View>? = null
    /**
     * Set by login and read later in onLoginFailure, so login must run before a failure can
     * trigger a resend.
     */
    private var mUserName: String = ""
    init {
        // Registers this presenter on both interactors; without these lines their results would
        // never reach the view.
        loginInteractor.callback = this
        resendCodeInteractor.callBack = this
    }
    override fun setView(view: LoginContract.View) {
        mView = WeakReference(view)
    }

    override fun unbindView() {
        mView = null
    }

    /**
     * Checks run in order and stop at the first failure, so blank username and blank password show
     * only EMPTY_EMAIL.
     */
    override fun validateFields(username: String, password: String): Boolean {
        when {
            username.isBlank() -> {
                mView?.get()?.showMag(LoginContract.Companion.ErrorMsgType.EMPTY_EMAIL)
                return false
            }

            !ValidationUtil.emailValidationCheck(username) -> {
                mView?.get()?.showMag(LoginContract.Companion.ErrorMsgType.INVALID_USERNAME)
                return false
            }
            password.isBlank() -> {
                mView?.get()?.showMag(LoginContract.Companion.ErrorMsgType.EMPTY_PASSWORD)
                return false
            }
            else -> return true
        }
    }
    override fun login(username: String, password: String) {
        mUserName = username
        loginInteractor.loginUser(username, password)
    }

    override fun registerClient() {
        val apiFactory = ApiFactory.getInstance()
        // The instance token arrives asynchronously; on success it goes to ApiFactory with this
        // presenter passed along, and on failure the exception message, or an empty string, goes
        // to the view.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { result -> apiFactory.registerClient(result.token, this) }
                .addOnFailureListener { e -> mView?.get()?.registerClientFailure(e.message ?: "") }
    }

    override fun registerClientSuccess(response: Response<Client>?) {
        mView?.get()?.registerClientSuccess()
    }

    override fun registerClientFailure(errorCode: Int, errorMsg: String) {
        mView?.get()?.registerClientFailure(errorMsg)
    }

    override fun onLoginSuccess(id: String?, access: String?) {
        // Writes a log line through Utility before the view is told.
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Cloud", "Success", "Login is successful")
        mView?.get()?.loginSuccess(id,access)
    }

    override fun onLoginFailure(errorCode: Int, errorMessage: String?) {
        when {
            // UserNotConfirmedException is tested first, so such accounts get a new code instead
            // of an error message.
            errorMessage!!.contains("UserNotConfirmedException") -> resendCodeInteractor.resendCode(mUserName)
            // NotAuthorizedException is split further by its detail text, and unmatched details
            // fall back to the raw message.
            errorMessage.contains("NotAuthorizedException") ->
                when {
                errorMessage.contains("Incorrect username or password") -> mView?.get()?.loginFailure(R.string.invalid_username_password)
                errorMessage.contains("Password attempts exceeded") -> mView?.get()?.loginFailure(R.string.label_password_attempts_exceeded)
                else -> mView?.get()?.loginFailureForUnknowError(errorMessage)
            }
            // A 400 status is shown as wrong credentials, the same as the incorrect-password case.
            errorMessage.contains("Bad status: 400") -> mView?.get()?.loginFailure(R.string.invalid_username_password)
            else -> mView?.get()?.loginFailureForUnknowError(errorMessage)
        }
    }

    override fun onResendSuccess(code: Int) {
        mView?.get()?.doUserVerification()
    }

    override fun onResendFailure(errorCode: Int) {
        mView?.get()?.resendFailure(R.string.account_is_not_verified)
    }
}
