/*
 * Cancels an in-progress over-the-air update: stops BLE scanning, cancels provisioning, tears down
 * the OTA presenter on the UI thread, then shows the cancelled state.
 */
package com.renbevia.smartplus.presentation.view.applehomekit

import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter

class AppleHomeKitActivityCancelOTAClosure(private val activity: AppleHomeKitActivity) : Runnable {

    override fun run() {
        activity.stopBLEScan()
        activity.mAddDevicePresenter.onProvisionCancelled()
        activity.runOnUiThread {
            activity.mRoomOtaPresenter.abortOtaUpdate() // To Cancel request for OTA
            activity.mRoomOtaPresenter.disconnect()
            activity.mRoomOtaPresenter.closeDevice()
            activity.mRoomOtaPresenter.cleanupDevicePicker()
            // A fresh presenter bound to the activity replaces the closed one, so a later OTA
            // starts clean.
            activity.mRoomOtaPresenter = AddDeviceOtaPresenter()
            activity.mRoomOtaPresenter.setView(activity)
        }
        activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE", activity.mOTAHolder)
    }
}
