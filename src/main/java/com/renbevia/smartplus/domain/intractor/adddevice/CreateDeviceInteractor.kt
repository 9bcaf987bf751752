package com.renbevia.smartplus.domain.intractor.adddevice

import co.welvevio.thincloud.tcsdk.thincloud.models.Device

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.ICreateDeviceCallback

import javax.inject.Inject

import retrofit2.Response

/**
 * Interactor class to deal with Create Device operation.
 *
 */
class CreateDeviceInteractor @Inject constructor() : ICreateDeviceCallback {
    //region local variables
    var callback: CreateDeviceInteractorCallBack? = null
    fun createDevice(device: Device) {
        ApiFactory.getInstance().createDevice(device, this)
    }

    /**
     * @param response response of success call
     */
    override fun createDeviceSuccess(response: Response<Device>?) {
        if (callback != null) {
            callback?.onCreateDeviceSuccess()
        }
    }

    /**
     * @param errorCode error code
     * @param errorMessage error message
     */
    override fun createDeviceFailure(errorCode: Int, errorMessage: String) {
        callback?.onCreateDeviceFailure()
    }

    interface CreateDeviceInteractorCallBack {
        /**
         *on Create Device success callback
         */
        fun onCreateDeviceSuccess()
        /**
         *on Create Device failure callback
         */
        fun onCreateDeviceFailure()
    }
    //endregion
}
