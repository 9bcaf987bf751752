/*
 * Starts account creation through the shared ApiFactory instance and relays the outcome to the
 * listener held in callback. If callback is null when a reply arrives, the reply is dropped.
 */
package com.renbevia.smartplus.domain.intractor.login

import co.welvevio.thincloud.tcsdk.thincloud.models.User

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.ICreateAccountCallback

import javax.inject.Inject

import retrofit2.Response

class CreateAccountInteractor @Inject constructor() : ICreateAccountCallback {

    var callback: CreateAccountInteractorCallBack? = null

    fun createUser(userName: String, password: String) {
        ApiFactory.getInstance().createUser(userName, password, this)
    }

    override fun createAccountSuccess(response: Response<User>?) {
        // A null response, body or field becomes an empty string, so the listener always receives
        // two non-null strings.
        callback?.onCreateAccountSuccess(response?.body()?.userId() ?: "", response?.body()?.email() ?: "")
    }

    override fun createAccountFailure(errorCode: Int, errorMessage: String) {
        callback?.onCreateAccountFailure(errorCode, errorMessage)
    }

    interface CreateAccountInteractorCallBack {
        fun onCreateAccountFailure(errorCode: Int, errorMsg: String)
        fun onCreateAccountSuccess(userId: String, email: String)
    }
}
