/*
 * Shows a warning dialog saying the device disconnected during OTA, with OK and Cancel labels. The
 * activity is passed as the dialog's delegate. The dialog is added through the activity's
 * supportFragmentManager.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.GenericWarningFragmentDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GoogleHomeActivityShowPopClosure(
    private val activity: GoogleHomeActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Switching to Main makes the dialog get built and shown on the UI thread, whatever
        // dispatcher the caller runs on.
        withContext(Dispatchers.Main) {
            val title = activity.getString(R.string.error_ota_upgrade_failed)
            val message = activity.getString(R.string.device_disconnect_while_ota)

            val genericWarningFragmentDialog = title.let { message.let { it1 ->
                GenericWarningFragmentDialog.newInstance(it,
                    it1,activity.getString(R.string.label_ok),activity.getString(R.string.label_cancel)
                )
            }
            }
            genericWarningFragmentDialog.setDialogDelegate(activity)
            // The dialog class's simple name serves as the fragment tag.
            genericWarningFragmentDialog.show(activity.supportFragmentManager, GenericWarningFragmentDialog::class.java.simpleName)
        }
    }
}
