package com.renbevia.smartplus.meshmanagement

import androidx.lifecycle.LifecycleOwner
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.telink.ota.fundation.StatusCode

/**
 * Finds devices that are not (yet) in a mesh network by Bluetooth LE scan, and updates the
 * firmware of such a device; one assistant per chip maker.
 */
abstract class MeshEngineBLEAssistant {
    enum class BLEDeviceType { MESH_UNPROVISIONED, GOOGLE_UNPROVISIONED, HOME_KIT_UNPROVISIONED, HOME_KIT_PROVISIONED }

    enum class BLEDeviceCategory { CYPRESS, TELINK }

    enum class BleScanStatus { IN_SUCCESS, IN_ERROR }

    enum class BLEOTAStatus { IN_PROGRESS, IN_SUCCESS, IN_ERROR }

    // the cloud device list handed to the BLE scan
    var updateJson: String = ""

    abstract fun observeAssistantChanged(
        targetObject: LifecycleOwner,
        onDeviceFound: ((status: BleScanStatus, device: LEDBleDevice?) -> Unit)?,
        upgradeStatusHandler: ((status: BLEOTAStatus, progress: Int, statusCode: StatusCode) -> Unit)?,
        dialogMessageHandler: (() -> Unit)?
    )

    abstract fun removeObserver(targetObject: LifecycleOwner)

    abstract fun startScan()

    abstract fun stopScan(needToAutoConnect: Boolean?)

    abstract fun startOTAUpgrade(fileName: String, ledBleDevice: LEDBleDevice, versionCode: ByteArray?)

    abstract fun stopOTAUpgrade()
}
