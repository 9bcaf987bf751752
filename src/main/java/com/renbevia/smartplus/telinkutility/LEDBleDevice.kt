package com.renbevia.smartplus.telinkutility

import android.bluetooth.BluetoothDevice
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import java.util.UUID

/** A device found by a BLE scan, as the add-device, HomeKit and Google Home lists show it. */
class LEDBleDevice(
    name: String,
    val uuid: UUID? = null,
    val uuidByte: ByteArray? = null,
    address: String,
    type: MeshEngineBLEAssistant.BLEDeviceType,
    val deviceCategory: MeshEngineBLEAssistant.BLEDeviceCategory,
    val device: BluetoothDevice
) {
    var deviceName: String = name
    val macAddress: String = address
    var deviceType: MeshEngineBLEAssistant.BLEDeviceType = type
    var isProvisioned = false
}
