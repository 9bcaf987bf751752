/*
 * Runnable that cancels a running OTA upgrade: it stops the BLE scan, then tears down the download
 * and upgrade and tells the user.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Utility

internal class GoogleHomeActivityCancelOTAClosure(
    private val activity: GoogleHomeActivity
) : Runnable {
    override fun run() {
        activity.stopBLEScan()
        // Adapter, view and snackbar work is posted to the UI thread; the scan is stopped first,
        // on the calling thread.
        activity.runOnUiThread {
            activity.mViewModel.downLoadManager?.cancel()
            activity.mBLEViewModel.stopUnProvisionedOTAUpgrade()
            activity.upgradeCancel()
            val message = activity.getString(R.string.device_upgrade_cancelled)
            Utility.snackBar(message, activity.findViewById<RelativeLayout>(R.id.container))
        }
    }
}
