/*
 * Opens the app's SharedPreferences file under a fixed name in private mode, using the injected
 * Application.
 */
package com.renbevia.smartplus.utils

import android.app.Application
import android.content.SharedPreferences

import javax.inject.Inject

class PreferenceManager @Inject constructor(application: Application) {

    private var mode: Int= 0
    private val myPrefs = "smart_plus_app_preferences"
    private val mSharedPreferences: SharedPreferences = application.getSharedPreferences(myPrefs, mode)
}
