/*
 * Handles one BLE OTA status event for the device the activity is upgrading. IN_PROGRESS pushes
 * the device name and progress into the adapter's mUpdateDevice and redraws that row. IN_SUCCESS
 * and IN_ERROR both end the upgrade. Both are guarded by the activity's shared mOTACompleted flag,
 * so a terminal event that comes after the flag is set does nothing beyond logging. Errors are
 * handled only after a 3-second delay. Every other status is ignored.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import android.os.Handler
import android.widget.RelativeLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import com.telink.ota.fundation.StatusCode
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Holds one event. status picks the branch, progress is read only for IN_PROGRESS, and stateCode
 * is read only for IN_ERROR.
 */
internal class GoogleHomeActivityInitObserverSpecialInlinedRunLambda2x1(
    private val activity: GoogleHomeActivity,
    private val status: MeshEngineBLEAssistant.BLEOTAStatus,
    private val progress: Int,
    private val stateCode: StatusCode
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; every branch acts directly on activity state.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (status) {
            MeshEngineBLEAssistant.BLEOTAStatus.IN_PROGRESS -> {
                // For example, progress 42 stores Triple(name, 2, 42) before upgradeItem redraws
                // the row for that name.
                activity.mGoogleHomeAdapter.mUpdateDevice = Triple(activity.mDeviceName, 2, progress)
                activity.mGoogleHomeAdapter.upgradeItem(activity.mDeviceName)
            }
            MeshEngineBLEAssistant.BLEOTAStatus.IN_SUCCESS -> {
                LogUtil.e("${activity.mDeviceName} upgrade on end isSuccess")
                FileWrite.getInstance().save(
                    "ota deviceName[${activity.mDeviceName}] Success",
                    FileWrite.Level.ERROR
                )
                // This guard stops a repeated success, or a success after the delayed error
                // handler has finished, from re-adding the device and refreshing the list.
                if (!activity.mOTACompleted) {
                    LogUtil.d("wayne_check add_name ota successfully -> ${activity.mDeviceUuid}")
                    // A null mDeviceUuid skips registering the device with the tip view, but the
                    // tip is still shown.
                    activity.mDeviceUuid?.let {
                        activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).addDeviceUuid(
                            it
                        )
                    }
                    activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).show()
                    // expand is queued on the view, so it runs after the current work, once show
                    // has been applied.
                    activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).post{
                        activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).expand()
                    }
                    // Progress is forced to 100, so the row reads as finished even if the last
                    // IN_PROGRESS value was lower.
                    activity.mGoogleHomeAdapter.mUpdateDevice = Triple(activity.mDeviceName, 2, 100)
                    activity.mGoogleHomeAdapter.upgradeItem(activity.mDeviceName)
                    // Setting the flag here makes a later delayed error block skip everything
                    // after its log write.
                    activity.mOTACompleted = true
                    activity.mGoogleHomeAdapter.addUpDevice(activity.mDeviceName)
                    activity.upgradeCancel()
                    activity.refreshList()
                }
            }
            MeshEngineBLEAssistant.BLEOTAStatus.IN_ERROR -> {
                LogUtil.e("${activity.mDeviceName} upgrade on end error")
                // The error waits 3000 ms before acting. If a success arrives in that window, it
                // sets mOTACompleted, and this block then only writes the log entry.
                Handler().postDelayed(
                    {
                        FileWrite.getInstance().save(
                            "ota deviceName[${activity.mDeviceName}] error ->${stateCode.desc}",
                            FileWrite.Level.ERROR
                        )
                        if (!activity.mOTACompleted) {
                            activity.mOTACompleted = true
                            activity.upgradeCancel()
                            Timber.d("Device is Disconnected")
                            // FAIL_GET_VERSION_NEW is treated as nothing to update. The device is
                            // recorded and the tip is shown, and the block returns before the
                            // snackbar.
                            if (stateCode.code == StatusCode.FAIL_GET_VERSION_NEW.code) {
                                // Add device to keep not prompt
                                LogUtil.d("wayne_check add_name version is up to date -> ${activity.mDeviceUuid}")
                                activity.mDeviceUuid?.let {
                                    activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).addDeviceUuid(
                                        it
                                    )
                                }
                                activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).show()
                                activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).post{
                                    activity.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).expand()
                                }
                                return@postDelayed
                            }
                            // Any other error code ends here with the auto_ota_update snackbar in
                            // the container.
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
}
