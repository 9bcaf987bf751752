/*
 * Converts between the current network's MeshInfo and the MeshStorage JSON model. import takes the
 * first net key, the first app key and the first provisioner, parses the hex addresses and keys,
 * and writes the resulting MeshInfo to a file. It then registers the network name and makes this
 * network the current one. export builds one provisioner, one net key, one app key, a single
 * element per node and the groups, then pretty-prints the result with Gson. Both directions write
 * addresses and model IDs as uppercase hex of at least four digits.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.MeshServiceHelper
import com.evbenia.meshenginelib.db.dao.MeshConfigFileDaoHelper
import com.evbenia.meshenginelib.telinkbase.model.GroupInfo
import com.evbenia.meshenginelib.telinkbase.model.MeshInfo
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.evbenia.meshenginelib.telinkbase.model.json.MeshStorage
import com.google.gson.GsonBuilder
import com.telink.ble.mesh.util.FileSystem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 网络的导出 (MeshStorage JSON) 和导入 (保存并打开)
object MeshConfigShareHelper {

    fun release() {}

    /**
     * 导入网络, 保存并设为当前网络; 同名网络已存在且 force 为 false 时失败
     */
    fun import(storage: MeshStorage, force: Boolean): Boolean {
        // The input is rejected before any file or store is touched if it has no name, if the name
        // already exists and force is false, or if it has no net key or app key.
        val name = storage.meshName ?: return false
        if (!force && MeshConfigFileDaoHelper.existMeshConfig(name)) return false
        val netKey = storage.netKeys.firstOrNull()?.key ?: return false
        val appKey = storage.appKeys.firstOrNull()?.key ?: return false
        val meshInfo = MeshInfo()
        meshInfo.name = name
        meshInfo.meshUUID = storage.meshUUID
        // A storage without provisioners gives an empty provisioner name.
        meshInfo.provisionerName = storage.provisioners.firstOrNull()?.provisionerName ?: ""
        meshInfo.networkKey = hexToBytes(netKey)
        meshInfo.appKey = hexToBytes(appKey)
        meshInfo.ivIndex = storage.ivIndex
        // localAddress keeps MeshInfo's default unless the first provisioner has a unicast range;
        // that range's low address is parsed as hex, so "0001" gives 1.
        storage.provisioners.firstOrNull()?.allocatedUnicastRange?.firstOrNull()?.let {
            meshInfo.localAddress = it.lowAddress.toInt(16)
        }
        storage.groups.forEach {
            meshInfo.groups.add(GroupInfo().apply {
                this.name = it.name
                address = it.address.toInt(16)
                // A missing parentAddress becomes 0.
                parent = it.parentAddress?.toInt(16) ?: 0
            })
        }
        storage.nodes.forEach { node ->
            meshInfo.nodes.add(NodeInfo().apply {
                this.name = node.name
                meshAddress = node.unicastAddress.toInt(16)
                deviceUUID = hexToBytes(node.UUID)
                deviceKey = node.deviceKey?.let { hexToBytes(it) }
                macAddress = node.macAddress
                bleName = node.productName
                // The models of all elements are merged into one flat list per node. IDs are
                // parsed through Long because an eight-digit ID above 7FFFFFFF would make
                // toInt(16) throw; going through Long wraps it to a negative Int instead.
                node.elements.flatMap { it.models }.forEach { model ->
                    models.add(model.modelId.toLong(16).toInt())
                    // Subscriptions are merged without duplicates, so a group address subscribed
                    // by two models appears only once in subList.
                    model.subscribe.map { it.toInt(16) }.filter { !subList.contains(it) }.forEach { subList.add(it) }
                }
            })
        }
        // The next address to hand out is one past the highest node address, or one past
        // localAddress when there are no nodes; nodes at 0x0002 and 0x0005 give 6.
        meshInfo.provisionIndex = (meshInfo.nodes.maxOfOrNull { it.meshAddress } ?: meshInfo.localAddress) + 1
        val path = MeshConfigFileDaoHelper.getMeshConfigFilePath(name)
        // The file is written first; the name is registered and the network attached only if the
        // write succeeds.
        if (!FileSystem.writeAsObject(MeshCore.getInstance().context, path, meshInfo)) return false
        MeshConfigFileDaoHelper.addMeshConfig(name)
        MeshServiceHelper.updateMesh(meshInfo)
        return true
    }

    /**
     * 当前网络的 JSON, 没有打开网络时为 null
     */
    fun export(): String? {
        val core = MeshCore.getInstance()
        // Without an attached network there is nothing to export.
        if (!core.isAttachMesh) return null
        val meshInfo = core.currentMeshInfo
        val storage = MeshStorage()
        storage.meshUUID = meshInfo.meshUUID
        storage.meshName = meshInfo.name
        // ISO 8601 local time with a UTC offset; the US locale keeps the digits ASCII.
        storage.timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())
        storage.ivIndex = meshInfo.ivIndex
        storage.provisioners.add(MeshStorage.Provisioner().apply {
            provisionerName = meshInfo.provisionerName
            UUID = meshInfo.meshUUID
            allocatedUnicastRange.add(MeshStorage.AddressRange().apply {
                lowAddress = hex(meshInfo.localAddress)
                // The provisioner is exported as owning every unicast address from localAddress up
                // to 7FFF.
                highAddress = hex(0x7FFF)
            })
        })
        storage.netKeys.add(MeshStorage.NetworkKey().apply {
            name = "Default Net Key"
            index = 0
            key = bytesToHex(meshInfo.networkKey)
        })
        storage.appKeys.add(MeshStorage.ApplicationKey().apply {
            name = "Default App Key"
            index = 0
            boundNetKey = 0
            key = bytesToHex(meshInfo.appKey)
        })
        meshInfo.nodes.forEach { node ->
            storage.nodes.add(MeshStorage.Node().apply {
                UUID = bytesToHex(node.deviceUUID)
                name = node.name
                unicastAddress = hex(node.meshAddress)
                deviceKey = node.deviceKey?.let { bytesToHex(it) }
                macAddress = node.macAddress
                productName = node.bleName
                // All models go into one element, and each model carries the node's whole subList
                // and binds app key index 0. Because import flattens elements again, a round trip
                // keeps the models and subscriptions but not the per-element layout.
                elements.add(MeshStorage.Element().apply {
                    node.models.forEach { modelId ->
                        models.add(MeshStorage.Model().apply {
                            this.modelId = hex(modelId)
                            subscribe.addAll(node.subList.map { hex(it) })
                            bind.add(0)
                        })
                    }
                })
            })
        }
        meshInfo.groups.forEach { group ->
            storage.groups.add(MeshStorage.Group().apply {
                name = group.name
                address = hex(group.address)
                // A parent of 0 is exported as "0000", which import reads back as 0.
                parentAddress = hex(group.parent)
            })
        }
        return GsonBuilder().setPrettyPrinting().create().toJson(storage)
    }

    /**
     * Zero-padded to at least four uppercase digits: 5 gives "0005" and 0x1FFFF gives "1FFFF".
     */
    private fun hex(value: Int) = String.format("%04X", value)

    /**
     * Formatter treats a negative Byte as unsigned, so -1 prints as "FF" and each byte gives
     * exactly two characters.
     */
    private fun bytesToHex(bytes: ByteArray) = bytes.joinToString("") { String.format("%02X", it) }

    /**
     * Reads two characters per byte, so a trailing odd character is dropped ("0A1" gives one byte,
     * 0x0A); non-hex text throws NumberFormatException.
     */
    private fun hexToBytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
