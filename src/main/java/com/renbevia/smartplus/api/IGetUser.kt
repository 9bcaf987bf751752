/*
 * Delivers a fetched User response, or an error code and message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.User
import retrofit2.Response

interface IGetUser {
    fun getUserSuccess(user: Response<User>?)

    fun getUserFailure(errorCode: Int, errorMessage: String)
}
