/*
 * Declares three GET calls that fetch plain-text files relative to Env.FIRMWARE_URL, each returned
 * as an RxJava2 Observable of String, and a factory that builds the implementation.
 */
package com.renbevia.smartplus.data.repository

import com.renbevia.smartplus.utils.Env

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET

interface ApiService {

    @GET("mesh.txt")
    fun checkFirmwareUpdate(): Observable<String>

    @GET("google.txt")
    fun checkFirmwareUpdateForGoogle(): Observable<String>

    @GET("firmware.txt")
    fun checkFirmwareUpdateForAppleHomeKit(): Observable<String>

    companion object Factory {
        fun create(): ApiService {
            // The scalars converter passes each response body on as a raw String, and the RxJava2
            // adapter lets the methods return Observable instead of Call.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(Env.FIRMWARE_URL)
                .build()
            return retrofit.create(ApiService::class.java)
        }
    }
}
