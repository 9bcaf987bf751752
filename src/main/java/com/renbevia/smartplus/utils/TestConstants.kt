package com.renbevia.smartplus.utils

import androidx.preference.PreferenceManager
import com.renbevia.smartplus.SmartPlusApplication

/** Keys of the preferences that switch on the test views and behaviours. */
object TestConstants {

    const val testUIEnable = "testUIEnable"
    const val supportGoogleProvision = "supportGoogleProvision"
    private const val meshUpdateTest = "meshUpdateTest"

    fun isMeshUpdateTest(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
            .getBoolean(meshUpdateTest, false)
    }
}
