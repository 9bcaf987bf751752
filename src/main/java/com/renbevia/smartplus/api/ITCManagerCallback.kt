package com.renbevia.smartplus.api

/**
 * The answer of a [ThinCloudManager] call; cmd is the name of the call ("loginUser", "getUser", ...).
 */
interface ITCManagerCallback {

    fun responseSuccess(cmd: String, obj: Any?)

    fun responseError(cmd: String, code: Int, message: String?)
}
