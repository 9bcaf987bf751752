/*
 * Timer task that checks, on the UI thread, whether the mesh OTA progress it was created with
 * reached 100, and logs the outcome to the text log.
 */
package com.renbevia.smartplus.presentation.view.applehomekit

import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

import java.util.TimerTask

class AppleHomeKitActivitySetUpTimerForCallBackFailureClosure(private val activity: AppleHomeKitActivity, private val progress: String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            // progress is parsed here; for example, "42" re-enables the device check and shows
            // UPGRADE_CANCEL, while "100" only logs success.
            if (progress.toInt() != 100) {
                activity.mOTAHolder.deviceCheckEnable.show()
                activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE", activity.mOTAHolder)
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Apple : Mesh CallBack is Failed at ${progress.toInt()} and waited for 3000ms")
            } else {
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Apple : OTA is Successfully done")
            }
        }
    }
}
