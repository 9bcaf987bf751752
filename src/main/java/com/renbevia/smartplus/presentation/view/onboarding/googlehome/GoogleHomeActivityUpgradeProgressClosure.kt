/*
 * Handles one OTA progress report. Every call passes the percentage to updateUI, tagged ENABLE or
 * UPGRADE by isEnablePress. Exactly 100 schedules completion handling 2000 ms later.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

internal class GoogleHomeActivityUpgradeProgressClosure(private val activity: GoogleHomeActivity, private val progress: String) : Runnable {
    override fun run() {
        if (activity.isEnablePress) {
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "ENABLE", activity.otaHolder)
        } else {
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "UPGRADE", activity.otaHolder)
        }

        // Only a string that parses to exactly 100 triggers completion, so "99" or "101" does not.
        if(progress.toInt() == 100){
            Handler().postDelayed({
                // This flag makes a pending disconnect check in the device-connected closure skip
                // its error report.
                activity.mOTACompleted = true
                activity.refreshList()
                activity.otaHolder.deviceCheckForLight.show()
                val info = activity.getString(R.string.label_device_upgrade_success)
                val snack = activity.findViewById<View>(R.id.container) as RelativeLayout
                Utility.snackBar(info, snack)
                val list = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                // Swipe refresh is switched back on only at this point, once the upgrade has
                // succeeded.
                list.isEnabled = true
            },2000)
        }
    }

}
