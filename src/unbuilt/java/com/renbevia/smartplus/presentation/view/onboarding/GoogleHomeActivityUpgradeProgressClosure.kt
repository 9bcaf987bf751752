/*
 * Shows one upgrade progress step in GoogleHomeActivity, labelled ENABLE or UPGRADE depending on
 * isEnablePress. At 100 it waits two seconds, then marks the upgrade done, refreshes the list,
 * shows the light check view and a success snackbar. The progress text must parse as an integer,
 * or toInt throws.
 */
package com.renbevia.smartplus.presentation.view.onboarding

import android.os.Handler
import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

internal class GoogleHomeActivityUpgradeProgressClosure internal constructor(
    private val activity: GoogleHomeActivity,
    private val progress: String
) : Runnable {

    override fun run() {
        if (activity.isEnablePress)
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "ENABLE", activity.OTAHolder)
        else
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "UPGRADE", activity.OTAHolder)

        if (progress.toInt() == 100) {
            // Handler() binds to the current thread's Looper, so run must execute on a Looper
            // thread such as the main one.
            Handler().postDelayed({
                activity.mOTACompleted = true
                activity.refreshList()
                activity.OTAHolder.deviceCheckForLight.show()
                val string = activity.getString(R.string.label_device_upgrade_success)
                Utility.snackBar(string, activity.findViewById<RelativeLayout>(R.id.container))
            }, 2000)
        }
    }
}
