/*
 * Requests a password reset for an email through the shared ApiFactory instance, passing itself as
 * the API callback, and relays the outcome to callback.
 */
package com.renbevia.smartplus.domain.intractor.login

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IForgotPassword

import javax.inject.Inject

import retrofit2.Response

class ForgotPasswordInteractor @Inject constructor() : IForgotPassword {
    /**
     * Results that arrive while this is null are discarded.
     */
    var callback: ForgotPasswordInteractorCallBack? = null
    fun forgotPassword(emailId: String) {
        ApiFactory.getInstance().forgotPassword(emailId, this)
    }

    override fun passwordChangeSuccess(response: Response<BaseResponse>?) {
        // The response body is not read, so the listener only learns that the request succeeded.
        callback?.onForgotPasswordSuccess()
    }

    override fun passwordChangeFailure(errorCode: Int, errorMessage: String) {
        callback?.onForgotPasswordFailure(errorCode, errorMessage)
    }

    interface ForgotPasswordInteractorCallBack {
        fun onForgotPasswordSuccess()
        fun onForgotPasswordFailure(error: Int, errorMessage: String)
    }
}
