/*
 * Handles a change in device connection during OTA. When connected it continues via updateOTA.
 * When disconnected it waits 3000 ms and reports the disconnect only if the OTA has not completed
 * by then.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

import android.os.Handler
import android.view.View
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

import timber.log.Timber

internal class GoogleHomeActivityDeviceConnectedClosure(private val activity: GoogleHomeActivity,
                                                        private val status: Boolean) : Runnable {


    override fun run() {
        if (status) {
            activity.updateOTA()
        } else {
            // Report the disconnect after a delay unless the OTA has completed meanwhile
            Handler().postDelayed({
                // The progress closure sets this flag 2000 ms after progress reaches 100, so a
                // disconnect just after completion is not reported.
                if (!activity.mOTACompleted) {
                    activity.otaHolder.deviceCheckForLight.show()
                    Timber.d("Device is Disconnected")
                    activity.updateUI("UPGRADE_DEVICE_DISCONNECTED", 0, "UPGRADE", activity.otaHolder)
                    val info = activity.getString(R.string.device_disconnect_while_ota)
                    val snack = activity.findViewById<View>(R.id.container) as RelativeLayout
                    Utility.snackBar(info, snack)
                }
            }, 3000)
        }
    }

}
