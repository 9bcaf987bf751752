package com.renbevia.smartplus.data.repository

import retrofit2.HttpException

/**
 * The result of a firmware-server call: code 200 and the body, or the failure's code and message.
 */
class ApiResponse<T> {
    var code: Int
    var body: T
    var msg: String? = null

    constructor(body: T) {
        this.code = 200
        this.body = body
    }

    @Suppress("UNCHECKED_CAST")
    constructor(e: Exception) {
        this.code = (e as? HttpException)?.code() ?: -1
        this.body = null as T
        this.msg = e.message
    }
}
