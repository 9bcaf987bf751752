/*
 * Sends on/off, lightness, CTL, HSL and key-refresh-phase messages to a node or group found by
 * name, and turns the status answers into callbacks. checkInit must run after MeshCore.init, as it
 * registers one eventListener for notification, reliable-completion, login and disconnect events.
 * At most one acknowledged message is outstanding: sendMessage records it as pending with the
 * nodes expected to answer, each matching status removes its node and reports it, and when the
 * reliable process completes the nodes still waiting are marked offline and reported as failures.
 * Every status from a known node also marks it online and goes, in app units, to the
 * OnStatusChangeListener.
 */
package com.evbenia.meshenginelib.manager

import com.evbenia.meshenginelib.Checker
import com.evbenia.meshenginelib.apihelper.MeshDeviceHelper
import com.evbenia.meshenginelib.apihelper.MeshGroupHelper
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.evbenia.meshenginelib.telinkbase.model.NodePhaseStatusChangedEvent
import com.telink.ble.mesh.core.message.MeshMessage
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.StatusMessage
import com.telink.ble.mesh.core.message.config.KeyRefreshPhaseGetMessage
import com.telink.ble.mesh.core.message.config.KeyRefreshPhaseStatusMessage
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage
import com.telink.ble.mesh.core.message.lighting.CtlGetMessage
import com.telink.ble.mesh.core.message.lighting.CtlSetMessage
import com.telink.ble.mesh.core.message.lighting.CtlStatusMessage
import com.telink.ble.mesh.core.message.lighting.HslGetMessage
import com.telink.ble.mesh.core.message.lighting.HslSetMessage
import com.telink.ble.mesh.core.message.lighting.HslStatusMessage
import com.telink.ble.mesh.core.message.lighting.LightnessGetMessage
import com.telink.ble.mesh.core.message.lighting.LightnessSetMessage
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.MeshEvent
import com.telink.ble.mesh.foundation.event.ReliableMessageProcessEvent
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent

// 设备/分组的控制: 开关, 亮度, 色温, 颜色; 一个分组的 get 命令每个成员应答一次
object MeshComponentManager {

    /**
     * Gets every status notification from a known node, whether or not it answers the pending
     * message; onProxyConnect is true on login and false on disconnect.
     */
    interface OnStatusChangeListener {
        fun onProxyConnect(isConnected: Boolean)
        fun onMeshSeqChanged(ivIndex: Int, sequenceNumber: Int)
        fun onMeshCrashed()
        fun onNodePhaseStatus(event: NodePhaseStatusChangedEvent)
        fun onReconnectReachThreshold()
        /**
         * Hue, saturation and lightness arrive already scaled by fromRaw.
         */
        fun onHSL(nodeInfo: NodeInfo, hue: Int, saturation: Int, lightness: Int, remainingTime: Int)
        fun onCTL(nodeInfo: NodeInfo, presentLightness: Int, presentTemp: Int, targetLightness: Int, targetTemp: Int, remainingTime: Int)
        fun onOnOff(nodeInfo: NodeInfo, status: Int)
        fun onLightness(nodeInfo: NodeInfo, presentLightness: Int, targetLightness: Int, remainingTime: Int)
    }

    // the acknowledged message waiting for its answers: the nodes that have not answered yet
    private class Pending(val message: MeshMessage, val waiting: MutableList<NodeInfo>,
                          val onStatus: (NodeInfo, StatusMessage) -> Unit, val onEnd: (List<NodeInfo>) -> Unit)

    /**
     * Null means no acknowledged message is outstanding and sendMessage accepts a new one.
     */
    private var pending: Pending? = null
    private var statusChangeListener: OnStatusChangeListener? = null

    private val eventListener = object : EventListener<String> {
        override fun performed(event: Event<String>) {
            when (event) {
                is StatusNotificationEvent -> onStatusNotification(event)
                is ReliableMessageProcessEvent -> {
                    // A completion event with nothing pending is ignored.
                    val finished = pending ?: return
                    // Cleared before onEnd runs, so onEnd may already send the next acknowledged
                    // message.
                    pending = null
                    // Nodes that never answered count as offline.
                    finished.waiting.forEach { it.online = false }
                    finished.onEnd(finished.waiting)
                }
                is MeshEvent -> statusChangeListener?.onProxyConnect(event.type == MeshEvent.EVENT_TYPE_LOGIN)
            }
        }
    }

    fun checkInit() {
        // Drops any leftover pending message so it cannot block new sends; registering again is
        // harmless because MeshCore ignores duplicate listeners.
        pending = null
        val core = MeshCore.getInstance()
        core.addEventListener(StatusNotificationEvent.EVENT_TYPE_NOTIFICATION_MESSAGE, eventListener)
        core.addEventListener(ReliableMessageProcessEvent.EVENT_TYPE_MSG_PROCESS_COMPLETE, eventListener)
        core.addEventListener(MeshEvent.EVENT_TYPE_LOGIN, eventListener)
        core.addEventListener(MeshEvent.EVENT_TYPE_DISCONNECTED, eventListener)
    }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener) {
        statusChangeListener = listener
    }

    fun release() {
        pending = null
        statusChangeListener = null
    }

    /**
     * 发送消息; 应答消息的每个应答由 onStatus 收到, 结束 (全部应答或超时) 时 onEnd 收到未应答的节点.
     * 同时只能有一条应答消息, 忙时返回 false.
     */
    internal fun sendMessage(message: MeshMessage, nodes: List<NodeInfo>,
                             onStatus: (NodeInfo, StatusMessage) -> Unit, onEnd: (List<NodeInfo>) -> Unit): Boolean {
        // A second acknowledged message is refused before it is sent; a message that is not
        // reliable gets no Pending, so neither callback ever runs for it.
        if (message.isReliable && pending != null) return false
        // If MeshService refuses the message, nothing is recorded and the caller sees false.
        if (!MeshService.getInstance().sendMeshMessage(message)) return false
        // A copy of the node list, so removing answered nodes leaves the caller's list untouched.
        if (message.isReliable) pending = Pending(message, nodes.toMutableList(), onStatus, onEnd)
        return true
    }

    private fun onStatusNotification(event: StatusNotificationEvent) {
        // A status from an address that matches no known device is dropped: no online flag, no
        // callbacks.
        val node = MeshDeviceHelper.getAllDevice().firstOrNull { it.meshAddress == event.src } ?: return
        node.online = true
        val status = event.statusMessage
        // the node's phase is known before the answer goes on to the sender, who may read it at once
        if (status is KeyRefreshPhaseStatusMessage) {
            node.netKeyPhase = status.phase
            // Persists the new phase, which only writes when a network is attached.
            MeshCore.getInstance().saveMesh()
        }
        pending?.let {
            // An answer counts only if its opcode is the expected response and its node is still
            // waiting; a second answer from the same node is not reported again because remove
            // then returns false.
            if (it.message.responseOpcode == event.opcode && it.waiting.remove(node)) it.onStatus(node, status)
        }
        val listener = statusChangeListener ?: return
        when (status) {
            is OnOffStatusMessage -> listener.onOnOff(node, status.presentOnOff)
            is LightnessStatusMessage -> listener.onLightness(node, toLightness(status.presentLightness), toLightness(status.targetLightness), status.remainingTime)
            is CtlStatusMessage -> listener.onCTL(node, toLightness(status.presentLightness), status.presentTemperature,
                    toLightness(status.targetLightness), status.targetTemperature, status.remainingTime)
            is HslStatusMessage -> listener.onHSL(node, toHue(status.hue), toSat(status.saturation), toLightness(status.lightness), status.remainingTime)
            is KeyRefreshPhaseStatusMessage -> {
                // The event's source is this manager.
                listener.onNodePhaseStatus(NodePhaseStatusChangedEvent(this, node, status.phase))
            }
        }
    }

    // the address a name stands for (a node or a group) and the nodes that should answer there
    private fun target(name: String): Pair<Int, List<NodeInfo>>? {
        // A device name wins over a group of the same name; a device expects one answer, a group
        // one from each member.
        MeshDeviceManager.getDeviceByName(name)?.let { return it.meshAddress to listOf(it) }
        val group = MeshGroupManager.getGroupByName(name) ?: return null
        return group.address to MeshGroupHelper.getMemberList(group)
    }

    private fun send(name: String, build: (address: Int, rspMax: Int) -> MeshMessage,
                     onStatus: (NodeInfo, StatusMessage) -> Unit, onMissing: (NodeInfo) -> Unit): Boolean {
        // An unknown name sends nothing and returns false.
        val (address, nodes) = target(name) ?: return false
        // rspMax is the number of expected answers; onEnd's leftovers are reported one node at a
        // time. For a group of 3 where 2 answer, onStatus runs twice and onMissing once.
        return sendMessage(build(address, nodes.size), nodes, onStatus) { missing -> missing.forEach(onMissing) }
    }

    // SIG values are 0..65535; with LDC values the engine speaks lightness 0..50, hue 0..360, saturation 0..100
    private fun toRaw(value: Int, max: Int) = if (Checker.IS_LDC_VALUE) (value * 0xFFFF + max / 2) / max else value
    /**
     * Both directions round to the nearest step by adding half the divisor. With max 50, toRaw(25)
     * is (25*65535+25)/50 = 32768, and fromRaw(32768) is (32768*50+32767)/65535 = 25, so the value
     * survives the round trip; without LDC values both pass the number through unchanged.
     */
    private fun fromRaw(raw: Int, max: Int) = if (Checker.IS_LDC_VALUE) (raw * max + 0xFFFF / 2) / 0xFFFF else raw
    /**
     * Lightness scale 0..50, hue 0..360 and saturation 0..100 in app units.
     */
    private fun toLightness(raw: Int) = fromRaw(raw, 50)
    private fun toHue(raw: Int) = fromRaw(raw, 360)
    private fun toSat(raw: Int) = fromRaw(raw, 100)

    /**
     * True only when the named device lists this SIG model id; an unknown name gives false.
     */
    fun supportSigModel(name: String, model: MeshSigModel): Boolean =
            MeshDeviceManager.getDeviceByName(name)?.models?.contains(model.modelId) == true

    /**
     * Any model id above 16 bits is taken as a vendor model.
     */
    fun supportVendorSpec(name: String): Boolean =
            MeshDeviceManager.getDeviceByName(name)?.models?.any { it > 0xFFFF } == true

    /**
     * A node that does not answer gets false with a state of 0.
     */
    fun getOnOff(name: String, cb: (Boolean, NodeInfo, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> OnOffGetMessage(address, rspMax) },
                    { node, status -> cb(true, node, (status as OnOffStatusMessage).presentOnOff) },
                    { node -> cb(false, node, 0) })

    /**
     * on is sent as 1 or 0; transition and delay are passed through unscaled.
     */
    fun setOnOff(name: String, on: Boolean, ack: Boolean, transition: Int, delay: Int, cb: (Boolean, NodeInfo, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> OnOffSetMessage(address, if (on) 1 else 0, ack, rspMax, transition, delay) },
                    { node, status -> cb(true, node, (status as OnOffStatusMessage).presentOnOff) },
                    { node -> cb(false, node, 0) })

    // cb: success, node, present, target, remaining time
    fun getBrightness(name: String, cb: (Boolean, NodeInfo, Int, Int, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> LightnessGetMessage(address, rspMax) },
                    { node, status -> (status as LightnessStatusMessage).let { cb(true, node, toLightness(it.presentLightness), toLightness(it.targetLightness), it.remainingTime) } },
                    { node -> cb(false, node, 0, 0, 0) })

    /**
     * Lightness 50 goes out as 65535; the answer's present and target values are scaled back to
     * 0..50.
     */
    fun setLightness(name: String, lightness: Int, ack: Boolean, transition: Int, delay: Int, cb: (Boolean, NodeInfo, Int, Int, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> LightnessSetMessage(address, toRaw(lightness, 50), ack, rspMax, transition, delay) },
                    { node, status -> (status as LightnessStatusMessage).let { cb(true, node, toLightness(it.presentLightness), toLightness(it.targetLightness), it.remainingTime) } },
                    { node -> cb(false, node, 0, 0, 0) })

    // cb: success, node, target temperature, present temperature, remaining time, present lightness, target lightness
    fun getCTL(name: String, cb: (Boolean, NodeInfo, Int, Int, Int, Int, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> CtlGetMessage(address, rspMax) },
                    { node, status ->
                        (status as CtlStatusMessage).let {
                            // The argument order differs from setCTL: target temperature comes
                            // first and lightness last.
                            cb(true, node, it.targetTemperature, it.presentTemperature, it.remainingTime, toLightness(it.presentLightness), toLightness(it.targetLightness))
                        }
                    },
                    { node -> cb(false, node, 0, 0, 0, 0, 0) })

    // cb: success, node, present lightness, target lightness, present temperature, target temperature, remaining time
    fun setCTL(name: String, lightness: Int, temp: Int, deltaUv: Int, ack: Boolean, transition: Int, delay: Int,
               cb: (Boolean, NodeInfo, Int, Int, Int, Int, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> CtlSetMessage(address, toRaw(lightness, 50), temp, deltaUv, ack, rspMax, transition, delay) },
                    { node, status ->
                        (status as CtlStatusMessage).let {
                            // Temperatures and remaining time pass through unscaled; only
                            // lightness is converted.
                            cb(true, node, toLightness(it.presentLightness), toLightness(it.targetLightness), it.presentTemperature, it.targetTemperature, it.remainingTime)
                        }
                    },
                    { node -> cb(false, node, 0, 0, 0, 0, 0) })

    // cb: success, node, hue, saturation, lightness, remaining time
    fun getHSL(name: String, cb: (Boolean, NodeInfo, Int, Int, Int, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> HslGetMessage(address, rspMax) },
                    { node, status -> (status as HslStatusMessage).let { cb(true, node, toHue(it.hue), toSat(it.saturation), toLightness(it.lightness), it.remainingTime) } },
                    { node -> cb(false, node, 0, 0, 0, 0) })

    /**
     * The message takes lightness, hue, saturation in that order, while the callback reports hue,
     * saturation, lightness; hue 180 goes out as (180*65535+180)/360 = 32768.
     */
    fun setHSL(name: String, hue: Int, sat: Int, lightness: Int, ack: Boolean, transition: Int, delay: Int,
               cb: (Boolean, NodeInfo, Int, Int, Int, Int) -> Unit): Boolean =
            send(name, { address, rspMax -> HslSetMessage(address, toRaw(lightness, 50), toRaw(hue, 360), toRaw(sat, 100), ack, rspMax, transition, delay) },
                    { node, status -> (status as HslStatusMessage).let { cb(true, node, toHue(it.hue), toSat(it.saturation), toLightness(it.lightness), it.remainingTime) } },
                    { node -> cb(false, node, 0, 0, 0, 0) })

    // cb: success, node, key refresh phase of the network key
    fun getNodePhase(name: String, cb: (Boolean, NodeInfo, Int) -> Unit): Boolean =
            send(name, { address, _ -> KeyRefreshPhaseGetMessage(address, 0) },
                    { node, status -> cb(true, node, (status as KeyRefreshPhaseStatusMessage).phase) },
                    { node -> cb(false, node, 0) })
}
