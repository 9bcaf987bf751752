package com.renbevia.smartplus

import android.app.Application
import android.content.Context

class SmartPlusApplication : Application() {

    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }
}
