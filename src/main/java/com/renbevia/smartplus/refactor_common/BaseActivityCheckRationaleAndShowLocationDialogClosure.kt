/*
 * Shows a rationale dialog for location access, sized to the screen width minus 40.dp and drawn
 * from the dialog_tips layout. Confirming asks the activity's permission manager for location
 * permission and closes the dialog.
 */
package com.renbevia.smartplus.refactor_common

import android.util.DisplayMetrics
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.dp
import com.renbevia.smartplus.presentation.refactor_view.dialog.TipsDialog
import kotlinx.coroutines.CoroutineScope

internal class BaseActivityCheckRationaleAndShowLocationDialogClosure(
    private val activity: BaseActivity,
    private val displayMetrics: DisplayMetrics
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val fm = activity.supportFragmentManager
        TipsDialog(R.layout.dialog_tips).apply {
            mWidth = displayMetrics.widthPixels - 40.dp
            sureClick {
                // The request uses the activity's own request code, so its permission-result
                // callback can recognise the answer when it returns.
                this@BaseActivityCheckRationaleAndShowLocationDialogClosure.activity.let { it.mPermissionManager.requestLocationPermission(it, it.requestCodePermissionLocation) }
                this.dismiss()
            }
            // With cancel disabled, back presses and outside touches cannot close the dialog, so
            // only the confirm button does.
            isCancelable = false
        }.show(fm, "androidx.preference.PreferenceFragment.DIALOG")
    }
}
