/*
 * Adapts the mesh engine library to the app's MeshEngine contract. Each call is passed to the
 * library instance, and each library callback is wrapped so that its command is renamed into the
 * app's MeshCommand and the remaining values go on in order. The library must be set up through
 * init before getInstance is used. Observers get command results reduced by resultValue to one
 * value, and they get scan results together with the Bluetooth device that was found.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.evbenia.meshenginelib.MeshEngineConfig
import com.evbenia.meshenginelib.apihelper.MeshDeviceSearchHelper
import com.evbenia.meshenginelib.log.LogHelper
import com.evbenia.meshenginelib.manager.MeshComponentManager
import com.renbevia.smartplus.utils.llog
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import com.evbenia.meshenginelib.MeshCommand as TLMeshCommand
import com.evbenia.meshenginelib.MeshEngine as TLEngine

/**
 * The Telink engine: the app's MeshEngine over the mesh engine library (com.evbenia.meshenginelib),
 * which runs the Telink SDK. Commands, results and observers are handed on; the library's result
 * maps are turned into the values CypressEngine reports.
 */
class TLMeshEngine private constructor() : MeshEngine() {

    companion object {
        /**
         * Built lazily, so the single instance exists only after the first getInstance call.
         */
        private val engineInstance: TLMeshEngine by lazy { TLMeshEngine() }
        private var appContext: Context? = null

        // sets the library up once per application
        fun init(context: Context, config: MeshEngineConfig) {
            // A repeated call with the same application context is ignored. A different
            // application context would set the library up again.
            if (appContext === context.applicationContext) return
            appContext = context.applicationContext
            // The library is set up before any code reads its instance through the engine getter.
            TLEngine.init(context, config)
            // The logger is added only on the pass that actually sets the library up, so repeated
            // calls do not stack loggers.
            LogHelper.addILogger(llog())
        }

        fun getInstance(): TLMeshEngine = engineInstance
    }

    /**
     * The library's instance is fetched again on each access instead of being kept in a field.
     */
    private val engine: TLEngine get() = TLEngine.getInstance()

    /**
     * Commands are matched by constant name. A library command with no same-named app constant
     * makes valueOf throw IllegalArgumentException.
     */
    private val TLMeshCommand.app: MeshCommand get() = MeshCommand.valueOf(name)

    /**
     * Reads the library's live state on each access, which is what the periodic reconnect checks.
     */
    override val isNetworkConnected: Boolean
        get() = engine.isNetworkConnected

    /**
     * The library's immediate (code, message) pair is returned unchanged. With a null
     * onCompletion, the library still gets a callback, and that callback does nothing.
     */
    override fun createNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.createNetwork(provisionName, networkName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    override fun openNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.openNetwork(provisionName, networkName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    override fun deleteNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.deleteNetwork(provisionName, networkName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    /**
     * Takes no callback, so the returned pair is the whole result.
     */
    override fun closeNetwork(): Pair<Int, String> = engine.closeNetwork()

    override fun connectNetwork(onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.connectNetwork { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    /**
     * The callback here is required, because the network name arrives only through it.
     */
    override fun currentNetwork(onCompletion: (cmd: MeshCommand, result: String) -> Unit): Pair<Int, String> =
            engine.currentNetwork { cmd, name -> onCompletion(cmd.app, name) }

    override fun getAllNetworks(onCompletion: (cmd: MeshCommand, result: List<String>) -> Unit): Pair<Int, String> =
            engine.getAllNetworks { cmd, names -> onCompletion(cmd.app, names) }

    override fun disconnectNetwork(onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.disconnectNetwork { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    /**
     * Each hit has its UUID resolved to a BluetoothDevice. That device is null when the search
     * helper holds no match or the phone has no Bluetooth adapter.
     */
    override fun startScanMeshDevice(onCompletion: ((cmd: MeshCommand, device: BluetoothDevice?, deviceName: String, uuid: UUID) -> Unit)?): Pair<Int, String> =
            engine.startScanMeshDevice { cmd, name, uuid -> onCompletion?.invoke(cmd.app, scannedDevice(uuid), name, uuid) }

    // the advertiser behind a scan result
    private fun scannedDevice(uuid: UUID): BluetoothDevice? =
            MeshDeviceSearchHelper.getFoundDevice(uuid.toString())?.let { BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(it.second) }

    // reconnects the network after the scan unless told not to
    override fun stopScanMeshDevice(needToAutoConnect: Boolean?): Pair<Int, String> {
        // The scan is stopped before any reconnect, so the connection attempt does not run
        // alongside the scan.
        val result = engine.stopScanMeshDevice()
        // A null or false flag skips the reconnect. The reconnect passes no callback, and its own
        // result is dropped.
        if (needToAutoConnect == true) connectNetwork()
        // The caller gets the stop result, not the reconnect result.
        return result
    }

    override fun importNetworkFile(content: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.importNetworkFile(content) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    override fun exportNetworkFile(onCompletion: (cmd: MeshCommand, result: String) -> Unit): Pair<Int, String> =
            engine.exportNetworkFile { cmd, json -> onCompletion(cmd.app, json) }

    override fun resetDevice(devieName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.resetDevice(devieName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    // a device already in the network is not provisioned again
    override fun provisionDevice(roomName: String, uuid: UUID, deviceName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> {
        // This stays null unless the checker runs the block, and that tells which pair to return.
        var started: Pair<Int, String>? = null
        // A UUID that is already known goes to handlerError, which reports the failed provision
        // status to onCompletion.
        val checked = Checker(MeshCommand.PROVISION_DEVICE)
                .checkExistUUID(uuid.toString())
                .handlerError { cmd, _ -> onCompletion?.invoke(cmd, MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED.value) }
                .run {
                    // When the check passes, the returned pair comes from the real provisioning
                    // call.
                    started = forceProvisionDevice(roomName, uuid, deviceName, onCompletion)
                    Pair(MeshState.ENGINE_SUCCESS, "checked")
                }
        // Either the provisioning result or the checker's own pair is returned.
        return started ?: checked
    }

    /**
     * Skips the existence check, so it also provisions a UUID the network already knows.
     */
    override fun forceProvisionDevice(roomName: String, uuid: UUID, deviceName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.provisionDevice(roomName, uuid, deviceName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    // the rooms: every group but the master group
    override val allGroups: List<String>
        get() = engine.getAllGroups() - "SYLVANIA_ALL_DEVICE_GROUP"

    override val allGroupsIncludeMaster: List<String>
        get() = engine.getAllGroupsIncludeMaster()

    override val allDevices: List<String>
        get() = engine.getAllDevices()

    override fun getComponentType(componentName: String): List<Int> = engine.getComponentType(componentName)

    /**
     * The devices come back both as the return value and through the optional callback.
     */
    override fun getGroupComponent(groupName: String, onCompletion: ((cmd: MeshCommand?, listDevice: List<String>) -> Unit)?): List<String> =
            engine.getGroupComponent(groupName) { cmd, devices -> onCompletion?.invoke(cmd.app, devices) }

    override fun createGroup(groupName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.createGroup(groupName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    override fun deleteGroup(groupName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.deleteGroup(groupName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    override fun moveComponentToGroup(componentName: String, from: String, to: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.moveComponentToGroup(componentName, from, to) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    override fun renameCom(oldName: String, newName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)?): Pair<Int, String> =
            engine.renameCom(oldName, newName) { cmd, status -> onCompletion?.invoke(cmd.app, status) }

    /**
     * The library's four callback values go on in the same order, with only the command renamed.
     */
    override fun setOnOff(deviceName: String, state: Boolean, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int) -> Unit)?): Pair<Int, String> =
            engine.setOnOff(deviceName, state) { cmd, ok, name, onOff -> onCompletion?.invoke(cmd.app, ok, name, onOff) }

    override fun getOnOff(deviceName: String, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int) -> Unit)?): Pair<Int, String> =
            engine.getOnOff(deviceName) { cmd, ok, name, onOff -> onCompletion?.invoke(cmd.app, ok, name, onOff) }

    /**
     * The library's target, present and remaining values land in the onOff, level and blockId
     * parameters, in that order.
     */
    override fun setBrightness(componentName: String, level: Int, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int, level: Int, blockId: Int) -> Unit)?): Pair<Int, String> =
            engine.setBrightness(componentName, level) { cmd, ok, name, target, present, remaining -> onCompletion?.invoke(cmd.app, ok, name, target, present, remaining) }

    override fun getBrightness(componentName: String, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int, level: Int, blockId: Int) -> Unit)?): Pair<Int, String> =
            engine.getBrightness(componentName) { cmd, ok, name, target, present, remaining -> onCompletion?.invoke(cmd.app, ok, name, target, present, remaining) }

    /**
     * All eight callback values keep their positions, so the library's order must match the
     * parameter names used here.
     */
    override fun setCTL(componentName: String, lightness: Int, temp: Int, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, lightness: Int, temperature: Int, blockTypeLightness: Int, blockTypeTemperature: Int, remainingTime: Int) -> Unit)?): Pair<Int, String> =
            engine.setCTL(componentName, lightness, temp) { cmd, ok, name, pl, pt, tl, tt, remaining -> onCompletion?.invoke(cmd.app, ok, name, pl, pt, tl, tt, remaining) }

    override fun getCTL(componentName: String, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, lightness: Int, temperature: Int, blockTypeLightness: Int, blockTypeTemperature: Int, remainingTime: Int) -> Unit)?): Pair<Int, String> =
            engine.getCTL(componentName) { cmd, ok, name, pl, pt, tl, tt, remaining -> onCompletion?.invoke(cmd.app, ok, name, pl, pt, tl, tt, remaining) }

    /**
     * Hue, saturation and lightness from the library fill colorPercent, colorDegree and saturation
     * by position.
     */
    override fun setHSL(componentName: String, color: Int, sat: Int, lightness: Int, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, colorPercent: Int, colorDegree: Int, saturation: Int) -> Unit)?): Pair<Int, String> =
            engine.setHSL(componentName, color, sat, lightness) { cmd, ok, name, hue, s, l -> onCompletion?.invoke(cmd.app, ok, name, hue, s, l) }

    override fun getHSL(componentName: String, onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, colorPercent: Int, colorDegree: Int, saturation: Int) -> Unit)?): Pair<Int, String> =
            engine.getHSL(componentName) { cmd, ok, name, hue, s, l -> onCompletion?.invoke(cmd.app, ok, name, hue, s, l) }

    /**
     * Tracking start and stop return the library's pairs as they are.
     */
    override fun startTracking(): Pair<Int, String> = engine.startTracking()

    override fun stopTracking(): Pair<Int, String> = engine.stopTracking()

    override fun destroyController() = engine.destroyController()

    // key refresh phase the node reports, null without an answer within the timeout
    override suspend fun getNodePhase(nodeName: String, timeoutSeconds: Int): Int? = withTimeoutOrNull(timeoutSeconds * 1000L) {
        // The isActive guard drops an answer that arrives after the timeout has cancelled the
        // wait.
        suspendCancellableCoroutine { continuation ->
            val sent = MeshComponentManager.getNodePhase(nodeName) { ok, _, phase ->
                if (continuation.isActive) continuation.resume(if (ok) phase else null)
            }
            // When the library refuses to send the request, the wait ends at once with null
            // instead of running until the timeout.
            if (!sent) continuation.resume(null)
        }
    }

    // the answer updates the node's netKeyPhase
    override fun sendPhaseGetToNode(nodeName: String) {
        // Sends the request and ignores the reply handed to this callback.
        MeshComponentManager.getNodePhase(nodeName) { _, _, _ -> }
    }

    override fun observeEngineChanged(
        targetObject: LifecycleOwner,
        cmdStateChangedHandler: ((context: String, value: Pair<MeshCommand, Any?>) -> Unit)?,
        networkChangedHandler: ((context: String, value: Int) -> Unit)?,
        provisionChangedHandler: ((context: String, value: Int) -> Unit)?,
        scanChangedHandler: ((device: BluetoothDevice?, name: String, uuid: UUID) -> Unit)?
    ) {
        // Null handlers stay null for the library. The network and provision handlers are passed
        // on unwrapped, because their values are already plain ints.
        engine.observeEngineChanged(targetObject,
                cmdStateChangedHandler?.let { handler -> { opcode, result -> handler(opcode, Pair(result.first.app, resultValue(result.first, result.second))) } },
                networkChangedHandler, provisionChangedHandler,
                scanChangedHandler?.let { handler -> { name, uuid -> handler(scannedDevice(uuid), name, uuid) } })
    }

    // the value CypressEngine reports for a command: the status, or the state the node reports
    private fun resultValue(cmd: TLMeshCommand, result: Any?): Any? {
        // A result that is not a map is reported as it came.
        val map = result as? Map<*, *> ?: return result
        return when (cmd) {
            // Brightness reports the present lightness. For example, {presentLightness=40} gives
            // 40.
            TLMeshCommand.BRIGHTNESS, TLMeshCommand.BRIGHTNESS_GET -> map["presentLightness"]
            TLMeshCommand.CTL, TLMeshCommand.CTL_GET -> map["presentTemperature"]
            // Colour results report only the hue.
            TLMeshCommand.HSL, TLMeshCommand.HSL_GET -> map["hue"]
            else -> map["status"] ?: map["content"] ?: map["list"] ?: map
        }
    }

    /**
     * Unregisters the owner's handlers from the library's observer list.
     */
    override fun removeObserver(targetObject: LifecycleOwner) = engine.removeObserver(targetObject)
}
