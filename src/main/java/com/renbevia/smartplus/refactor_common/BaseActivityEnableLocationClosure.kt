/*
 * Decides how to lead the user to location access. With permission already granted, it closes the
 * grant popup, resets the stored rejection count, then closes or shows the system-location popup
 * depending on whether location is switched on. Without permission, it reads the stored count and
 * shows either an in-app rationale dialog or the app-settings popup.
 */
package com.renbevia.smartplus.refactor_common

import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.dp
import com.renbevia.smartplus.presentation.refactor_view.dialog.TipsDialog
import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.CoroutineScope

internal class BaseActivityEnableLocationClosure(private val activity: BaseActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When this check fails, the whole method does nothing.
        if (activity.mPermissionManager.isMarshmallowAndAbove()) {
            if (activity.mPermissionManager.hasLocationPermission(activity)) {
                LogUtil.d("wayne_check location access is granted already")
                activity.toSetLocationPermissionPopup?.let {
                    it.dismiss()
                    // The reset sits inside the let, so the counter is set back to 0 only when the
                    // activity still holds the grant popup.
                    val prefHelper = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).edit()
                    prefHelper.putInt(
                        "user_reject_location_access_count",
                        0
                    )
                    prefHelper.apply()
                }

                if (activity.isLocationEnabled) {
                    activity.toSystemlocationSettingsPopup?.dismiss()
                } else {
                    activity.showSwitchOnSystemLocationPopup()
                }
            } else {
                LogUtil.d("wayne_check location access is not granted yet")

                val prefHelper = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                // A key that was never written reads as 0, so the first request takes the in-app
                // dialog branch; a stored 2 goes to the app-settings popup.
                val requestTimes =
                    prefHelper.getInt("user_reject_location_access_count", 0)

                LogUtil.d("wayne_check the count of showing location rationale -> $requestTimes")

                // Ask in-app while rejected fewer than twice, otherwise point to the app settings
                if (requestTimes < 2) {
                    val displayMetrics = activity.resources.displayMetrics
                    // The dialog waits for the resumed state, because committing a dialog fragment
                    // after state has been saved throws IllegalStateException.
                    activity.lifecycleScope.launchWhenResumed {
                        val fm = activity.supportFragmentManager
                        TipsDialog(R.layout.dialog_tips).apply {
                            mWidth = displayMetrics.widthPixels - 40.dp
                            // Confirming requests location permission with the activity's request
                            // code, then closes the dialog.
                            sureClick {
                                this@BaseActivityEnableLocationClosure.activity.let { it.mPermissionManager.requestLocationPermission(it, it.requestCodePermissionLocation) }
                                this.dismiss()
                            }
                            isCancelable = false
                        }.show(fm, "androidx.preference.PreferenceFragment.DIALOG")
                    }
                } else {
                    activity.showGrantLocationToAppPopup()
                }
            }
        }
    }
}
