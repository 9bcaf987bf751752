/*
 * Keeps at most one Cypress firmware transfer. The node is found by name, the firmware is
 * encrypted with the network key written as uppercase hex, and a GattOtaProcess writes the
 * encrypted image. At the end the field is cleared and auto-connect is requested.
 */
package com.evbenia.meshenginelib.manager

import com.evbenia.meshenginelib.apihelper.GattOtaProcess
import com.evbenia.meshenginelib.apihelper.ICyMeshDataEncryptionDecryption
import com.evbenia.meshenginelib.apihelper.OnOtaEventCallback
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.MeshServiceHelper

// Cypress 节点的固件升级: 固件数据用网络密钥加密后通过 GATT 直连写入
object CyMeshOtaManager {
    private var process: GattOtaProcess? = null

    fun startOta(componentName: String, firmware: ByteArray, crypto: ICyMeshDataEncryptionDecryption, cb: OnOtaEventCallback) {
        stopOta()
        val node = MeshDeviceManager.getDeviceByName(componentName)
        if (node == null) {
            cb.onFailed("$componentName not found")
            return
        }
        val key = MeshCore.getInstance().currentMeshInfo.networkKey.joinToString("") { String.format("%02X", it) }
        val image = crypto.encryption(key, firmware, firmware.size)
        // Percent progress is scaled to the encrypted image's size: 40% of 2000 bytes reports 800
        // of 2000.
        process = GattOtaProcess(node.deviceUUID, image, { cb.onProcess(it * image.size / 100, image.size) }) { success, progress ->
            process = null
            MeshServiceHelper.autoConnect()
            // A failure reports the last percentage reached, not the byte count.
            if (success) cb.onSuccess() else cb.onFailed("disconnected at $progress%")
        }.also { it.start() }
    }

    fun stopOta() {
        process?.stop()
        process = null
    }
}
