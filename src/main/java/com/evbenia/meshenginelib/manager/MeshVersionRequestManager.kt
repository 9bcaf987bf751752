/*
 * Asks one named node for its firmware info and reports through cb. When the node answers, cb gets
 * the version bytes, the node's address in decimal and the product name. Otherwise cb reports
 * failure, with meshID "timeout" when the node did not answer and "" when the node is unknown or
 * the message was not sent.
 */
package com.evbenia.meshenginelib.manager

import com.telink.ble.mesh.core.message.firmware.FirmwareInfoGetMessage
import com.telink.ble.mesh.core.message.firmware.FirmwareInfoStatusMessage

// 读取节点的固件版本和产品名称; 超时时 meshID 为 "timeout"
object MeshVersionRequestManager {

    fun getDeviceVersion(componentName: String, cb: (success: Boolean, version: ByteArray?, meshID: String, meshName: String) -> Unit) {
        val node = MeshDeviceManager.getDeviceByName(componentName)
        if (node == null) {
            cb(false, null, "", componentName)
            return
        }
        val sent = MeshComponentManager.sendMessage(FirmwareInfoGetMessage(node.meshAddress), listOf(node), { _, status ->
            status as FirmwareInfoStatusMessage
            cb(true, status.firmwareVersion, node.meshAddress.toString(), status.productName)
        }) { missing ->
            if (missing.isNotEmpty()) cb(false, null, "timeout", node.bleName ?: componentName)
        }
        if (!sent) cb(false, null, "", node.bleName ?: componentName)
    }
}
