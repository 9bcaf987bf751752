/*
 * Reports client registration: the Client response on success, otherwise an error code and
 * message.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.Client
import retrofit2.Response

interface IRegisterClientCallback {
    fun registerClientSuccess(response: Response<Client>?)

    fun registerClientFailure(errorCode: Int, errorMsg: String)
}
