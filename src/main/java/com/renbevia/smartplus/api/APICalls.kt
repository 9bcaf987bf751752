package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.APISpec
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudRequest
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudResponse
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import co.welvevio.thincloud.tcsdk.thincloud.models.Client
import co.welvevio.thincloud.tcsdk.thincloud.models.ClientRegistration
import co.welvevio.thincloud.tcsdk.thincloud.models.Custom
import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import co.welvevio.thincloud.tcsdk.thincloud.models.ResetPassword
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import co.welvevio.thincloud.tcsdk.thincloud.models.VerifyUser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.Config
import com.renbevia.smartplus.utils.Env
import com.renbevia.smartplus.utils.Utility

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

import timber.log.Timber

class APICalls constructor(private val config: Config, private val apiSpec: APISpec) :
    IApiConnector {

    override fun loginUser(userName: String, password: String, callbacks: ILoginCallback) {
        try {
            ThincloudSDK.login(userName, password, APICallsLoginUserClosure(this, userName, callbacks, password, ThincloudAPI.getInstance().spec))
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun getUser(callbacks: IGetUser) {
        try {
            val callback = object : ThincloudResponse<User>() {
                override fun handle(call: Call<User>?, response: Response<User>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<User>(response, error)
                    if (parsedResponse.isSuccess) {
                        Timber.d("Users$response")
                        callbacks.getUserSuccess(response)
                    } else {
                        Timber.d("error getting User");
                        callbacks.getUserFailure(parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message)
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.getSelf(), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun deleteUser(userId: String, callbacks: IDeleteUser) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        Timber.d("Users$response")
                        callbacks.deleteUserSuccess(response)
                    } else {
                        Timber.d("error deleting User");
                        callbacks.deleteUserFailure(parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message)
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.deleteUser(userId), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun createUser(userName: String, password: String, callbacks: ICreateAccountCallback) {
        try {
            val callback = object : ThincloudResponse<User>() {
                override fun handle(call: Call<User>?, response: Response<User>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<User>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.createAccountSuccess(response)
                    } else {
                        callbacks.createAccountFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val user = User().email(userName).password(password)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.createWithoutAuth<Any>(apiSpec.createUser(user), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun verifyUser(userName: String, code: String, callbacks: IVerifyUserCallback) {

        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.verifyUserSuccess(parsedResponse.code)
                    } else {
                        callbacks.verifyUserFailure(parsedResponse.code)
                    }
                }
            }
            val user = VerifyUser().username(userName).confirmationCode(code).clientId(Env.THINCLOUD_CLIENTID)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.createWithoutAuth<Any>(apiSpec.verifyUser(user), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun resendCode(userName: String, callbacks: IResendVerificationCallback) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.resendSuccess(parsedResponse.code)
                    } else {
                        callbacks.resendFailure(parsedResponse.code)
                    }
                }
            }
            val user = VerifyUser().username(userName).clientId(config["thincloud.clientId"])
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.createWithoutAuth<Any>(apiSpec.resendCode(user), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun forgotPassword(emailId: String, callbacks: IForgotPassword) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.passwordChangeSuccess(response)
                    } else {
                        callbacks.passwordChangeFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val password = ResetPassword().username(emailId).clientId(config["thincloud.clientId"])
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.createWithoutAuth<Any>(apiSpec.resetPassword(password), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun createDevice(device: Device, callbacks: ICreateDeviceCallback) {
        try {
            val callback = object : ThincloudResponse<Device>() {
                override fun handle(call: Call<Device>?, response: Response<Device>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<Device>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.createDeviceSuccess(response)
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
                    } else {
                        callbacks.createDeviceFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.createDevice(device), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    fun getDevice(deviceID: String) {
        try {
            val callback = object : ThincloudResponse<Device>() {
                override fun handle(call: Call<Device>?, response: Response<Device>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<Device>(response, error)
                    if (parsedResponse.isSuccess) {
                        Timber.d("getting devices$response")
                    } else {
                        Timber.d("error in getting devices")
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create(apiSpec.getDevice(deviceID), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun getDevices(callbacks: IGetDevices) {
        try {
            val callback = object : ThincloudResponse<List<Device>>() {
                override fun handle(call: Call<List<Device>>?, response: Response<List<Device>>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<List<Device>>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.getDevicesSuccess(response)
                        Timber.d("getting devices$response")
                    } else {
                        Timber.d("error in getting devices")
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create(apiSpec.getDevices(), callback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun registerClient(token: String, callback: IRegisterClientCallback) {
        try {
            val clientCallback = object : ThincloudResponse<Client>() {
                override fun handle(call: Call<Client>?, response: Response<Client>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<Client>(response, error)
                    if (parsedResponse.isSuccess) {
                        Timber.d("getting client$response")
                        callback.registerClientSuccess(response)
                    } else {
                        Timber.d("error in getting client")

                        callback.registerClientFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val client = ClientRegistration().applicationName("co.welvevio.thincloud.tcsdk").applicationVersion("27").deviceToken(token)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.registerClient(client), clientCallback)
        } catch (e: Exception) {
            Timber.i(e)
        }
    }

    override fun verifyForgotPassword(
        emailId: String, passwordId: String, conformationCode: String, callbacks: IVerifyForgotPassword
    ) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.verifyForgotPasswordChangeSuccess(response)
                    } else {
                        callbacks.verifyForgotPasswordChangeFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val password = ResetPassword().username(emailId).password(passwordId).confirmationCode(conformationCode)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.createWithoutAuth<Any>(apiSpec.verifyResetPassword(password), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun updateUserWithNetworkUsingId(userId: String, version: Int, callbacks: IUpdateUser) {
        try {
            val callback = object : ThincloudResponse<User>() {
                override fun handle(call: Call<User>?, response: Response<User>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<User>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.updateUserSuccess(response)
                    } else {
                        callbacks.updateUserFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val custom = Custom()
            custom.networkJsonVersion(version)
            val user = User().custom(custom)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.updateUser(userId, user), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun updateDeviceWithID(
        deviceId: String, deviceCustom: JsonObject, callbacks: IUpdateDeviceWithID?
    ) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Cloud", "Info", "14 : Performing ON/OFF status on device and update in the cloud :API")
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks?.updateDeviceWithIDSuccess()
                    } else {
                        callbacks?.updateDeviceWithIDFailure()
                    }
                }
            }
            val device = Device().custom(deviceCustom)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.updateDevice(deviceId, device), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun updateUserWithName(
        firstName: String, lastName: String, emailId: String, callbacks: IUpdateUser
    ) {
        try {
            val callback = object : ThincloudResponse<User>() {
                override fun handle(call: Call<User>?, response: Response<User>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<User>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.updateUserSuccess(response)
                    } else {
                        callbacks.updateUserFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            // First and last name are stored joined by "$$"
            val user = User().email(emailId).name("$firstName$$$lastName")
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.updateUser("@me", user), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun updateUserWithNetwork(
        version: Int, callbacks: IUpdateUser, networkName: String, isMigratedUser: Boolean
    ) {
        try {
            val callback = object : ThincloudResponse<User>() {
                override fun handle(call: Call<User>?, response: Response<User>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<User>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.updateUserSuccess(response)
                    } else {
                        callbacks.updateUserFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val custom = Custom()
            custom.networkJsonVersion(version)
            custom.networkJsonName(networkName)

            // Clear the stored network JSON for migrated users
            if (isMigratedUser) {
                custom.networkJson("")
            }
            var emailValue = AppDatabase.getInstance().getUserDao().users[0].email
            emailValue = if (emailValue.isNullOrEmpty()) {
                null
            } else {
                emailValue
            }
            val user = User().email(emailValue).custom(custom)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.updateUser("@me", user), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun deleteDevice(deviceId: String, callbacks: IDeleteDeviceCallback) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        val deviceEntity = DeviceEntity()
                        deviceEntity.deviceId = deviceId
                        AppDatabase.getInstance().getDeviceDao().deleteDevice(deviceEntity)
                        callbacks.deleteDeviceSuccess(response)
                    } else {
                        val deviceEntity = DeviceEntity()
                        deviceEntity.deviceId = deviceId
                        AppDatabase.getInstance().getDeviceDao().flaggedAsDeleted(deviceEntity)
                        callbacks.deleteDeviceFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.deleteDevice(deviceId), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun putNetworkFile(fileName: String, networkFile: String, callbacks: IPutNetworkFileCallBack) {
        try {
            val callback = object : ThincloudResponse<BaseResponse>() {
                override fun handle(call: Call<BaseResponse>?, response: Response<BaseResponse>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<BaseResponse>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.putNetworkSuccess(response)
                    } else {
                        callbacks.putNetworkFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val mediaType = MediaType.parse("application/json")
            val body: RequestBody = RequestBody.create(mediaType, networkFile)
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.putSelfFile(fileName, body), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun getNetworkFile(fileName: String, callbacks: IGetNetworkFileCallBack) {
        try {
            val callback = object : ThincloudResponse<ResponseBody>() {
                override fun handle(call: Call<ResponseBody>?, response: Response<ResponseBody>?, error: Throwable?) {
                    val parsedResponse: ResponseData = parse<ResponseBody>(response, error)
                    if (parsedResponse.isSuccess) {
                        callbacks.getNetworkSuccess(response)
                    } else {
                        callbacks.getNetworkFailure(
                            parsedResponse.code, parsedResponse.errorObj?.message ?: parsedResponse.message
                        )
                    }
                }
            }
            val apiRequest = ThincloudRequest<Any?>()
            apiRequest.create<Any>(apiSpec.getSelfFile(fileName), callback)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    // Only 200, 201 and 204 count as success; otherwise the error body is parsed into an ErrorObject
    internal fun <T> parse(response: Response<T>?, error: Throwable?): ResponseData {
        var isSuccess = false
        var code = 0
        var errorObj: ErrorObject? = null
        val message: String
        if (response != null) {
            code = response.code()
            if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                isSuccess = true
                message = response.message()
            } else {
                message = if (response.errorBody() != null) {
                    val errorResponse = response.errorBody()!!.string()
                    Timber.e("Failure: %s", errorResponse)
                    errorObj = try {
                        Gson().fromJson(errorResponse, ErrorObject::class.java)
                    } catch (e: JsonParseException) {
                        Timber.e(e)
                        null
                    }
                    errorResponse
                } else ""
            }
        } else if (error != null) {
            Timber.e(error)
            code = -1
            message = error.message ?: "unknown error"
        } else {
            message = ""
        }
        return ResponseData(isSuccess, code, message, errorObj)
    }

    inner class ResponseData(val isSuccess: Boolean, val code: Int, val message: String, val errorObj: ErrorObject?)

    inner class ErrorObject {
        @SerializedName("error")
        var error: String? = null

        @SerializedName("statusCode")
        var statusCode = 0

        @SerializedName("message")
        var message: String? = null
    }
}
