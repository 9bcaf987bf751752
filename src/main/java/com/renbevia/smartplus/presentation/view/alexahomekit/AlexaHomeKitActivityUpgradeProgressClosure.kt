/*
 * Pushes one upgrade progress value into the shared otaHolder row, using the ENABLE or UPGRADE
 * mode depending on isEnablePress. When progress reaches 100, it finishes the upgrade 2000 ms
 * later by setting mOTACompleted, refreshing the list, showing a success snackbar and re-enabling
 * pull-to-refresh.
 */
package com.renbevia.smartplus.presentation.view.alexahomekit

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

class AlexaHomeKitActivityUpgradeProgressClosure(private val activity: AlexaHomeKitActivity,
                              private val progress: String,
) : Runnable {
    override fun run() {
        if (activity.isEnablePress) {
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "ENABLE",
                activity.otaHolder)
        } else {
            activity.updateUI("UPGRADE_INPROGRESS",
                progress.toInt(),
                "UPGRADE",
                activity.otaHolder)
        }
        // mOTACompleted is set only after the 2000 ms delay, so a disconnect check posted on the
        // same Looper can still fire first. For example, a disconnect at t=0 and a 100 update at
        // t=1500 give completion at 3500, after the check at 3000.
        if (progress.toInt() == 100) {
            Handler().postDelayed({
                activity.mOTACompleted = true
                activity.refreshList()
                activity.otaHolder.deviceCheckForLight.show()
                val msg = activity.getString(R.string.label_device_upgrade_success)
                val container: RelativeLayout = activity.findViewById(R.id.container)
                Utility.snackBar(msg, container)
                val swipeContainer: SwipeRefreshLayout = activity.findViewById(R.id.swipeContainer)
                swipeContainer.isEnabled = true
            },2000)
        }
    }
}
