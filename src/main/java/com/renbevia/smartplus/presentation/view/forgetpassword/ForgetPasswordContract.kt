/*
 * Declares the interfaces between the forgotten-password screen and its presenter. The presenter
 * validates input and starts requests. Validation problems come back to the View as ErrorMsgType
 * values, and request failures come back as string resource ids or raw messages.
 */
package com.renbevia.smartplus.presentation.view.forgetpassword

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class ForgetPasswordContract {
    interface View : BaseView{
        fun showMsg(enumMsg: ErrorMsgType)
        fun forgotPasswordFailureForUnknown(msg: String)
        fun forgotPasswordSuccess()
        /**
         * msg is an Int because the presenter passes a string resource id here.
         */
        fun forgotPasswordFailure(msg: Int)
        fun verifyForgotPasswordSuccess()
        fun verifyPasswordFailure(msg: String)
    }

    interface Presenter : BasePresenter<View>{
        fun validateEmail(emailId: String): Boolean
        fun forgotPassword(emailId: String)
        fun verifyForgotPassword(password: String, conformationCode: String)
        fun validateFieldsForConfirmingCode(password: String, reenteredPassword: String, confirmationCode: String) : Boolean
        fun unbindView()
    }
    companion object {
        enum class ErrorMsgType {
            EMPTY_EMAIL,
            EMPTY_PASSWORD,
            INVALID_USERNAME,
            EMPTY_CONFIRMATION_CODE,
            PASSWORDS_NOT_EQUAL
        }
    }
}
