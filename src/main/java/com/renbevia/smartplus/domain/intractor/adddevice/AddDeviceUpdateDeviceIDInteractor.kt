package com.renbevia.smartplus.domain.intractor.adddevice

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IUpdateDeviceWithID

import javax.inject.Inject

/**
 * Interactor class to deal with Update Device WithID operation.
 *
 */
class AddDeviceUpdateDeviceIDInteractor @Inject constructor() : IUpdateDeviceWithID {

    //region local variables
    var callback: AddDeviceUpdateDeviceIDInteractorCallBack? = null

    /**
     * To make api call to update device with id
     *
     * @param deviceId     device id string
     * @param deviceCustom custom object
     */
    fun updateDeviceWithID(deviceId: String, deviceCustom: JsonObject) {
        ApiFactory.getInstance().updateDeviceWithID(deviceId, deviceCustom, this)
    }

    /**
     * on update device with is success response
     */
    override fun updateDeviceWithIDSuccess() {
        if (callback != null) {
            callback?.onUpdateDeviceWithIDSuccess()
        }
    }

    /**
     * on update device with is failure response
     */
    override fun updateDeviceWithIDFailure() {
        if (callback != null) {
            callback?.onUpdateDeviceWithIDFailure()
        }
    }


    interface AddDeviceUpdateDeviceIDInteractorCallBack {
        /**
         * on update device with is success response
         */
        fun onUpdateDeviceWithIDSuccess()

        /**
         * on update device with is failure response
         */
        fun onUpdateDeviceWithIDFailure()
    }
    //endregion
}
