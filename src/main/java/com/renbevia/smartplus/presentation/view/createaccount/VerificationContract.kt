/*
 * Defines what the verification screen and its presenter offer each other. The presenter validates
 * and submits a code for an email, resends codes and takes credentials, and the view hears success
 * or failure for verifying, resending and getting an access token. Verification results arrive as
 * message resource ids, while a token failure carries text.
 */
package com.renbevia.smartplus.presentation.view.createaccount

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class VerificationContract {

    /*
    View Interface for verification view.
     */
    interface View : BaseView {
        fun verifyUserSuccess(msgID: Int)
        fun verifyUserFailure(msgID: Int)
        fun resendSuccess()
        fun resendFailure()
        fun accessTokenSuccess(id: String?, access: String?)
        fun accessTokenFailure(msg: String)
    }

    /*
    Presenter interface for verification view
     */
    interface Presenter: BasePresenter<View> {
        fun unbindView()
        fun validateFields(verificationCode: String): Boolean
        fun verifyUser(email: String, verificationCode: String)
        fun setCredentials(email: String, password: String)
        fun resendCode(email: String)
    }

}
