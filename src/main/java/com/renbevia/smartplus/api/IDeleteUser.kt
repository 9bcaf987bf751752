/*
 * Reports user deletion results: the BaseResponse reply on success, otherwise an error code and
 * message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import retrofit2.Response

interface IDeleteUser {
    fun deleteUserSuccess(response: Response<BaseResponse>?)

    fun deleteUserFailure(errorCode: Int, errorMessage: String)
}
