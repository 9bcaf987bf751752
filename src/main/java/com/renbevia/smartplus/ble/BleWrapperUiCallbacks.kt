package com.renbevia.smartplus.ble

import android.bluetooth.BluetoothDevice

import java.util.UUID

/**
 * A set of simple interfaces that allows to group the potential recipients by the set of
 * the callback the need to implement.
 *
 */
interface BleWrapperUiCallbacks {
    interface InitializationCallback {
        fun onBleDisabled()
        fun onBleEnabled()
    }

    interface BleScanCallback {
        fun onScanFailed()
        fun onBleDeviceFound(device: BluetoothDevice, deviceName: String?)
        fun onBleDevicesBatchResult(devices: List<BluetoothDevice>)
        fun onMeshDeviceFound(uuid: UUID, name: String,  device: BluetoothDevice)
        fun onProvisionedDeviceFound(name: String)
    }
}
