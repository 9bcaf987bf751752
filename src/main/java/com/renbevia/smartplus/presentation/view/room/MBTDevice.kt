/*
 * Holds a Bluetooth device with its address, name, UUID and a provisioned flag that defaults to
 * false.
 */
package com.renbevia.smartplus.presentation.view.room

import android.bluetooth.BluetoothDevice
import java.util.UUID

data class MBTDevice(
        val bluetoothDevice: BluetoothDevice?, val address: String?,
        var name: String?, val mUUID: UUID?, var isProvisioned: Boolean = false)
