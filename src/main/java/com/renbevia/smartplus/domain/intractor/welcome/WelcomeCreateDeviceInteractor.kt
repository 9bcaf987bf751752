/*
 * Asks the shared ApiFactory to create a device, registering this object as the result handler,
 * and relays the outcome to the listener held in callback; outcomes arriving while callback is
 * null are dropped.
 */
package com.renbevia.smartplus.domain.intractor.welcome

import co.welvevio.thincloud.tcsdk.thincloud.models.Device

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.ICreateDeviceCallback

import javax.inject.Inject

import retrofit2.Response

class WelcomeCreateDeviceInteractor @Inject constructor() : ICreateDeviceCallback {
    interface WelcomeCreateDeviceInteractorCallback {
        fun onCreateDeviceSuccess()
        fun onCreateDeviceFailure()
    }

    var callback: WelcomeCreateDeviceInteractorCallback? = null

    fun createDevice(device: Device) {
        ApiFactory.getInstance().createDevice(device, this)
    }

    override fun createDeviceSuccess(response: Response<Device>?) {
        callback?.onCreateDeviceSuccess()
    }

    /**
     * The error code and message stop here; the listener hears only that creation failed.
     */
    override fun createDeviceFailure(errorCode: Int, errorMessage: String) {
        callback?.onCreateDeviceFailure()
    }
}
