/*
 * Sends a device's custom JSON fields to the API by device id through the ApiFactory singleton.
 * The interactor passes itself as the IUpdateDeviceWithID listener and forwards success or
 * failure, which carry no data, to callback; a null callback drops the result.
 */
package com.renbevia.smartplus.domain.intractor.room

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IUpdateDeviceWithID

import javax.inject.Inject

class RoomUpdateDeviceWithIDInteractor @Inject constructor() : IUpdateDeviceWithID {
    interface RoomUpdateDeviceWithIDInteractorCallback {
        fun onUpdateDeviceWithIDSuccess()
        fun onUpdateDeviceWithIDFailure()
    }

    var callback: RoomUpdateDeviceWithIDInteractorCallback? = null

    fun updateDeviceWithID(deviceId: String, deviceCustom: JsonObject) {
        ApiFactory.getInstance().updateDeviceWithID(deviceId, deviceCustom, this)
    }

    override fun updateDeviceWithIDSuccess() {
        callback?.onUpdateDeviceWithIDSuccess()
    }

    override fun updateDeviceWithIDFailure() {
        callback?.onUpdateDeviceWithIDFailure()
    }
}
