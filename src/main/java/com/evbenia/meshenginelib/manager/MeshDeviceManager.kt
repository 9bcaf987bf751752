/*
 * Finds provisioned devices by name and runs the joining of a scanned device as a chain of
 * callbacks. Provisioning gives the device the next free address. Binding reads its models and
 * adds it to the saved network. The device is then subscribed to the room group and to the
 * all-device group, one after the other. Each stage reports start, then success or failure,
 * through cb, and a failure ends the chain. A pause requested before provisioning finishes holds
 * back the bind step until resumeProvision.
 */
package com.evbenia.meshenginelib.manager

import com.evbenia.meshenginelib.apihelper.MeshDeviceHelper
import com.evbenia.meshenginelib.apihelper.MeshDeviceSearchHelper
import com.evbenia.meshenginelib.apihelper.MeshGroupMemberHelper
import com.evbenia.meshenginelib.apihelper.MeshProvisionHelper
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.MeshServiceHelper
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.telink.ble.mesh.core.ble.GattRequest
import com.telink.ble.mesh.foundation.MeshService

// 设备: 查找, 组网 (provision -> bind -> 加入房间和全部设备分组)
object MeshDeviceManager {

    enum class ProvisionState {
        PROVISION_START, PROVISION_SUCCESS, PROVISION_FAILED,
        BIND_START, BIND_SUCCESS, BIND_FAILED,
        ADD_GROUP_START, ADD_GROUP_SUCCESS, ADD_GROUP_FAILED, ADD_GROUP_TIMEOUT
    }

    /**
     * The name of the group that every new device also joins after its room group.
     */
    private const val ALL_DEVICE_GROUP = "SYLVANIA_ALL_DEVICE_GROUP"

    private var pauseRequired = false
    // binding step held back while the provisioning is paused
    private var pausedBinding: (() -> Unit)? = null

    fun release() {
        pauseRequired = false
        pausedBinding = null
    }

    /**
     * If names repeat, the first matching node is returned.
     */
    fun getDeviceByName(name: String): NodeInfo? = MeshDeviceHelper.getAllDevice().firstOrNull { it.name == name }

    fun existDeviceByName(name: String): Boolean = getDeviceByName(name) != null

    /**
     * Being online also needs a connected proxy; the node's own flag is not enough.
     */
    fun isDeviceOnline(name: String): Boolean = MeshServiceHelper.isConnected() && getDeviceByName(name)?.online == true

    fun provisionDeviceToGroup(roomName: String, uuid: String, deviceName: String, isLDCValue: Boolean,
                               cb: (ProvisionState, String?) -> Unit) {
        // Only devices seen by the current scan data can be provisioned; the uuid is the string
        // key set by MeshDeviceSearchHelper.
        val device = MeshDeviceSearchHelper.getFoundDevice(uuid)
        if (device == null) {
            cb(ProvisionState.PROVISION_FAILED, "device $uuid not found by scan")
            return
        }
        val meshInfo = MeshCore.getInstance().currentMeshInfo
        val node = NodeInfo()
        node.name = deviceName
        node.deviceUUID = device.first
        node.macAddress = device.second
        // The address is reserved only after provisioning succeeds, so a failed attempt leaves
        // provisionIndex unchanged and the next one reuses it.
        node.meshAddress = meshInfo.provisionIndex
        cb(ProvisionState.PROVISION_START, null)
        MeshProvisionHelper.provision(node) { provisioned, msg ->
            if (!provisioned) {
                cb(ProvisionState.PROVISION_FAILED, msg)
                return@provision
            }
            meshInfo.provisionIndex++
            cb(ProvisionState.PROVISION_SUCCESS, null)
            val binding = { bind(node, roomName, cb) }
            // While a pause is requested, the bind is parked instead of run; only the latest
            // parked bind is kept, and release discards it.
            if (pauseRequired) pausedBinding = binding else binding()
        }
    }

    private fun bind(node: NodeInfo, roomName: String, cb: (ProvisionState, String?) -> Unit) {
        cb(ProvisionState.BIND_START, null)
        MeshProvisionHelper.bind(node) { bound, msg ->
            if (!bound) {
                cb(ProvisionState.BIND_FAILED, msg)
                return@bind
            }
            val meshInfo = MeshCore.getInstance().currentMeshInfo
            // The node is added to the network and saved only after binding succeeds, so a node
            // that provisions but fails to bind is not recorded.
            meshInfo.nodes.add(node)
            MeshCore.getInstance().saveMesh()
            cb(ProvisionState.BIND_SUCCESS, null)
            cb(ProvisionState.ADD_GROUP_START, null)
            // distinct() avoids a second subscription when the room name equals the all-device
            // group name.
            addToGroups(node, listOf(roomName, ALL_DEVICE_GROUP).distinct(), cb)
        }
    }

    /**
     * Recurses over the remaining names: each success drops the first name and calls again, and an
     * empty list reports ADD_GROUP_SUCCESS. For example, [room, all] makes two subscriptions and
     * then reports success. A missing group, a failure or a timeout stops the remaining ones.
     */
    private fun addToGroups(node: NodeInfo, groupNames: List<String>, cb: (ProvisionState, String?) -> Unit) {
        if (groupNames.isEmpty()) {
            cb(ProvisionState.ADD_GROUP_SUCCESS, null)
            return
        }
        val group = MeshGroupManager.getGroupByName(groupNames[0])
        if (group == null) {
            cb(ProvisionState.ADD_GROUP_FAILED, "group ${groupNames[0]} not found")
            return
        }
        MeshGroupMemberHelper.addMember(group, node) { type, _, _, _, msg ->
            when (type) {
                MeshGroupMemberHelper.EventType.ON_SUCCESS -> addToGroups(node, groupNames.drop(1), cb)
                MeshGroupMemberHelper.EventType.ON_TIMEOUT -> cb(ProvisionState.ADD_GROUP_TIMEOUT, msg)
                MeshGroupMemberHelper.EventType.ON_FAILED -> cb(ProvisionState.ADD_GROUP_FAILED, msg)
            }
        }
    }

    // holds the provisioning after the device joined the network, before it is bound
    fun requirePauseProvision() {
        // The flag is checked only when provisioning reports success, so setting it afterwards
        // does not stop a bind that has already started.
        pauseRequired = true
    }

    fun resumeProvision() {
        pauseRequired = false
        // With no parked bind, this only clears the flag.
        val binding = pausedBinding ?: return
        pausedBinding = null
        binding()
    }

    // firmware version of the device being provisioned (or of the proxy node)
    fun readVersionCode(callback: GattRequest.Callback) {
        MeshService.getInstance().sendGattRequest(GattRequest(GattRequest.CHARACTERISTIC_FIRMWARE_VERSION, callback))
    }
}
