/*
 * Sends a username/password login through the shared ApiFactory instance with itself as callback,
 * then relays the outcome to an optional listener, which must be set before the API answers or the
 * result is dropped.
 */
package com.renbevia.smartplus.domain.intractor.login

import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.ILoginCallback

import javax.inject.Inject

import retrofit2.Response

class LoginInteractor @Inject constructor() : ILoginCallback {
    var callback: LoginInteractorCallback? = null

    fun loginUser(username: String, password: String) {
        ApiFactory.getInstance().loginUser(username, password, this)
    }

    override fun loginSuccess(response: Response<AccessToken>?) {
        // Id and access are both null when the response or its body is null.
        callback?.onLoginSuccess(response?.body()?.id(), response?.body()?.access())
    }

    override fun loginFailure(errorCode: Int, errorMessage: String?) {
        // A null message is passed on as an empty string.
        callback?.onLoginFailure(errorCode, errorMessage ?: "")
    }

    interface LoginInteractorCallback {
        fun onLoginSuccess(id: String?, access: String?)
        fun onLoginFailure(errorCode: Int, errorMessage: String?)
    }
}
