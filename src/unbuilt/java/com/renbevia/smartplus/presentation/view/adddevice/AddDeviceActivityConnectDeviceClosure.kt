/*
 * Restarts the firmware upgrade against a given device. It discards the current OTA presenter,
 * binds a new one to the activity and selects the device. After a delay it starts the upgrade with
 * the file and arms the refresh-dialog check.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.bluetooth.BluetoothDevice
import android.os.Handler

import java.io.File

internal class AddDeviceActivityConnectDeviceClosure(
    private val activity: AddDeviceActivity,
    private val bluetoothDevice: BluetoothDevice,
    private val file: File
) : Runnable {
    override fun run() {

        activity.mRoomOtaPresenter.closeDevice()
        activity.mRoomOtaPresenter.cleanupDevicePicker()
        activity.mRoomOtaPresenter =
            AddDeviceOtaPresenter()
        activity.mRoomOtaPresenter.setView(activity)
        activity.mRoomOtaPresenter.selectedDevice(bluetoothDevice)

        // Start the upgrade after 2 seconds
        Handler().postDelayed(
            {
                // The delayed block reads mRoomOtaPresenter when it fires, so it uses whichever
                // presenter is current after 2000 ms.
                activity.mRoomOtaPresenter.startUpgradeLight(file)
                activity.showRefreshDialogIfNotAbleToOTA()
            },
            2000
        )
    }
}
