package com.renbevia.smartplus.presentation.view.createaccount

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class CreateAccountContract {

    /*
    View Interface for create account view.
     */
    interface View : BaseView {
        fun showMsg(enumMsg: ErrorMsgType)
        fun createAccountSuccess(id: String, email: String)
        fun createAccountFailure(msg: Int)
        fun createAccountFailureForUnknown(msg: String)
        fun registerClientSuccess()
        fun registerClientFailure(msg: String)
    }

    /*
    Presenter interface for create account view
     */
    interface Presenter : BasePresenter<View> {
        fun unbindView()
        fun validateFields(username: String, password: String, reenteredPassword: String): Boolean
        fun createUser(username: String, password: String)
    }

    /*
    Various errors that can happen when creating an account
     */
    companion object {
        enum class ErrorMsgType {
            EMPTY_EMAIL,
            EMPTY_PASSWORD,
            INVALID_USERNAME,
            PASSWORDS_NOT_EQUAL,
            INVALID_PASSWORD
        }
    }

}
