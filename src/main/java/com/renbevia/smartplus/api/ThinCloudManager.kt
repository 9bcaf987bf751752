package com.renbevia.smartplus.api

import androidx.preference.PreferenceManager

import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.APISpec
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudRequest
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudResponse
import co.welvevio.thincloud.tcsdk.thincloud.models.Custom
import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import co.welvevio.thincloud.tcsdk.thincloud.models.ResetPassword
import co.welvevio.thincloud.tcsdk.thincloud.models.TokenRequest
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import co.welvevio.thincloud.tcsdk.thincloud.models.VerifyUser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.api.model.NetWorkFileBean
import com.renbevia.smartplus.ext.safeToInt
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.Config
import com.renbevia.smartplus.utils.Env

import java9.util.concurrent.CompletableFuture

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

import timber.log.Timber

/**
 * Thincloud calls of the screens and services, as [APICalls] makes them. Each answer goes to [ITCManagerCallback]
 * with the call's name as cmd: responseSuccess(cmd, response) or responseError(cmd, code, message).
 */
object ThinCloudManager {
    private lateinit var config: Config
    private lateinit var apiSpec: APISpec
    private lateinit var calls: APICalls

    fun init(config: Config, apiSpec: APISpec) {
        this.config = config
        this.apiSpec = apiSpec
        calls = APICalls(config, apiSpec)
    }

    // The SDK signs in first; then the tokens are fetched again and kept with the local user
    fun loginUser(userName: String, password: String, callback: ITCManagerCallback) {
        try {
            ThincloudSDK.login(userName, password, object : CompletableFuture<Boolean>() {
                override fun complete(result: Boolean?): Boolean {
                    val tReq = TokenRequest().clientId(Env.THINCLOUD_CLIENTID).username(userName).password(password)
                    send("loginUser", apiSpec.getTokens(tReq), callback) { response ->
                        // one local user per account: signing in again takes the account's user back
                        val userInfo = AppDatabase.getInstance().userDao.users.firstOrNull { it.email.equals(userName, true) } ?: UserEntity()
                        userInfo.email = userName
                        userInfo.accessToken = response?.body()?.access()
                        if (userInfo.id == 0) AppDatabase.getInstance().userDao.insertUser(userInfo) else AppDatabase.getInstance().userDao.updateUser(userInfo)
                        response
                    }
                    return true
                }

                override fun completeExceptionally(ex: Throwable?): Boolean {
                    callback.responseError("loginUser", 0, ex?.message)
                    return true
                }
            })
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    fun createUser(userName: String, password: String, callback: ITCManagerCallback) {
        send("createUser", apiSpec.createUser(User().email(userName).password(password)), callback, false)
    }

    // Success answers the HTTP status (204: the account has just been confirmed)
    fun verifyUser(userName: String, code: String, callback: ITCManagerCallback) {
        val user = VerifyUser().username(userName).confirmationCode(code).clientId(Env.THINCLOUD_CLIENTID)
        send("verifyUser", apiSpec.verifyUser(user), callback, false) { it?.code() }
    }

    fun resendCode(userName: String, callback: ITCManagerCallback) {
        val user = VerifyUser().username(userName).clientId(config["thincloud.clientId"])
        send("resendCode", apiSpec.resendCode(user), callback, false) { it?.code() }
    }

    fun forgotPassword(emailId: String, callback: ITCManagerCallback) {
        val password = ResetPassword().username(emailId).clientId(config["thincloud.clientId"])
        send("forgotPassword", apiSpec.resetPassword(password), callback, false)
    }

    fun verifyForgotPassword(emailId: String, passwordId: String, conformationCode: String, callback: ITCManagerCallback) {
        val password = ResetPassword().username(emailId).password(passwordId).confirmationCode(conformationCode)
        send("verifyForgotPassword", apiSpec.verifyResetPassword(password), callback, false)
    }

    fun getUser(callback: ITCManagerCallback) {
        send("getUser", apiSpec.getSelf(), callback)
    }

    fun getUserBean(userId: String?): UserEntity? = AppDatabase.getInstance().userDao.users.firstOrNull { it.userId == userId }

    fun updateUserWithName(firstName: String, lastName: String, emailId: String, callback: ITCManagerCallback) {
        // First and last name are stored joined by "$$"
        val user = User().email(emailId).name("$firstName$$$lastName")
        send("updateUserWithName", apiSpec.updateUser("@me", user), callback)
    }

    fun deleteUser(userId: String, callback: ITCManagerCallback) {
        send("deleteUser", apiSpec.deleteUser(userId), callback)
    }

    // The file's answer goes on once the account's network version follows the file: the version of the phone's copy
    // (its user's timestamp)
    fun putNetworkFile(fileName: String, networkFile: String, callback: ITCManagerCallback) {
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), networkFile)
        send("putNetworkFile", apiSpec.putSelfFile(fileName, body), object : ITCManagerCallback by callback {
            override fun responseSuccess(cmd: String, obj: Any?) {
                updateUserWithNetwork(Gson().fromJson(networkFile, NetWorkFileBean::class.java)?.meshName) {
                    callback.responseSuccess(cmd, obj)
                }
            }
        })
    }

    private fun updateUserWithNetwork(networkName: String?, then: () -> Unit) {
        val userId = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).getString("user_id", "")
        val custom = Custom().networkJsonVersion(getUserBean(userId)?.timestamp?.safeToInt() ?: 0).networkJsonName(networkName)
        send("updateUserWithNetwork", apiSpec.updateUser("@me", User().custom(custom)), object : ITCManagerCallback {
            override fun responseSuccess(cmd: String, obj: Any?) = then()
            override fun responseError(cmd: String, code: Int, message: String?) = then()
        })
    }

    fun getNetworkFile(fileName: String, callback: ITCManagerCallback) {
        send("getNetworkFile", apiSpec.getSelfFile(fileName), callback)
    }

    fun getDevices(callback: ITCManagerCallback) {
        send("getDevices", apiSpec.getDevices(), callback)
    }

    fun createDevice(device: Device, callback: ITCManagerCallback? = null) {
        send("createDevice", apiSpec.createDevice(device), callback) { response ->
            val deviceEntity = DeviceEntity()
            deviceEntity.deviceId = response?.body()?.deviceId().toString()
            deviceEntity.physicalId = device.physicalId()
            deviceEntity.deviceTypeId = device.devicetypeId()
            deviceEntity.deviceName = device.custom().get("deviceMeshName")?.asString
            deviceEntity.deviceHue = 0
            deviceEntity.deviceBrightness = 100
            deviceEntity.deviceSaturation = 100
            deviceEntity.deviceCct = 3000
            AppDatabase.getInstance().getDeviceDao().insertDevice(deviceEntity)
            response
        }
    }

    fun updateDeviceWithID(deviceId: String, deviceCustom: JsonObject, callback: ITCManagerCallback? = null) {
        send("updateDeviceWithID", apiSpec.updateDevice(deviceId, Device().custom(deviceCustom)), callback)
    }

    // A device the cloud did not delete is flagged as deleted locally
    fun deleteDevice(deviceId: String, callback: ITCManagerCallback? = null) {
        val deviceEntity = DeviceEntity()
        deviceEntity.deviceId = deviceId
        send("deleteDevice", apiSpec.deleteDevice(deviceId), callback, onError = {
            AppDatabase.getInstance().getDeviceDao().flaggedAsDeleted(deviceEntity)
        }) { response ->
            AppDatabase.getInstance().getDeviceDao().deleteDevice(deviceEntity)
            response
        }
    }

    private fun <T> send(
        cmd: String, call: Call<T>, callback: ITCManagerCallback?, auth: Boolean = true,
        onError: () -> Unit = {}, onSuccess: (Response<T>?) -> Any? = { it }
    ) {
        val handler = object : ThincloudResponse<T>() {
            override fun handle(call: Call<T>?, response: Response<T>?, error: Throwable?) {
                val parsedResponse = calls.parse(response, error)
                if (parsedResponse.isSuccess) {
                    val result = onSuccess(response)
                    callback?.responseSuccess(cmd, result)
                } else {
                    onError()
                    callback?.responseError(cmd, parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message)
                }
            }
        }
        try {
            if (auth) {
                ThincloudRequest<Any?>().create(call, handler)
            } else {
                ThincloudRequest<Any?>().createWithoutAuth(call, handler)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
