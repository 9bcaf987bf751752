/*
 * Defines how the profile screen and its presenter talk to each other. The presenter takes
 * password-reset, confirmation-code and name-saving requests, and the view gets one success or
 * failure callback per request, plus ErrorMsgType messages for input rejected before any request
 * is sent.
 */
package com.renbevia.smartplus.presentation.view.profile

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class ProfileContract {


    interface Presenter : BasePresenter<View> {

        fun verifyForgotPassword(
            password: String,
            conformationCode: String
        )

        fun forgotPassword(emailId: String)

         fun validateFieldsForConfirmingCode(
            password: String,
            renteredPassword: String,
            confirmationCode: String
        ): Boolean

        fun saveDetails(
            firstName: String,
            lastName: String,
            emailId: String
        )
    }

    interface View : BaseView {
        fun forgotPasswordSuccess()
        fun forgotPasswordFailure(msg: String)
        fun verifyForgotPasswordSuccess()
        fun verifyPasswordFailure(msg: String)
        fun showMsg(enumMsg: ErrorMsgType)
        fun updateDetailsSuccess()
        fun updateDetailsFailure(msg: String)
    }

    companion object {

        /**
         * These are the validation outcomes passed to showMsg. A confirmation code of the wrong
         * length is also reported as EMPTY_CONFIRMATION_CODE.
         */
        enum class ErrorMsgType {
            EMPTY_EMAIL,
            EMPTY_PASSWORD,
            INVALID_USERNAME,
            EMPTY_CONFIRMATION_CODE,
            PASSWORDS_NOT_EQUAL,
        }

    }

}
