/*
 * Asks, in a single request, for whichever of the Bluetooth scan and connect permissions are still
 * missing.
 */
package com.renbevia.smartplus.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * The request code that the activity's onRequestPermissionsResult receives for this request.
     */
    private const val REQUEST_CODE_BLUETOOTH = 102

    // Android 12 and later ask for the Bluetooth scan/connect permissions at run time; location is
    // asked for by refactor_common.BaseActivity.
    fun checkPermissionsAndTryRequest(activity: Activity) {
        // Below API 31 these two are not runtime permissions, so nothing is checked or asked for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val missing = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        ).filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // With both granted, no dialog is shown; with one missing, only that one is requested.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE_BLUETOOTH)
        }
    }
}
