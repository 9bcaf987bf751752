/*
 * Reports whether a mesh OTA callback failed, using the progress string captured when the task was
 * built rather than a fresh reading. Any value other than 100 shows a disconnect snackbar, resets
 * the holder to cancelled and logs a failure. Exactly 100 logs success.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

import android.view.View
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

import java.util.TimerTask

/**
 * Timer task that checks on the UI thread whether the OTA progress reached 100.
 */
class GoogleHomeActivitySetUpTimerForCallBackFailureClosure(private val activity: GoogleHomeActivity, val progress: String)
    : TimerTask() {

    override fun run() {
        // A TimerTask runs on the Timer's background thread, so all view work is posted to the UI
        // thread.
        activity.runOnUiThread {
            // A non-numeric progress string makes toInt throw inside this UI-thread block.
            if (progress.toInt() != 100) {
                val info = activity.getString(R.string.device_disconnect_while_ota)
                val snack = activity.findViewById<View>(R.id.container) as RelativeLayout
                Utility.snackBar(info, snack)
                activity.otaHolder.deviceCheckForLight.show()
                activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE", activity.otaHolder)
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Command","Google : Mesh CallBack is Failed at ${progress.toInt()} and waited for 3000ms")
            }else{
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Command","Google : OTA is Successfully done")
            }
        }

    }

}
