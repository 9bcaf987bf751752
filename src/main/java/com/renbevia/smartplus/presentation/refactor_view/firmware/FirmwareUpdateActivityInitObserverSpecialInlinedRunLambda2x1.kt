/*
 * A Runnable that applies one OTA status code and progress percentage to FirmwareUpdateActivity's
 * device list and flags. run checks status against four MeshOTAState values and does nothing for
 * any other code. In progress marks mNodeName as the current item and writes its progress.
 * Completed and disconnected both reset the current item and clear the node name and the
 * in-progress flag. Connected only shows a snackbar.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshOTAState
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility

internal class FirmwareUpdateActivityInitObserverSpecialInlinedRunLambda2x1(
    private val activity: FirmwareUpdateActivity,
    private val status: Int,
    private val percentage: Int
) : Runnable {
    override fun run() {
        if (status == MeshOTAState.OTA_UPGRADE_STATUS_IN_PROGRESS.value) {
            activity.mFirmwareDeviceListAdapter.positionOfOtaItem = activity.mNodeName
            // The null-safe call skips the progress write when the adapter returns no current OTA
            // item.
            activity.mFirmwareDeviceListAdapter.getCurrentOtaItem()?.progress = percentage
            // indexOfFirst returns -1 when no device name equals mNodeName, for example after
            // mNodeName has been cleared.
            val index = activity.mFirmwareDeviceListAdapter.mBleDeviceList.indexOfFirst {
                it.name == activity.mNodeName
            }
            // A matching row is redrawn alone. With index -1 the whole list is redrawn, so the
            // progress change still shows.
            if (index != -1) {
                activity.mFirmwareDeviceListAdapter.notifyItemChanged(index)
            } else {
                activity.mFirmwareDeviceListAdapter.notifyDataSetChanged()
            }
            LogUtil.e("Percentage Complete : $percentage")
        } else if (status == MeshOTAState.OTA_UPGRADE_STATUS_COMPLETED.value) {
            Utility.snackBar(
                activity.getString(R.string.firmware_upgrade_success),
                activity.findViewById<RelativeLayout>(R.id.firmwareContainer)
            )
            LogUtil.e("OTA upgrade Success")
            // mNodeName is passed here before it is cleared on the last line of this branch.
            activity.mViewModel.updateCheckedOn(activity.mNodeName)
            activity.mFirmwareDeviceListAdapter.setProvisionedDeviceList(AppDatabase.instance.provisionedDeviceDao.allProvisionedDevices)
            // Progress goes back to 0 and otaState takes 4, the same values the disconnected
            // branch writes.
            activity.mFirmwareDeviceListAdapter.getCurrentOtaItem()?.progress = 0
            activity.mFirmwareDeviceListAdapter.getCurrentOtaItem()?.otaState = 4
            activity.mFirmwareDeviceListAdapter.positionOfOtaItem = ""
            activity.mFirmwareDeviceListAdapter.notifyDataSetChanged()
            activity.isUpdateInProgress = false
            activity.mNodeName = ""
        } else if (status == MeshOTAState.OTA_UPGRADE_STATUS_CONNECTED.value) {
            Utility.snackBar(
                activity.getString(R.string.device_connected),
                activity.findViewById<RelativeLayout>(R.id.firmwareContainer)
            )
            LogUtil.e("Device connected")
        } else if (status == MeshOTAState.OTA_UPGRADE_STATUS_DISCONNECTED.value) {
            // Unlike the completed branch, a disconnect neither reloads devices from AppDatabase
            // nor calls updateCheckedOn. The snackbar here comes after the list refresh.
            activity.isUpdateInProgress = false
            activity.mNodeName = ""
            activity.mFirmwareDeviceListAdapter.getCurrentOtaItem()?.progress = 0
            activity.mFirmwareDeviceListAdapter.getCurrentOtaItem()?.otaState = 4
            activity.mFirmwareDeviceListAdapter.positionOfOtaItem = ""
            activity.mFirmwareDeviceListAdapter.notifyDataSetChanged()
            Utility.snackBar(
                activity.getString(R.string.device_disconnected),
                activity.findViewById<RelativeLayout>(R.id.firmwareContainer)
            )
            LogUtil.e("Device disconnected")
        }
    }
}
