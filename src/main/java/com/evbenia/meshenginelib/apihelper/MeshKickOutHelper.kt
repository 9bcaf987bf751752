/*
 * Sends a node reset, then removes the node from the current network and saves it before calling
 * onDone. This happens once the send completes, or at once if the send is refused. The reply is
 * not inspected.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.manager.MeshComponentManager
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.telink.ble.mesh.core.message.config.NodeResetMessage

// 节点恢复出厂 (node reset) 并从网络中删除; 节点不在线时只在本地删除
object MeshKickOutHelper {
    fun release() {}

    fun kickOut(node: NodeInfo, onDone: () -> Unit) {
        val sent = MeshComponentManager.sendMessage(NodeResetMessage(node.meshAddress), listOf(node), { _, _ -> }) {
            remove(node)
            onDone()
        }
        if (!sent) {
            remove(node)
            onDone()
        }
    }

    private fun remove(node: NodeInfo) {
        MeshCore.getInstance().currentMeshInfo.nodes.remove(node)
        MeshCore.getInstance().saveMesh()
    }
}
