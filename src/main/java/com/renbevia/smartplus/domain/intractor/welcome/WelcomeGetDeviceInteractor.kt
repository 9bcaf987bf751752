/*
 * Fetches the device list through the shared ApiFactory, with this object as result handler, and
 * passes the unwrapped list or the error details to the listener in callback; set callback before
 * getDevice or the result is lost.
 */
package com.renbevia.smartplus.domain.intractor.welcome

import co.welvevio.thincloud.tcsdk.thincloud.models.Device

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IGetDevices

import javax.inject.Inject

import retrofit2.Response

class WelcomeGetDeviceInteractor @Inject constructor() : IGetDevices {
    interface WelcomeGetDeviceInteractorCallback {
        fun onGetDeviceSuccess(deviceBody: List<Device>?)
        fun onGetDeviceFailure(errorCode: Int, errorMessage: String)
    }

    var callback: WelcomeGetDeviceInteractorCallback? = null

    fun getDevice() {
        ApiFactory.getInstance().getDevices(this)
    }

    override fun getDevicesSuccess(devices: Response<List<Device>>?) {
        // Yields null when either the response or its body is null, so the listener must handle a
        // null list.
        callback?.onGetDeviceSuccess(devices?.body())
    }

    override fun getDevicesFailure(errorCode: Int, errorMessage: String) {
        callback?.onGetDeviceFailure(errorCode, errorMessage)
    }
}
