/*
 * Reports the outcome of resending verification with only an integer code.
 */
package com.renbevia.smartplus.api

interface IResendVerificationCallback {
    fun resendSuccess(code: Int)

    fun resendFailure(errorCode: Int)
}
