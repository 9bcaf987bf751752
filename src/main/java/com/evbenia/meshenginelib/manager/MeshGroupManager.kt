/*
 * Looks up, creates and deletes the groups of the open mesh network. Groups live in MeshCore's
 * current MeshInfo, and the mesh is saved after each change. Lookups go by name through
 * MeshGroupHelper. deleteGroup first takes the members out one at a time, starting each removal
 * only after the previous one succeeded, and drops the group only when no members remain.
 */
package com.evbenia.meshenginelib.manager

import com.evbenia.meshenginelib.apihelper.MeshGroupHelper
import com.evbenia.meshenginelib.apihelper.MeshGroupMemberHelper
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.telinkbase.model.GroupInfo
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo

// 分组: 查找, 新建, 删除 (先让每个成员取消订阅)
object MeshGroupManager {
    private const val GROUP_ADDRESS_START = 0xC000

    fun release() {}

    /**
     * With several groups of one name, the first one listed is returned.
     */
    fun getGroupByName(name: String): GroupInfo? = MeshGroupHelper.getAllGroup().firstOrNull { it.name == name }

    fun existGroupByName(name: String): Boolean = getGroupByName(name) != null

    fun isGroupOnline(name: String): Boolean {
        val group = getGroupByName(name) ?: return false
        // False for an unknown name or for a group with no member reported online.
        return MeshGroupHelper.getMemberList(group).any { MeshDeviceManager.isDeviceOnline(it.name) }
    }

    // parentName "" for a top-level group
    fun createGroup(name: String, parentName: String): GroupInfo {
        val groups = MeshCore.getInstance().currentMeshInfo.groups
        val group = GroupInfo()
        group.name = name
        // With no groups the address is 0xC001 (GROUP_ADDRESS_START + 1); with groups at 0xC001
        // and 0xC003 it is 0xC004.
        group.address = (groups.maxOfOrNull { it.address } ?: GROUP_ADDRESS_START) + 1
        // A parent name that matches no group gives parent 0.
        group.parent = getGroupByName(parentName)?.address ?: 0
        groups.add(group)
        MeshCore.getInstance().saveMesh()
        return group
    }

    /**
     * onProgress: each member that left the group; onDone: group deleted, or a member could not leave it
     */
    fun deleteGroup(name: String, onProgress: () -> Unit, onDone: (Boolean) -> Unit): Boolean {
        // Returns false and calls neither callback when no group has this name; true means the
        // removal has started, not finished.
        val group = getGroupByName(name) ?: return false
        removeMembers(group, MeshGroupHelper.getMemberList(group), onProgress, onDone)
        return true
    }

    private fun removeMembers(group: GroupInfo, members: List<NodeInfo>,
                              onProgress: () -> Unit, onDone: (Boolean) -> Unit) {
        if (members.isEmpty()) {
            MeshCore.getInstance().currentMeshInfo.groups.remove(group)
            MeshCore.getInstance().saveMesh()
            onDone(true)
            return
        }
        // On failure the group and the remaining members stay as they are, and onDone(false) ends
        // the run.
        MeshGroupMemberHelper.removeMember(group, members[0]) { type, _, _, _, _ ->
            if (type == MeshGroupMemberHelper.EventType.ON_SUCCESS) {
                onProgress()
                removeMembers(group, members.drop(1), onProgress, onDone)
            } else {
                onDone(false)
            }
        }
    }
}
