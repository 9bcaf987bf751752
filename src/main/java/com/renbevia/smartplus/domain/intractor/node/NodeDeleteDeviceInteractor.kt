/*
 * Deletes a device by id through the shared ApiFactory instance, registering itself as the API
 * callback, and passes the outcome to callback.
 */
package com.renbevia.smartplus.domain.intractor.node

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IDeleteDeviceCallback

import javax.inject.Inject

import retrofit2.Response

class NodeDeleteDeviceInteractor @Inject constructor() : IDeleteDeviceCallback {
    var callback: NodeDeleteDeviceInteractorCallback? = null
    fun deleteDevice(deviceId: String) {
        ApiFactory.getInstance().deleteDevice(deviceId, this)
    }

    /**
     * The response body is not read, so success is reported without data.
     */
    override fun deleteDeviceSuccess(response: Response<BaseResponse>?) {
        callback?.onDeleteDeviceSuccess()
    }

    /**
     * The error code and message are forwarded unchanged.
     */
    override fun deleteDeviceFailure(errorCode: Int, errorMsg: String) {
        callback?.onDeleteDeviceFailure(errorCode, errorMsg)
    }

    interface NodeDeleteDeviceInteractorCallback {
        fun onDeleteDeviceSuccess()
        fun onDeleteDeviceFailure(errorCode: Int, errorMsg: String)
    }
}
