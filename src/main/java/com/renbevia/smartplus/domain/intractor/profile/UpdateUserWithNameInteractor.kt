/*
 * Sends a name and email update through the ApiFactory singleton and hands the outcome to
 * whichever callback is set. The interactor passes itself as the IUpdateUser listener, so the API
 * reports to the overrides, which forward to callback, and a null callback drops the result.
 */
package com.renbevia.smartplus.domain.intractor.profile

import co.welvevio.thincloud.tcsdk.thincloud.models.User

import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IUpdateUser

import javax.inject.Inject

import retrofit2.Response

class UpdateUserWithNameInteractor @Inject constructor() : IUpdateUser {
    interface UpdateUserWithNameInteractorCallback {
        fun onUpdateUserSuccess()
        fun onUpdateUserFailure(errorCode: Int, errorMessage: String)
    }

    var callback: UpdateUserWithNameInteractorCallback? = null

    fun updateUserWithName(firstName: String, lastName: String, emailId: String) {
        ApiFactory.getInstance().updateUserWithName(firstName, lastName, emailId, this)

    }

    override fun updateUserSuccess(user: Response<User>?) {
        // The returned User response is not passed on; the callback only learns that the update
        // succeeded.
        callback?.onUpdateUserSuccess()
    }

    override fun updateUserFailure(errorCode: Int, errorMessage: String) {
        callback?.onUpdateUserFailure(errorCode, errorMessage)
    }
}
