/*
 * Completes a password reset by sending the email, new password and confirmation code through the
 * shared ApiFactory instance, with itself as the API callback, then reports the result to
 * callBack.
 */
package com.renbevia.smartplus.domain.intractor.login

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IVerifyForgotPassword

import javax.inject.Inject

import retrofit2.Response

class VerifyForgotPasswordInteractor @Inject constructor() : IVerifyForgotPassword {
    var callBack: VerifyForgotPasswordCallBack? = null

    fun verifyForgotPassword(mEmailId: String, password: String, conformationCode: String) {
        ApiFactory.getInstance().verifyForgotPassword(mEmailId, password, conformationCode, this)
    }

    /**
     * The response body is not read, so success carries no data to the listener.
     */
    override fun verifyForgotPasswordChangeSuccess(response: Response<BaseResponse>?) {
        callBack?.onVerifyForgotPasswordSuccess()
    }

    override fun verifyForgotPasswordChangeFailure(errorCode: Int, errorMessage: String) {
        // Only the message reaches the listener, because errorCode is not forwarded.
        callBack?.onVerifyForgotPasswordFailure(errorMessage)
    }

    interface VerifyForgotPasswordCallBack {
        fun onVerifyForgotPasswordSuccess()
        fun onVerifyForgotPasswordFailure(errorMessage: String)
    }
}
