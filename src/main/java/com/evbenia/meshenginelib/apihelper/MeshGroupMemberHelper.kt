/*
 * Adds or removes one node's subscription to a group address by sending a subscription-set message
 * through the component manager. The reply handler stores the status message. The completion then
 * reports one of three outcomes: a timeout if nothing was stored, a failure for a non-zero status,
 * or success, which first updates the node's subList and saves the network. If the send is
 * refused, failure is reported at once.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.manager.MeshComponentManager
import com.evbenia.meshenginelib.telinkbase.model.GroupInfo
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage

// 节点订阅/取消订阅分组地址
object MeshGroupMemberHelper {

    enum class EventType { ON_SUCCESS, ON_FAILED, ON_TIMEOUT }

    fun release() {}

    fun addMember(group: GroupInfo, node: NodeInfo, cb: (type: EventType, address: Int, groupAdr: Int, node: NodeInfo, msg: String?) -> Unit) =
            setSubscription(ModelSubscriptionSetMessage.MODE_ADD, group, node, cb)

    fun removeMember(group: GroupInfo, node: NodeInfo, cb: (type: EventType, address: Int, groupAdr: Int, node: NodeInfo, msg: String?) -> Unit) =
            setSubscription(ModelSubscriptionSetMessage.MODE_DELETE, group, node, cb)

    private fun setSubscription(mode: Int, group: GroupInfo, node: NodeInfo,
                                cb: (EventType, Int, Int, NodeInfo, String?) -> Unit) {
        // The subscription is set only for the generic on/off server model; the node's meshAddress
        // fills both address positions.
        val message = ModelSubscriptionSetMessage(node.meshAddress, mode, node.meshAddress, group.address, MeshSigModel.SIG_MD_G_ONOFF_S.modelId)
        var status: ModelSubscriptionStatusMessage? = null
        val sent = MeshComponentManager.sendMessage(message, listOf(node), { _, s -> status = s as ModelSubscriptionStatusMessage }) {
            val answer = status
            when {
                answer == null -> cb(EventType.ON_TIMEOUT, node.meshAddress, group.address, node, "no answer")
                answer.status != 0 -> cb(EventType.ON_FAILED, node.meshAddress, group.address, node, "status ${answer.status}")
                else -> {
                    if (mode == ModelSubscriptionSetMessage.MODE_ADD) {
                        // A repeated add leaves a single entry, and removing an address that is
                        // not in the list changes nothing.
                        if (!node.subList.contains(group.address)) node.subList.add(group.address)
                    } else {
                        node.subList.remove(group.address)
                    }
                    MeshCore.getInstance().saveMesh()
                    cb(EventType.ON_SUCCESS, node.meshAddress, group.address, node, null)
                }
            }
        }
        // The completion never runs in this case, so this is the only report.
        if (!sent) cb(EventType.ON_FAILED, node.meshAddress, group.address, node, "not connected or busy")
    }
}
