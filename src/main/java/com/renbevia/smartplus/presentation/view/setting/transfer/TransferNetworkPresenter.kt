/*
 * Presenter that filters Bluetooth discovery results into a caller-owned list and pushes the
 * updated list to the attached view. Each found device is logged, then skipped if unnamed or
 * already listed by address, and added only when its device class matches the checked value. The
 * list is kept with a trailing null entry after the devices. Until setView is called, mView stays
 * null and updates are dropped.
 */
package com.renbevia.smartplus.presentation.view.setting.transfer

import android.bluetooth.BluetoothDevice

import javax.inject.Inject

import timber.log.Timber

class TransferNetworkPresenter @Inject constructor() : TransferNetworkContract.Presenter {
    private var mView: TransferNetworkContract.View? = null

    override fun setView(view: TransferNetworkContract.View) {
        this.mView = view
    }

    /**
     * The caller's list is changed in place and then handed to the view, so both share the same
     * list.
     */
    override fun onDeviceFound(device: BluetoothDevice, arrayOfFoundBTDevices: ArrayList<BluetoothDevice?>) {
        val deviceName = device.name
        val deviceHardwareAddress = device.address // MAC address
        val deviceType = device.type
        val bluetoothClass = device.bluetoothClass
        val classType = bluetoothClass.majorDeviceClass

        Timber.d("Device Found=$deviceName  address= $deviceHardwareAddress type=$deviceType class=$classType")

        if (device.name != null) {
            val duplicate =
                    arrayOfFoundBTDevices.any { item -> item?.address == device.address }
            if (duplicate) {
                // Do not list duplicates
                Timber.d("Device duplicate ${device.name}  ${device.address} ")
            } else {
                // 524 is BluetoothClass.Device.PHONE_SMART
                val bluetoothClass = device.bluetoothClass
                if (524 == bluetoothClass.deviceClass) {
                    // Insert device before a trailing null entry
                    if (arrayOfFoundBTDevices.size > 0)
                        // Example: [A, null] becomes [A, B, null]; an empty list skips the removal
                        // and becomes [B, null].
                        arrayOfFoundBTDevices.removeAt(arrayOfFoundBTDevices.size - 1)
                    arrayOfFoundBTDevices.add(device)
                    arrayOfFoundBTDevices.add(null)
                    mView?.onDeviceFound(arrayOfFoundBTDevices)
                }
            }
        }
    }
}
