/*
 * Cancels a running firmware upgrade. It stops the BLE scan and tells mRoomPresenter provisioning
 * was cancelled. On the UI thread it then aborts and tears down the current OTA presenter and
 * binds a fresh one to the activity, and finally marks the upgrade cancelled in the UI.
 */
package com.renbevia.smartplus.presentation.view.adddevice

internal class AddDeviceActivityCancelOTAClosure(private val activity: AddDeviceActivity) : Runnable {
    override fun run() {
        activity.stopBLEScan()
        activity.mRoomPresenter.onProvisionCancelled()

        // Tear down the current OTA session and start over with a fresh presenter
        activity.runOnUiThread {
            activity.mRoomOtaPresenter.abortOtaUpdate()
            // Disconnects only when connected, and clears mIsConnected so later handlers see the
            // link as down.
            if (activity.mIsConnected) {
                activity.mRoomOtaPresenter.disconnect()
                activity.mIsConnected = false
            }

            activity.mRoomOtaPresenter.closeDevice()
            activity.mRoomOtaPresenter.cleanupDevicePicker()

            activity.mRoomOtaPresenter =
                AddDeviceOtaPresenter()

            activity.mRoomOtaPresenter.setView(activity)
        }

        // If run off the UI thread, this update can run before the teardown above, since
        // runOnUiThread then only posts that block.
        activity.updateUI("UPGRADE_CANCEL", 0, "UPGRADE", activity.otaHolder)
    }
}
