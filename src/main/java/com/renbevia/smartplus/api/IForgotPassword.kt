/*
 * Reports password change results: the BaseResponse reply on success, otherwise an error code and
 * message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import retrofit2.Response

interface IForgotPassword {
    fun passwordChangeSuccess(response: Response<BaseResponse>?)

    fun passwordChangeFailure(errorCode: Int, errorMessage: String)
}
