/*
 * Sends a device id and a Gson JsonObject to the shared ApiFactory instance, with itself as the
 * API callback, and relays the outcome to callback.
 */
package com.renbevia.smartplus.domain.intractor.node

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IUpdateDeviceWithID

import javax.inject.Inject

class NodeUpdateDeviceWithIDInteractor @Inject constructor() : IUpdateDeviceWithID {
    var callback: NodeUpdateDeviceWithIDInteractorCallback? = null
    fun updateDeviceWithID(deviceId: String, deviceCustom: JsonObject) {
        ApiFactory.getInstance().updateDeviceWithID(deviceId, deviceCustom, this)
    }

    override fun updateDeviceWithIDSuccess() {
        callback?.onUpdateDeviceWithIDSuccess()
    }

    /**
     * Neither outcome carries data, so the listener gets no code or message explaining a failed
     * update.
     */
    override fun updateDeviceWithIDFailure() {
        callback?.onUpdateDeviceWithIDFailure()
    }

    interface NodeUpdateDeviceWithIDInteractorCallback {
        fun onUpdateDeviceWithIDSuccess()
        fun onUpdateDeviceWithIDFailure()
    }
}
