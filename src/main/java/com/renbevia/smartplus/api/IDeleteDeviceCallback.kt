/*
 * Reports device deletion results: the BaseResponse reply on success, otherwise an error code and
 * message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import retrofit2.Response

interface IDeleteDeviceCallback {
    fun deleteDeviceSuccess(response: Response<BaseResponse>?)

    fun deleteDeviceFailure(errorCode: Int, errorMsg: String)
}
