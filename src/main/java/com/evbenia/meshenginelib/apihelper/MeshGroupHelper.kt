/*
 * Lists the current network's groups and finds a group's members by checking each node's locally
 * recorded subList for the group address.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.telinkbase.model.GroupInfo
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo

object MeshGroupHelper {
    fun release() {}

    fun getAllGroup(): List<GroupInfo> = MeshCore.getInstance().currentMeshInfo.groups.toList()

    // nodes subscribed to the group address
    fun getMemberList(group: GroupInfo): List<NodeInfo> =
            MeshDeviceHelper.getAllDevice().filter { it.subList.contains(group.address) }
}
