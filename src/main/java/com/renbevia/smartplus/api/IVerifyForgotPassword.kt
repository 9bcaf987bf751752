/*
 * Reports the forgot-password verification step: the BaseResponse reply on success, otherwise an
 * error code and message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import retrofit2.Response

interface IVerifyForgotPassword {
    fun verifyForgotPasswordChangeSuccess(response: Response<BaseResponse>?)

    fun verifyForgotPasswordChangeFailure(errorCode: Int, errorMessage: String)
}
