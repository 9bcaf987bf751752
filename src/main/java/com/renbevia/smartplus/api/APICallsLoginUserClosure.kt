/*
 * Runs a password login when complete is called: it builds a token request from the client ID,
 * user name and password, sends it through apiSpec, and its handler parses the reply with
 * calls.parse. On success it stores the user name and access token in the database and then calls
 * loginSuccess; on failure it calls loginFailure.
 */
package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.APISpec
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudRequest
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudResponse
import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken
import co.welvevio.thincloud.tcsdk.thincloud.models.TokenRequest
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.Env
import java9.util.concurrent.CompletableFuture
import retrofit2.Call
import retrofit2.Response

class APICallsLoginUserClosure internal constructor(
    internal val calls: APICalls,
    val userName: String,
    internal val callbacks: ILoginCallback,
    val password: String,
    private val apiSpec: APISpec
) : CompletableFuture<Boolean>() {

    /**
     * The result argument is ignored; the request is sent asynchronously and true is returned at
     * once, before any reply arrives.
     */
    override fun complete(result: Boolean?): Boolean {

        val handler = object : ThincloudResponse<AccessToken>() {
            override fun handle(
                call: Call<AccessToken>,
                response: Response<AccessToken>?,
                error: Throwable?
            ) {

                val data = calls.parse(response, error)

                if (data.isSuccess) {
                    val userInfo = UserEntity()
                    userInfo.email = userName
                    userInfo.accessToken = response?.body()?.access()
                    AppDatabase.getInstance().userDao.insertUser(userInfo)

                    callbacks.loginSuccess(response)
                } else {
                    // Uses the error object's message when there is one, else the parsed message.
                    callbacks.loginFailure(data.code, data.errorObj?.message ?: data.message)
                }
            }
        }
        val tReq = TokenRequest().clientId(Env.THINCLOUD_CLIENTID).username(userName)
            .password(password)
        ThincloudRequest<AccessToken>().create(apiSpec.getTokens(tReq), handler)

        return true
    }

    override fun completeExceptionally(ex: Throwable?): Boolean {
        // Reports code 0 with the exception's message, or null when ex is null; no request is
        // sent.
        callbacks.loginFailure(0, ex?.message)
        return true
    }
}
