package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import com.google.gson.JsonObject

/**
 * Interface for all networks calls based on Thincloud API.
 */
interface IApiConnector {

    fun loginUser(userName: String, password: String, callbacks: ILoginCallback)

    fun putNetworkFile(
        fileName: String,
        networkFile: String,
        callbacks: IPutNetworkFileCallBack
    )

    fun getNetworkFile(
        fileName: String,
        callbacks: IGetNetworkFileCallBack
    )

    /**
     * Function is used to register client.
     */
    fun registerClient(token: String, callback: IRegisterClientCallback)

    /**
     * Function is used to create User Account.
     */
    fun createUser(userName: String, password: String, callbacks: ICreateAccountCallback)

    /**
     * Function is used to verify User once creating user account.
     */
    fun verifyUser(userName: String, code: String, callbacks: IVerifyUserCallback)

    /**
     * Function is used to resend conformation code.
     */
    fun resendCode(userName: String, callbacks: IResendVerificationCallback)

    /**
     * Function is used to update user info.
     */
    fun updateUserWithName(
        firstName: String,
        lastName: String,
        emailId: String,
        callbacks: IUpdateUser
    )

    /**
     * Function used for update user network version.
     */
    fun updateUserWithNetwork(
        version: Int,
        callbacks: IUpdateUser,
        networkName: String, isMigratedUser: Boolean
    )

    fun updateUserWithNetworkUsingId(userId: String, version: Int, callbacks: IUpdateUser)

    /**
     * If the user has forgotten their password, they can initiate the password recovery workflow.
     * This results in a code being emailed to them for verification.
     */
    fun forgotPassword(emailId: String, callbacks: IForgotPassword)

    /**
     * The verify forgot password request is used to complete the forgot password workflow.
     * The user's registered email id, the code that was sent to them for verification,
     * and their new password are sent with the request.
     */
    fun verifyForgotPassword(
        emailId: String,
        passwordId: String,
        conformationCode: String,
        callbacks: IVerifyForgotPassword
    )

    /**
     * Function is used to delete user account.
     */
    fun deleteUser(userId: String, callbacks: IDeleteUser)

    /**
     * Function is used to get all devices.
     */
    fun getDevices(callbacks: IGetDevices)

    /**
     * Function is used to create device.
     */
    fun createDevice(device: Device, callbacks: ICreateDeviceCallback)

    //Welvevio custom json
    fun updateDeviceWithID(deviceId: String,
                           deviceCustom: JsonObject,
                           callbacks: IUpdateDeviceWithID? = null)

    /**
     * Function is used to delete user device.
     */
    fun deleteDevice(deviceId: String, deleteDeviceCallback: IDeleteDeviceCallback)

    fun getUser(callbacks: IGetUser)
}
