/*
 * Downloads a network file for the given cloudMeshNetwork value via the shared ApiFactory, with
 * this object as result handler, and hands its text content, or the error code and message, to the
 * listener in callback.
 */
package com.renbevia.smartplus.domain.intractor.welcome

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IGetNetworkFileCallBack

import javax.inject.Inject

import okhttp3.ResponseBody

import retrofit2.Response

class WelcomeGetNetworkFileInteractor @Inject constructor() : IGetNetworkFileCallBack {
    interface WelcomeGetNetworkFileInteractorCallback {
        fun onGetNetworkSuccess(response : String?)
        fun onGetNetworkFailure(errorCode: Int, errorMessage: String)
    }

    var callback: WelcomeGetNetworkFileInteractorCallback? = null

    fun getNetworkFile(cloudMeshNetwork: String) {
        ApiFactory.getInstance().getNetworkFile(cloudMeshNetwork, this)
    }

    override fun getNetworkSuccess(response: Response<ResponseBody>?) {
        // Null when the response is null or carries no body.
        val data = response?.body()
        // string() reads the whole body into memory and closes it, so it runs on the thread
        // delivering this callback and the body cannot be read again.
        callback?.onGetNetworkSuccess(data?.string())
    }

    override fun getNetworkFailure(errorCode: Int, errorMessage: String) {
        callback?.onGetNetworkFailure(errorCode, errorMessage)
    }

}
