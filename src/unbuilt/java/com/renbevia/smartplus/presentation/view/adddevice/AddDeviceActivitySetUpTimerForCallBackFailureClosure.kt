/*
 * A timer task that runs on the timer's thread and judges the upgrade by the progress value
 * captured when it was created. Any value other than 100 is treated as a lost callback: it shows
 * the disconnect snackbar, marks the upgrade cancelled and logs the failing value. A value of 100
 * only logs success.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Utility

import java.util.TimerTask

class AddDeviceActivitySetUpTimerForCallBackFailureClosure(
    private val activity: AddDeviceActivity,
    private val progress: String
) : TimerTask() {
    override fun run() {
        // Treat the OTA as failed unless the last reported progress reached 100
        activity.runOnUiThread {
            // progress must be an integer string; for example "87" takes the failure path, while
            // "100" takes the success path.
            if (progress.toInt() != 100) {

                val message = activity.getString(R.string.device_disconnect_while_ota)
                val layoutView =
                    activity.findViewById<RelativeLayout>(R.id.addDeviceContainer)
                Utility.snackBar(message, layoutView)

                activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE", activity.otaHolder)
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "AddDevice : Mesh CallBack is Failed at ${progress.toInt()} and waited for 3000ms")
            } else {
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "AddDevice : OTA is Successfully done")
            }
        }
    }
}
