package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import retrofit2.Response

interface IPutNetworkFileCallBack {
    /**
     * when the Network json is successfully put on the server.
     *
     * @param response updated network file.
     */
    fun putNetworkSuccess(response: Response<BaseResponse>?)

    /**
     * When the Network Json put operation failed.
     *
     * @param errorCode Error Code.
     * @param errorMessage Error Message.
     */
    fun putNetworkFailure(errorCode: Int, errorMessage: String)
}
