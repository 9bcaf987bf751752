/*
 * Cancels a running OTA upgrade: it stops the BLE scan and reports provisioning as cancelled. It
 * then resets the OTA presenter on the UI thread and marks the OTA holder as cancelled.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter

internal class GoogleHomeActivityCancelOTAClosure(private val activity: GoogleHomeActivity) : Runnable {
    override fun run() {
        activity.stopBLEScan()
        activity.mAddDevicePresenter.onProvisionCancelled()
        // Tear down the running OTA session and start over with a fresh presenter
        activity.runOnUiThread {
            activity.mRoomOtaPresenter.abortOtaUpdate()
            activity.mRoomOtaPresenter.disconnect()
            activity.mRoomOtaPresenter.closeDevice()
            activity.mRoomOtaPresenter.cleanupDevicePicker()
            activity.mRoomOtaPresenter = AddDeviceOtaPresenter()
            activity.mRoomOtaPresenter.setView(activity)
        }

        // runOnUiThread queues its block when called off the UI thread, so this update may run
        // before the teardown above.
        activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE", activity.otaHolder)
    }

}
