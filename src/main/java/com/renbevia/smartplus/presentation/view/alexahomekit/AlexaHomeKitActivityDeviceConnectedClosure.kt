/*
 * Handles a connection-state change during a firmware upgrade. A connect resumes the upgrade
 * through updateOTA. A disconnect is checked again after 3000 ms and is reported only if
 * mOTACompleted, which the progress runnable sets once progress reaches 100, is still false.
 */
package com.renbevia.smartplus.presentation.view.alexahomekit

import android.os.Handler
import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility
import timber.log.Timber

class AlexaHomeKitActivityDeviceConnectedClosure(private val activity: AlexaHomeKitActivity, private val status: Boolean) : Runnable {
    override fun run() {
        // Handler() binds to the calling thread's Looper, so run() must be called on a thread that
        // has one, such as the main thread.
        if (status) {
            activity.updateOTA()
        } else {
            // Only report the disconnect if the upgrade has not finished in the meantime
            Handler().postDelayed({
                if (!activity.mOTACompleted) {
                    activity.otaHolder.deviceCheckForLight.show()
                    Timber.d("Device is Disconnected")
                    activity.updateUI("UPGRADE_DEVICE_DISCONNECTED", 0, "UPGRADE",
                        activity.otaHolder)
                    val msg = activity.getString(R.string.device_disconnect_while_ota)
                    val container: RelativeLayout = activity.findViewById(R.id.container)
                    Utility.snackBar(msg, container)
                }
            },3000)
        }
    }
}
