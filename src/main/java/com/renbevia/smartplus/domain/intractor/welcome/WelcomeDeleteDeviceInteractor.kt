/*
 * Asks the shared ApiFactory to delete a device by id, with this object as result handler, and
 * turns the reply into a bare success or failure signal for the listener in callback, which must
 * be set beforehand to receive it.
 */
package com.renbevia.smartplus.domain.intractor.welcome

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IDeleteDeviceCallback

import javax.inject.Inject

import retrofit2.Response

class WelcomeDeleteDeviceInteractor @Inject constructor() : IDeleteDeviceCallback {
    interface WelcomeDeleteDeviceInteractorCallback {
        fun onDeleteDeviceSuccess()
        fun onDeleteDeviceFailure()
    }

    var callback: WelcomeDeleteDeviceInteractorCallback? = null

    fun deleteDevice(deviceId : String) {
        ApiFactory.getInstance().deleteDevice(deviceId, this)
    }

    /**
     * The response body is not inspected; reaching this handler alone counts as success.
     */
    override fun deleteDeviceSuccess(response: Response<BaseResponse>?) {
        callback?.onDeleteDeviceSuccess()
    }

    override fun deleteDeviceFailure(errorCode: Int, errorMsg: String) {
        callback?.onDeleteDeviceFailure()
    }

}
