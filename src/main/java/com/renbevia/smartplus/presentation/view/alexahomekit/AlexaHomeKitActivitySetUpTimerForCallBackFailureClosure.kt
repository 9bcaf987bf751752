/*
 * Timer callback that judges, when it fires, whether the upgrade stalled. It moves to the UI
 * thread and treats any progress other than 100 as a failed mesh callback: it cancels the upgrade
 * in the UI, shows a snackbar and logs the failure. A progress of 100 only logs success.
 */
package com.renbevia.smartplus.presentation.view.alexahomekit

import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility
import java.util.TimerTask

class AlexaHomeKitActivitySetUpTimerForCallBackFailureClosure(private val activity: AlexaHomeKitActivity,
                               private val progress : String,
) : TimerTask() {
    override fun run() {
        // TimerTask.run executes on the Timer's background thread, so the view lookups and UI
        // updates are posted to the UI thread.
        activity.runOnUiThread {
            // progress is parsed with toInt, so a non-numeric string throws NumberFormatException
            // inside the posted block. For example, "45" takes this branch and logs "failed at
            // 45".
            if (progress.toInt() != 100) {

                val msg = activity.getString(R.string.device_disconnect_while_ota)
                val container: RelativeLayout = activity.findViewById(R.id.container)
                Utility.snackBar(msg, container)
                activity.otaHolder.deviceCheckForLight.show()
                activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE",
                    activity.otaHolder)
                Utility.storeLogToTextFile(
                    Utility.getTimeFromSystem(),
                    "Mesh",
                    "Command",
                    "AmazonAlexa : Mesh CallBack is Failed at ${progress.toInt()} and waited for 3000ms"
                )

            } else {
                Utility.storeLogToTextFile(
                    Utility.getTimeFromSystem(),
                    "Mesh",
                    "Command",
                    "AmazonAlexa : OTA is Successfully done"
                )
            }
        }
    }
}
