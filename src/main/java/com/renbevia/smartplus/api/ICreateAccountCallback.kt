/*
 * Reports account creation results: the User response on success, otherwise an error code and
 * message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.User
import retrofit2.Response

interface ICreateAccountCallback {
    fun createAccountSuccess(response: Response<User>?)

    fun createAccountFailure(errorCode: Int, errorMessage: String)
}
