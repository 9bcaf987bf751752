/*
 * Runs the profile screen's password reset and name update by passing view requests to three
 * interactors and relaying their callbacks back to the view. The presenter registers itself as
 * each interactor's callback when it is constructed. The email given to forgotPassword is kept and
 * reused by verifyForgotPassword, so the reset request must come first. The view is held weakly,
 * and every relay does nothing if setView was never called or the view has been collected.
 */
package com.renbevia.smartplus.presentation.view.profile

import com.renbevia.smartplus.domain.intractor.login.ForgotPasswordInteractor
import com.renbevia.smartplus.domain.intractor.login.VerifyForgotPasswordInteractor
import com.renbevia.smartplus.domain.intractor.profile.UpdateUserWithNameInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator

import java.lang.ref.WeakReference

import javax.inject.Inject

import timber.log.Timber

class ProfilePresenter @Inject constructor(
    private val forgotPasswordInteractor: ForgotPasswordInteractor,
    private val verifyForgotPasswordInteractor: VerifyForgotPasswordInteractor,
    private val updateUserWithNameInteractor: UpdateUserWithNameInteractor
) : ProfileContract.Presenter,
    ForgotPasswordInteractor.ForgotPasswordInteractorCallBack,
    VerifyForgotPasswordInteractor.VerifyForgotPasswordCallBack,
    UpdateUserWithNameInteractor.UpdateUserWithNameInteractorCallback {


    /**
     * Results that arrive before setView are dropped, because mView is still null at that point.
     */
    init {
        forgotPasswordInteractor.callback = this
        verifyForgotPasswordInteractor.callBack = this
        updateUserWithNameInteractor.callback = this
    }

    /**
     * Only forgotPassword sets this, so reading it in verifyForgotPassword before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEmailId: String
    /**
     * Held weakly so the presenter does not keep a destroyed view alive; get() returns null once
     * the view is collected.
     */
    var mView: WeakReference<ProfileContract.View>? = null

    override fun setView(view: ProfileContract.View) {
        this.mView = WeakReference(view)
    }

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    override fun validateFieldsForConfirmingCode(
        password: String,
        renteredPassword: String,
        confirmationCode: String
    ): Boolean {
        // The checks run in order and stop at the first failure, each reporting one message: blank
        // password, then mismatch, then code. For example, password "abc" with re-entry "abd"
        // reports PASSWORDS_NOT_EQUAL without the code being checked.
        if (password.isBlank()) {
            mView?.get()?.showMsg(ProfileContract.Companion.ErrorMsgType.EMPTY_PASSWORD)
            return false
        }

        if (!password.equals(renteredPassword)) {
            mView?.get()?.showMsg(ProfileContract.Companion.ErrorMsgType.PASSWORDS_NOT_EQUAL)
            return false
        }

        if (confirmationCode.isBlank()) {
            mView?.get()?.showMsg(ProfileContract.Companion.ErrorMsgType.EMPTY_CONFIRMATION_CODE)
        } else if (confirmationCode.length != 6) {
            mView?.get()?.showMsg(ProfileContract.Companion.ErrorMsgType.EMPTY_CONFIRMATION_CODE)
        } else {
            return true
        }

        return false
    }

    override fun forgotPassword(emailId: String) {
        this.mEmailId = emailId
        forgotPasswordInteractor.forgotPassword(mEmailId)
    }

    override fun verifyForgotPassword(password: String, conformationCode: String) {
        verifyForgotPasswordInteractor.verifyForgotPassword(mEmailId, password, conformationCode)
    }

    override fun saveDetails(firstName: String, lastName: String, emailId: String) {
        updateUserWithNameInteractor.updateUserWithName(firstName, lastName, emailId)
    }



    override fun onForgotPasswordSuccess() {
        mView?.let {
            mView?.get()?.forgotPasswordSuccess()
        }
    }

    /**
     * Only the message reaches the view; the numeric error code is not passed on.
     */
    override fun onForgotPasswordFailure(error: Int, errorMessage: String) {
        if (mView != null) mView?.get()?.forgotPasswordFailure(errorMessage)
    }

    override fun onVerifyForgotPasswordSuccess() {
        if (mView != null) mView?.get()?.verifyForgotPasswordSuccess()
    }

    override fun onVerifyForgotPasswordFailure(errorMessage: String) {
        if (mView != null) mView?.get()?.verifyPasswordFailure(errorMessage)
    }

    override fun onUpdateUserSuccess() {
        if (mView != null) {
            mView?.get()?.updateDetailsSuccess()
            Timber.d("User object Updated")
        }
    }

    override fun onUpdateUserFailure(errorCode: Int,errorMessage: String) {
        if (mView != null) {
            mView?.get()?.updateDetailsFailure(errorMessage)

        }
    }
}
