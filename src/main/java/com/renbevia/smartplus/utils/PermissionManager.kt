/*
 * Checks and requests the fine-location and write-external-storage runtime permissions through the
 * AndroidX compat helpers. A request returns at once, and the user's answer arrives later in the
 * activity's permission-result callback under the request code passed in.
 */
package com.renbevia.smartplus.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renbevia.smartplus.SmartPlusApplication
import javax.inject.Inject

class PermissionManager @Inject constructor() {

    /**
     * Makes the same check as hasLocationPermission, but against SmartPlusApplication.appContext,
     * so it needs no Activity.
     */
    val isLocationPermissionGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            SmartPlusApplication.appContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * True on API 23 (Android 6.0) and later, where dangerous permissions are granted at run time.
     */
    fun isMarshmallowAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    fun hasLocationPermission(ctx: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The user's choice reaches activity.onRequestPermissionsResult with this requestCode.
     */
    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            requestCode
        )
    }

    fun hasStoragePermission(ctx: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestStoragePermssion(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            requestCode
        )
    }
}
