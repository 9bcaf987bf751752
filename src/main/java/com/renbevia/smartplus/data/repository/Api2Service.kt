/*
 * Retrofit service for the firmware server at Env.FIRMWARE_URL. The three suspend calls fetch text
 * lists as plain Strings through the scalars converter. download streams a file from any URL.
 */
package com.renbevia.smartplus.data.repository

import com.renbevia.smartplus.utils.Env

import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Coroutine twin of [ApiService]: the firmware lists and the firmware files.
 */
interface Api2Service {

    @GET("mesh.txt")
    suspend fun checkFirmwareUpdate(): String

    @GET("google.txt")
    suspend fun checkFirmwareUpdateForGoogle(): String

    @GET("firmware.txt")
    suspend fun checkFirmwareUpdateForAppleHomeKit(): String

    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody

    companion object Factory {
        /**
         * Each access builds a new Retrofit and service; api and downLoadTaskApi are configured
         * alike.
         */
        val api: Api2Service
            get() = create()

        val downLoadTaskApi: Api2Service
            get() = create()

        private fun create(): Api2Service {
            val retrofit = Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(Env.FIRMWARE_URL)
                .build()
            return retrofit.create(Api2Service::class.java)
        }
    }
}
