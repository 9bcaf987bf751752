/*
 * Delivers fetched devices as a List<Device> response, or an error code and message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import retrofit2.Response

interface IGetDevices {
    fun getDevicesSuccess(devices: Response<List<Device>>?)

    fun getDevicesFailure(errorCode: Int, errorMessage: String)
}
