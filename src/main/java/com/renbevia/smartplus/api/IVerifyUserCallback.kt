/*
 * Reports user verification with only an integer code, on success or failure.
 */
package com.renbevia.smartplus.api

interface IVerifyUserCallback {
    fun verifyUserSuccess(code: Int)

    fun verifyUserFailure(errorCode: Int)
}
