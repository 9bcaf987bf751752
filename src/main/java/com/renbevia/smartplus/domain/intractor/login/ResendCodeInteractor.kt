/*
 * Asks the shared ApiFactory instance to resend a verification code for an email, registering
 * itself as the API callback and passing the integer result on to callBack.
 */
package com.renbevia.smartplus.domain.intractor.login

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IResendVerificationCallback

import javax.inject.Inject

class ResendCodeInteractor @Inject constructor() : IResendVerificationCallback {

    var callBack: ResendCodeInteractorCallBack? = null

    fun resendCode(emilId: String) {
        ApiFactory.getInstance().resendCode(emilId, this)
    }

    override fun resendSuccess(code: Int) {
        // Both outcomes carry only an integer, which is passed through unchanged.
        callBack?.onResendSuccess(code)
    }

    override fun resendFailure(errorCode: Int) {
        callBack?.onResendFailure(errorCode)
    }

    interface ResendCodeInteractorCallBack {
        fun onResendSuccess(code: Int)
        fun onResendFailure(errorCode: Int)
    }
}
