/*
 * Returns a snapshot copy of the current network's node list; release does nothing.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo

object MeshDeviceHelper {
    fun release() {}

    fun getAllDevice(): List<NodeInfo> = MeshCore.getInstance().currentMeshInfo.nodes.toList()
}
