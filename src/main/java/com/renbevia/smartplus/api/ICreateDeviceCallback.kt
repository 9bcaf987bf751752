package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import retrofit2.Response

/**
 * If the call to createDevice fails or succeeds, this interface provides you with the callback.
 */
interface ICreateDeviceCallback {
    /**
     * Device Created Successfully
     *
     * @param response device object
     */
    fun createDeviceSuccess(response: Response<Device>?)

    /**
     * Device Creation Failed for some reason.
     *
     * @param errorCode Error code from the server.
     */
    fun createDeviceFailure(errorCode: Int, errorMessage: String)
}
