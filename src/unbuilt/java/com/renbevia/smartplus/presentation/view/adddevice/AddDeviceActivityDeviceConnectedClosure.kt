/*
 * Handles a connection state change during the firmware upgrade. On connect it starts the upgrade
 * and marks the activity connected. On disconnect it retries the connection after a delay, at most
 * three times, and otherwise reports that the device dropped during the upgrade. mOTACompleted is
 * set by the upgrade-progress runnable at 100 and stops retries once the upgrade has finished.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.os.Handler
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Utility

import timber.log.Timber

internal class AddDeviceActivityDeviceConnectedClosure(
    private val activity: AddDeviceActivity,
    private val status: Boolean
) : Runnable {
    override fun run() {
        if (status) {
            activity.updateOTA()
            activity.mIsConnected = true
        } else {
            Timber.d("Device Disconnected")
            // mUpgradeCount counts retries: the values 0, 1 and 2 each allow one more retry, so
            // the fourth disconnect reaches the else branch. For example, at a count of 2 the
            // handler retries and the count becomes 3, and the next disconnect reports failure.
            if (activity.mUpgradeCount < 3) {
                Timber.d("upgrade fail count " + activity.mUpgradeCount)
                // While mReconnectingForOTA stays true, further disconnects here neither retry nor
                // raise the count.
                if (activity.mOTACompleted.not() && activity.mReconnectingForOTA.not()) {
                    val message = activity.getString(R.string.auto_ota_update)
                    val layoutView =
                        activity.findViewById<RelativeLayout>(R.id.addDeviceContainer)
                    Utility.snackBar(message, layoutView)
                    activity.mUpgradeCount += 1
                    activity.mReconnectingForOTA = true
                    activity.isBackAllow = true

                    // Retry the connection after a short delay
                    Handler().postDelayed(
                        {
                            activity.connectDevice(
                                activity.otaHolder,
                                activity.mSelectedDevice
                            )
                        },
                        2000
                    )
                }
            } else {
                activity.updateUI(
                    "UPGRADE_DEVICE_DISCONNECTED",
                    0,
                    "UPGRADE",
                    activity.otaHolder
                )
                val message = activity.getString(R.string.device_disconnect_while_ota)
                val layoutView =
                    activity.findViewById<RelativeLayout>(R.id.addDeviceContainer)
                Utility.snackBar(message, layoutView)
                activity.isBackAllow = true
            }


        }
    }
}
