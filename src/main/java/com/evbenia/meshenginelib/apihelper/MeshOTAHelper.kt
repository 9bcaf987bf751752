/*
 * Keeps at most one GattOtaProcess. startOta stops any running one first. At the end the field is
 * cleared and auto-connect is requested; SUCCESS then reports 100, and FAILED reports the last
 * progress.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshServiceHelper
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo

// Telink 节点的固件升级 (GATT 直连), 结束后重新连接网络
object MeshOTAHelper {

    enum class EventType { PROGRESS, SUCCESS, FAILED }

    private var process: GattOtaProcess? = null

    fun startOta(node: NodeInfo, firmware: ByteArray, cb: (type: EventType, value: Int) -> Unit) {
        stopOta()
        process = GattOtaProcess(node.deviceUUID, firmware, { cb(EventType.PROGRESS, it) }) { success, progress ->
            process = null
            MeshServiceHelper.autoConnect()
            if (success) cb(EventType.SUCCESS, 100) else cb(EventType.FAILED, progress)
        }.also { it.start() }
    }

    fun stopOta() {
        process?.stop()
        process = null
    }
}
