/*
 * Login outcome: the AccessToken response, or an error code and a possibly null message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken
import retrofit2.Response

interface ILoginCallback {
    fun loginSuccess(response: Response<AccessToken>?)

    fun loginFailure(errorCode: Int, errorMessage: String?)
}
