package com.renbevia.smartplus

import android.app.Application
import android.content.Context
import androidx.work.Configuration

class SmartPlusApplication : Application(), Configuration.Provider {

    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    // WorkManager starts on demand from this configuration (as documented for initialising it without its startup provider)
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
