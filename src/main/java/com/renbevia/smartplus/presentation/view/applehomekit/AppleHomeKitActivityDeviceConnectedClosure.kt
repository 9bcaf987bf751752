/*
 * Reacts to a connection-state report during an OTA: a connected device goes straight on to the
 * update, while a disconnect is reported only after a delay, and only if the update has not
 * finished by then.
 */
package com.renbevia.smartplus.presentation.view.applehomekit

import android.os.Handler
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

import timber.log.Timber

class AppleHomeKitActivityDeviceConnectedClosure(private val activity: AppleHomeKitActivity, private val status: Boolean) : Runnable {

    override fun run() {
        if (status) {
            activity.updateOTA()
        } else {
            // Handler() binds to the calling thread's looper, so run() must be called on a thread
            // that has a looper.
            val handler = Handler()
            handler.postDelayed({
                if (!activity.mOTACompleted) {
                    activity.mOTAHolder.deviceCheckEnable.show()
                    Timber.d("Device is Disconnected")
                    activity.updateUI("UPGRADE_DEVICE_DISCONNECTED", 0, "UPGRADE", activity.mOTAHolder)
                    val message = activity.getString(R.string.device_disconnect_while_ota)
                    val coordinatorLayout = activity.findViewById<RelativeLayout>(R.id.container)
                    Utility.snackBar(message, coordinatorLayout)
                }
            }, 3000)
        }
    }
}
