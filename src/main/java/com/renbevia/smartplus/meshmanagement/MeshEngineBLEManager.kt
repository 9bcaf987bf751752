/*
 * Fans each scan, observer and stop call out to both chip makers' assistants, so one screen hears
 * findings from Telink and Cypress devices alike. A firmware update is the exception: it goes to
 * one assistant, picked by the device's category.
 */
package com.renbevia.smartplus.meshmanagement

import androidx.lifecycle.LifecycleOwner
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.telink.ota.fundation.StatusCode

/**
 * The screens' entry to the BLE assistants: scans with all of them, hands every finding and
 * firmware-update state to the observers, and updates a device with its maker's assistant.
 */
class MeshEngineBLEManager {
    companion object {
        /**
         * The one manager is created on first use and shared by every screen.
         */
        val shared: MeshEngineBLEManager by lazy {
            MeshEngineBLEManager()
        }
    }

    // the assistant of each chip maker's devices
    private val mAssistants: Map<MeshEngineBLEAssistant.BLEDeviceCategory, MeshEngineBLEAssistant> = mapOf(
            MeshEngineBLEAssistant.BLEDeviceCategory.TELINK to TeLinkEngineBLEAssistant.shared,
            MeshEngineBLEAssistant.BLEDeviceCategory.CYPRESS to CypressEngineBLEAssistant.shared)

    fun observeBLEManagerChanged(
        targetObject: LifecycleOwner,
        onDeviceFound: (status: MeshEngineBLEAssistant.BleScanStatus, device: LEDBleDevice?) -> Unit,
        upgradeStatusHandler: (status: MeshEngineBLEAssistant.BLEOTAStatus, progress: Int, statusCode: StatusCode) -> Unit,
        dialogMessageHandler: () -> Unit
    ) {
        // The same owner and handlers are registered with each assistant, so the handlers can be
        // called by either maker's assistant.
        mAssistants.values.forEach { it.observeAssistantChanged(targetObject, onDeviceFound, upgradeStatusHandler, dialogMessageHandler) }
    }

    fun removeObserver(targetObject: LifecycleOwner) {
        mAssistants.values.forEach { it.removeObserver(targetObject) }
    }

    fun startBLEScan() {
        mAssistants.values.forEach { it.startScan() }
    }

    /**
     * Callers that omit the flag get a reconnect after the scan by default.
     */
    fun stopBLEScan(needAutoConnect: Boolean = true) {
        mAssistants.values.forEach { it.stopScan(needAutoConnect) }
    }

    /**
     * Only the assistant that matches device.deviceCategory starts an update. A category without
     * an assistant in the map makes this call do nothing.
     */
    fun startUnprovisionedOTAUpgrade(filePath: String, device: LEDBleDevice, versionCode: ByteArray?) {
        mAssistants[device.deviceCategory]?.startOTAUpgrade(filePath, device, versionCode)
    }

    /**
     * Stops on every assistant, because only the device passed to the start call knows which one
     * is updating.
     */
    fun stopUnProvisionedOTAUpgrade() {
        mAssistants.values.forEach { it.stopOTAUpgrade() }
    }
}
