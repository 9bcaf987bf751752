/*
 * Pushes each upgrade progress report to the OTA card. At 100 it sets mOTACompleted, which stops
 * the disconnect handler from retrying. It then schedules a list refresh after 2000 ms and
 * re-enables swipe refresh at once.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout

import com.renbevia.smartplus.R

internal class AddDeviceActivityUpgradeProgressClosure(
    private val activity: AddDeviceActivity,
    private val progress: String
) : Runnable {
    override fun run() {
        activity.updateUI(
            "UPGRADE_INPROGRESS",
            progress.toInt(),
            "UPGRADE",
            activity.otaHolder
        )
        if (progress.toInt() == 100) {
            activity.mOTACompleted = true
            Handler().postDelayed(
                { activity.refreshList() },
                2000
            )

            val mDeviceListSwipeRefreshLayout =
                activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            mDeviceListSwipeRefreshLayout.isEnabled = true
        }
    }
}
