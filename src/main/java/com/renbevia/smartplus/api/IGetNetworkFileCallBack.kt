/*
 * Delivers a raw ResponseBody on success, or an error code and message on failure.
 */
package com.renbevia.smartplus.api

import okhttp3.ResponseBody
import retrofit2.Response

interface IGetNetworkFileCallBack {
    fun getNetworkSuccess(response: Response<ResponseBody>?)

    fun getNetworkFailure(errorCode: Int, errorMessage: String)
}
