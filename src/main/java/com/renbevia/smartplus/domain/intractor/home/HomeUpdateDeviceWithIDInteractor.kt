/*
 * Sends a device update, made of an id and a custom JSON body, through the ApiFactory singleton
 * and reports success or failure through the callback. It passes itself as the IUpdateDeviceWithID
 * listener, so callback should be set before updateDeviceWithID is called. If callback is null,
 * the result is lost.
 */
package com.renbevia.smartplus.domain.intractor.home

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IUpdateDeviceWithID

import javax.inject.Inject

class HomeUpdateDeviceWithIDInteractor @Inject constructor() :
    IUpdateDeviceWithID {

    var callback: HomeUpdateDeviceWithIDInteractorCallback? = null

    fun updateDeviceWithID(deviceId: String, deviceCustom: JsonObject) {
        ApiFactory.getInstance().updateDeviceWithID(deviceId, deviceCustom, this)
    }

    override fun updateDeviceWithIDSuccess() {
        callback?.onUpdateDeviceWithIDSuccess()
    }

    override fun updateDeviceWithIDFailure() {
        callback?.onUpdateDeviceWithIDFailure()
    }

    interface HomeUpdateDeviceWithIDInteractorCallback {
        fun onUpdateDeviceWithIDSuccess()
        fun onUpdateDeviceWithIDFailure()
    }
}
