/*
 * Runs one provisioning or binding step at a time through a single shared listener. Each call
 * removes the previous listener, registers for its own success and failure events, then starts the
 * step on the mesh service. The first matching event decides the result, calls cb once and removes
 * the listener. A call made while another step is pending drops the earlier callback.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.listenUntil
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.BindingEvent
import com.telink.ble.mesh.foundation.event.ProvisioningEvent

// provision: 设备加入网络 (地址 node.meshAddress); bind: 分配应用密钥, 读取设备支持的模型
object MeshProvisionHelper {
    private var listener: EventListener<String>? = null

    fun release() {
        listener?.let { MeshCore.getInstance().removeEventListener(it) }
        listener = null
    }

    fun provision(node: NodeInfo, cb: (Boolean, String?) -> Unit) {
        release()
        listener = MeshCore.getInstance().listenUntil(ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL) { event ->
            event as ProvisioningEvent
            if (event.type == ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS) {
                // Provisioning success also carries the node's device key, which is stored on the
                // node.
                node.deviceKey = event.deviceKey
                cb(true, null)
            } else {
                cb(false, event.desc)
            }
            true
        }
        MeshService.getInstance().startProvisioning(node.deviceUUID, node.meshAddress)
    }

    fun bind(node: NodeInfo, cb: (Boolean, String?) -> Unit) {
        release()
        listener = MeshCore.getInstance().listenUntil(BindingEvent.EVENT_TYPE_BIND_SUCCESS, BindingEvent.EVENT_TYPE_BIND_FAIL) { event ->
            event as BindingEvent
            if (event.type == BindingEvent.EVENT_TYPE_BIND_SUCCESS) {
                // Binding success replaces the node's model list and BLE name and marks the node
                // online.
                node.models = event.models
                node.bleName = event.bleName
                node.online = true
                cb(true, null)
            } else {
                cb(false, "bind failed")
            }
            true
        }
        MeshService.getInstance().startBinding(node.meshAddress)
    }
}
