/*
 * Requests the current user through the shared ApiFactory, with this object as result handler, and
 * forwards the result or error details to the listener in callback unchanged.
 */
package com.renbevia.smartplus.domain.intractor.welcome

import co.welvevio.thincloud.tcsdk.thincloud.models.User

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IGetUser

import javax.inject.Inject

import retrofit2.Response

class WelcomeGetUserInteractor @Inject constructor() : IGetUser {
    interface WelcomeGetUserInteractorCallback {
        fun onGetUserSuccess(user: Response<User>?)
        fun onGetUserFailure(errorCode: Int, errorMessage: String)
    }

    var callback: WelcomeGetUserInteractorCallback? = null

    fun getUser() {
        ApiFactory.getInstance().getUser(this)
    }

    override fun getUserSuccess(user: Response<User>?) {
        // The whole Retrofit Response is passed on, so the listener must check it and its body for
        // null itself.
        callback?.onGetUserSuccess(user)
    }

    override fun getUserFailure(errorCode: Int, errorMessage: String) {
        callback?.onGetUserFailure(errorCode, errorMessage)
    }
}
