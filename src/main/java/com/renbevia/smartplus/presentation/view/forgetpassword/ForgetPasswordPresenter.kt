/*
 * Runs a two-step password reset. forgotPassword stores the email and hands it to the first
 * interactor; verifyForgotPassword then sends that stored email, the new password and the code to
 * the second interactor. Both interactors report back to this object, which registers itself as
 * their callback at construction. Each result is forwarded to the view only while it is still
 * bound and alive. The validate methods are meant to run before these calls and report the first
 * failing rule to the view.
 */
package com.renbevia.smartplus.presentation.view.forgetpassword

import com.renbevia.smartplus.R
import com.renbevia.smartplus.domain.intractor.login.ForgotPasswordInteractor
import com.renbevia.smartplus.domain.intractor.login.VerifyForgotPasswordInteractor
import com.renbevia.smartplus.utils.ValidationUtil

import java.lang.ref.WeakReference

import javax.inject.Inject

class ForgetPasswordPresenter @Inject constructor(
    private var forgotPasswordInteractor: ForgotPasswordInteractor,
    private val verifyForgotPasswordInteractor: VerifyForgotPasswordInteractor
) : ForgetPasswordContract.Presenter,
    ForgotPasswordInteractor.ForgotPasswordInteractorCallBack,
    VerifyForgotPasswordInteractor.VerifyForgotPasswordCallBack {
    /**
     * Held weakly and nullable so the presenter neither keeps a destroyed view alive nor fails
     * after unbindView; each view call is skipped when the reference is null or cleared.
     */
    private var mView: WeakReference<ForgetPasswordContract.View>? = null
    /**
     * Set only by forgotPassword, so calling verifyForgotPassword first throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    private lateinit var mEmailId: String
    init {
        forgotPasswordInteractor.callback = this
        verifyForgotPasswordInteractor.callBack = this
    }
    override fun unbindView() {
        mView = null
    }

    override fun setView(view: ForgetPasswordContract.View) {
        mView = WeakReference(view)
    }

    override fun forgotPassword(emailId: String) {
        mEmailId = emailId
        forgotPasswordInteractor.forgotPassword(emailId)
    }

    override fun verifyForgotPassword(password: String, conformationCode: String) {
        verifyForgotPasswordInteractor.verifyForgotPassword(mEmailId,password, conformationCode)
    }

    override fun validateFieldsForConfirmingCode(
        password: String,
        renenteredPassword: String,
        confirmationCode: String
    ):Boolean {
        // Checks run in order and stop at the first failure, so only one message is shown; for
        // example, an empty password with an empty code reports only EMPTY_PASSWORD.
        if(password.isNullOrBlank()){
            mView?.get()?.showMsg(ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_PASSWORD)
            return false
        } else if(password != renenteredPassword){
            mView?.get()?.showMsg(ForgetPasswordContract.Companion.ErrorMsgType.PASSWORDS_NOT_EQUAL)
            return false
        } else if(confirmationCode.isNullOrBlank()){
            mView?.get()?.showMsg(ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_CONFIRMATION_CODE)
            return false
        }
        // The confirmation code must be exactly six characters long
        return if(confirmationCode.length != 6) {
            // A five-character code such as 12345 reaches here and is reported with the same
            // message as an empty code.
            mView?.get()?.showMsg(ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_CONFIRMATION_CODE)
            false
        } else {
            true
        }
    }

    override fun validateEmail(emailId: String) : Boolean{
        if(emailId.isNullOrBlank()){
            mView?.get()?.showMsg(ForgetPasswordContract.Companion.ErrorMsgType.EMPTY_EMAIL)
            return false
        } else if(!ValidationUtil.emailValidationCheck(emailId)){
            mView?.get()?.showMsg(ForgetPasswordContract.Companion.ErrorMsgType.INVALID_USERNAME)
            return false
        }
        return true
    }

    override fun onForgotPasswordSuccess() {
        mView?.get()?.forgotPasswordSuccess()
    }

    override fun onForgotPasswordFailure(error: Int, errorMessage: String) {
        // The error Int is not consulted. The message text is searched for known exception names,
        // and anything unmatched is passed through unchanged.
        if(errorMessage.contains("UserNotFoundException")) {
            mView?.get()?.forgotPasswordFailure(R.string.label_username_client_id_combination_not_found)
        } else if(errorMessage.contains("InvalidParameterException")){
            mView?.get()?.forgotPasswordFailure(R.string.label_cannot_reset_password_for_user_no_verified_email)
        } else if(errorMessage.contains("LimitExceededException")){
            mView?.get()?.forgotPasswordFailure(R.string.label_Attempt_limit_exceeded)
        }  else {
            mView?.get()?.forgotPasswordFailureForUnknown(errorMessage)
        }
    }

    override fun onVerifyForgotPasswordSuccess() {
        mView?.get()?.verifyForgotPasswordSuccess()
    }

    override fun onVerifyForgotPasswordFailure(errorMessage: String) {
        mView?.get()?.verifyPasswordFailure(errorMessage)
    }

}
