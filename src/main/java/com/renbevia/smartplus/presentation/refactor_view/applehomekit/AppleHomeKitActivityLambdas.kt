/*
 * Three helpers that act on AppleHomeKitActivity's own fields. otaStatusRunLambda turns each
 * update status into row updates in the adapter, and on success or an already-current light it
 * shows the tip panel; the activity's mOTACompleted flag makes sure only the first end, success or
 * error, is handled. cancelOtaRunnable stops scanning, downloading and the update, then resets the
 * UI. showPopContent shows a failure dialog with the activity as its delegate.
 */
package com.renbevia.smartplus.presentation.refactor_view.applehomekit

import android.os.Handler
import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.presentation.components.GenericWarningFragmentDialog
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import com.telink.ota.fundation.StatusCode
import timber.log.Timber

// Progress and end of the firmware update of an unprovisioned HomeKit light.
internal fun otaStatusRunLambda(
    activity: AppleHomeKitActivity,
    status: MeshEngineBLEAssistant.BLEOTAStatus,
    progress: Int,
    statusCode: StatusCode
) {
    when (status) {
        MeshEngineBLEAssistant.BLEOTAStatus.IN_PROGRESS -> {
            // Each progress report rewrites this light's row with the new percentage.
            activity.mAppleHomeKitAdapter.mUpdateDevice = Triple(activity.mDeviceName, 2, progress)
            activity.mAppleHomeKitAdapter.upgradeItem(activity.mDeviceName)
        }
        MeshEngineBLEAssistant.BLEOTAStatus.IN_SUCCESS -> {
            LogUtil.e("${activity.mDeviceName} upgrade on end isSuccess")
            FileWrite.getInstance().save("ota deviceName[${activity.mDeviceName}] Success", FileWrite.Level.ERROR)
            // Handles the end only once; the flag also silences an error that is handled later.
            if (!activity.mOTACompleted) {
                val tipView = activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView)
                // Without a UUID the panel is still shown, just without one being added.
                activity.mDeviceUuid?.let { tipView.addDeviceUuid(it) }
                tipView.show()
                // expand runs on a later pass of the main loop, which gives the now-visible panel
                // a chance to get its height, the distance it slides.
                tipView.post { tipView.expand() }
                // The row is forced to 100 whatever the last progress report was.
                activity.mAppleHomeKitAdapter.mUpdateDevice = Triple(activity.mDeviceName, 2, 100)
                activity.mAppleHomeKitAdapter.upgradeItem(activity.mDeviceName)
                activity.mOTACompleted = true
                activity.mAppleHomeKitAdapter.addUpDevice(activity.mDeviceName)
                activity.upgradeCancel()
                activity.refreshList()
            }
        }
        MeshEngineBLEAssistant.BLEOTAStatus.IN_ERROR -> {
            LogUtil.e("${activity.mDeviceName} upgrade on end error")
            // Everything in the error case waits 3000 ms. If a success arrives within that time it
            // sets mOTACompleted first, and the error is then only written to the log file.
            Handler().postDelayed(
                {
                    FileWrite.getInstance().save(
                        "ota deviceName[${activity.mDeviceName}] error ->${statusCode.desc}",
                        FileWrite.Level.ERROR
                    )
                    if (!activity.mOTACompleted) {
                        // Set before upgradeCancel so a second end report is ignored.
                        activity.mOTACompleted = true
                        activity.upgradeCancel()
                        Timber.d("Device is Disconnected")
                        if (statusCode.code == StatusCode.FAIL_GET_VERSION_NEW.code) {
                            // The light already runs the newest firmware: remember it and say so
                            val tipView = activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView)
                            activity.mDeviceUuid?.let { tipView.addDeviceUuid(it) }
                            tipView.show()
                            tipView.post { tipView.expand() }
                            // Skips the snackbar, because this case is not treated as a failure.
                            return@postDelayed
                        }
                        Utility.snackBar(
                            activity.getString(R.string.auto_ota_update),
                            activity.findViewById<RelativeLayout>(R.id.container)
                        )
                    }
                },
                3000
            )
        }
        else -> {}
    }
}

// Cancels the download and the firmware update of the HomeKit light being updated.
internal fun cancelOtaRunnable(activity: AppleHomeKitActivity): Runnable = Runnable {
    // Scanning stops first; the download is cancelled only if a manager exists.
    activity.stopBLEScan()
    activity.mViewModel.downLoadManager?.cancel()
    activity.mBLEViewModel.stopUnProvisionedOTAUpgrade()
    activity.upgradeCancel()
    Utility.snackBar(
        activity.getString(R.string.device_upgrade_cancelled),
        activity.findViewById<RelativeLayout>(R.id.container)
    )
}

// Tells the user the light was disconnected during the firmware update.
internal fun showPopContent(activity: AppleHomeKitActivity) {
    val dialog = GenericWarningFragmentDialog.newInstance(
        activity.getString(R.string.error_ota_upgrade_failed),
        activity.getString(R.string.device_disconnect_while_ota),
        activity.getString(R.string.label_ok),
        activity.getString(R.string.label_cancel)
    )
    // The activity itself receives the dialog's button callbacks.
    dialog.setDialogDelegate(activity)
    dialog.show(activity.supportFragmentManager, GenericWarningFragmentDialog::class.java.simpleName)
}
