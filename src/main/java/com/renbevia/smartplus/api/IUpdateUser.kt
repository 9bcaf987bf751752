/*
 * Delivers the updated User response, or an error code and message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.User
import retrofit2.Response

interface IUpdateUser {
    fun updateUserSuccess(user: Response<User>?)

    fun updateUserFailure(errorCode: Int, errorMessage: String)
}
