/*
 * Updates the firmware of a scanned, unprovisioned device over GATT and keeps the running
 * GattOtaProcess in process. startOta stops any earlier update, then hands ota.start a handler
 * that receives a proceed function. The handler reads the device's firmware version
 * characteristic, reports it with onStart and compares it with versionCode to either proceed or
 * end. The process's done callback clears process and reports SUCCESS or FAIL_DISCONNECTED.
 */
package com.evbenia.meshenginelib.manager

import com.evbenia.meshenginelib.apihelper.GattOtaProcess
import com.evbenia.meshenginelib.apihelper.MeshDeviceSearchHelper
import com.telink.ble.mesh.core.ble.GattRequest
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ota.fundation.StatusCode
import java.util.UUID

// 未组网设备的固件升级; versionCode 不为 null 时, 设备版本不低于它则不升级
object UnProvisionOtaManager {
    private var process: GattOtaProcess? = null

    fun startOta(uuid: UUID, firmware: ByteArray, versionCode: ByteArray?, cb: OnUnProvisionOtaCallback) {
        stopOta()
        val device = MeshDeviceSearchHelper.getFoundDevice(uuid.toString())
        if (device == null) {
            // No scanned device has this UUID, so nothing is started.
            cb.onEnd(false, StatusCode.FAIL_CONNECT)
            return
        }
        val ota = GattOtaProcess(device.first, firmware, { cb.onProgress(it) }) { success, _ ->
            process = null
            cb.onEnd(success, if (success) StatusCode.SUCCESS else StatusCode.FAIL_DISCONNECTED)
        }
        process = ota
        ota.start { proceed ->
            MeshService.getInstance().sendGattRequest(GattRequest(GattRequest.CHARACTERISTIC_FIRMWARE_VERSION, object : GattRequest.Callback {
                override fun success(request: GattRequest, value: Any) {
                    val deviceVersion = value as ByteArray
                    cb.onStart(versionString(deviceVersion), versionCode?.let { versionString(it) } ?: "")
                    // Compares byte by byte, unsigned: device 1.2.3 against versionCode 1.2.3 or
                    // 1.2.0 ends with FAIL_GET_VERSION_NEW; against 1.3.0 it proceeds.
                    if (versionCode != null && compare(deviceVersion, versionCode) >= 0) {
                        stopOta()
                        cb.onEnd(false, StatusCode.FAIL_GET_VERSION_NEW)
                    } else {
                        proceed()
                    }
                }

                override fun error(request: GattRequest, errorMsg: String) {
                    stopOta()
                    cb.onEnd(false, StatusCode.FAIL_GET_VERSION)
                }
            }))
        }
    }

    fun stopOta() {
        process?.stop()
        process = null
    }

    /**
     * Bytes are read unsigned, so [1, 2, 0xFF] gives "1.2.255".
     */
    private fun versionString(version: ByteArray) = version.joinToString(".") { (it.toInt() and 0xFF).toString() }

    private fun compare(a: ByteArray, b: ByteArray): Int {
        for (i in 0 until minOf(a.size, b.size)) {
            val d = (a[i].toInt() and 0xFF) - (b[i].toInt() and 0xFF)
            if (d != 0) return d
        }
        // When the common prefix is equal, the longer array counts as newer, so [1, 2, 0] beats
        // [1, 2].
        return a.size - b.size
    }
}
