/*
 * Groups the sign-in screen's view and presenter interfaces. The presenter validates and submits
 * credentials and registers the client, and reports back through View callbacks: success, failures
 * as string resource ids or raw messages, field errors and a required user verification step.
 */
package com.renbevia.smartplus.presentation.view.signin

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView
import com.renbevia.smartplus.api.IRegisterClientCallback
import com.renbevia.smartplus.meshbridge.MeshNavigator

import javax.inject.Inject

class LoginContract {
    companion object {
        /**
         * Which input problem showMag should report.
         */
        enum class ErrorMsgType { EMPTY_EMAIL, EMPTY_PASSWORD, INVALID_USERNAME }
    }

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    interface View : BaseView {
        fun loginSuccess(id: String?, access: String?)
        fun loginFailure(msg: Int)
        fun loginFailureForUnknowError(msg: String)
        fun registerClientSuccess()
        fun registerClientFailure(msg: String)
        fun showMag(type: ErrorMsgType)
        fun resendFailure(stringID: Int)
        fun doUserVerification()
    }

    interface Presenter : BasePresenter<View>, IRegisterClientCallback {
        fun login(username: String, password: String)
        fun validateFields(username: String, password: String): Boolean
        fun unbindView()
        fun registerClient()
    }
}
