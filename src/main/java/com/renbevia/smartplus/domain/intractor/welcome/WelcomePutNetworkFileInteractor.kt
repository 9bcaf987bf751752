/*
 * Uploads network data through the shared ApiFactory, passing the file name and network string
 * straight through with this object as result handler, then reports success or the error details
 * to the listener in callback.
 */
package com.renbevia.smartplus.domain.intractor.welcome

import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IPutNetworkFileCallBack

import javax.inject.Inject

import retrofit2.Response

class WelcomePutNetworkFileInteractor @Inject constructor() : IPutNetworkFileCallBack {
    interface WelcomePutNetworkFileInteractorCallback {
        fun onPutNetworkSuccess()
        fun onPutNetworkFailure(errorCode: Int , errorMessage: String)
    }

    var callback: WelcomePutNetworkFileInteractorCallback? = null

    fun putNetworkFile(fileName: String, networkInUser: String) {
        ApiFactory.getInstance().putNetworkFile(fileName, networkInUser, this)
    }

    /**
     * The BaseResponse body is not inspected; any call reaching this handler counts as success.
     */
    override fun putNetworkSuccess(response: Response<BaseResponse>?) {
        callback?.onPutNetworkSuccess()
    }

    override fun putNetworkFailure(errorCode: Int, errorMessage: String) {
        callback?.onPutNetworkFailure(errorCode , errorMessage)
    }
}
