/*
 * Verifies a user's email with a code through the shared ApiFactory instance, acting as the API
 * callback and relaying the integer result to callback.
 */
package com.renbevia.smartplus.domain.intractor.login

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IVerifyUserCallback

import javax.inject.Inject

class VerifyUserInteractor @Inject constructor() : IVerifyUserCallback {

    /**
     * If this is unset when a result arrives, the result is discarded.
     */
    var callback: VerifyUserInteractorCallBack? = null

    fun verifyUser(email: String, verificationCode: String) {
        ApiFactory.getInstance().verifyUser(email, verificationCode, this)
    }

    override fun verifyUserSuccess(code: Int) {
        callback?.onVerifyUserSuccess(code)
    }

    override fun verifyUserFailure(errorCode: Int) {
        callback?.onVerifyFailure(errorCode)
    }

    interface VerifyUserInteractorCallBack {
        fun onVerifyUserSuccess(code: Int)
        fun onVerifyFailure(errorCode: Int)
    }
}
