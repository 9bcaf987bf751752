/*
 * Pushes one OTA progress value into the UI and, at 100, finishes after a 2000 ms pause: it marks
 * the update complete, refreshes the list and re-enables swipe refresh.
 */
package com.renbevia.smartplus.presentation.view.applehomekit

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.Utility

class AppleHomeKitActivityUpgradeProgressClosure(private val activity: AppleHomeKitActivity, private val progress: String) : Runnable {

    override fun run() {
        // isEnablePress only selects the mode label that is passed along with the same progress
        // value.
        if (activity.isEnablePress) {
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "ENABLE", activity.mOTAHolder)
        } else {
            activity.updateUI("UPGRADE_INPROGRESS", progress.toInt(), "UPGRADE", activity.mOTAHolder)
        }

        // Only exactly 100 triggers completion; "99" just moves the bar.
        if (progress.toInt() == 100) {
            val handler = Handler()
            handler.postDelayed({
                // The disconnect handler checks this flag after its 3000 ms delay, so a drop after
                // completion shows no error.
                activity.mOTACompleted = true
                activity.refreshList()
                activity.mOTAHolder.deviceCheckEnable.show()
                val message = activity.getString(R.string.label_device_upgrade_success)
                val coordinatorLayout = activity.findViewById<RelativeLayout>(R.id.container)
                Utility.snackBar(message, coordinatorLayout)
                val swipeRefreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                swipeRefreshLayout.isEnabled = true
            }, 2000)
        }
    }
}
