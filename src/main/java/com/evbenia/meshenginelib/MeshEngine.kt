/*
 * Provides a single shared engine that fronts the BLE mesh stack for an app. `init` builds the
 * engine, which starts logging, the database, `MeshCore`, the mesh service and the component
 * manager; `getInstance` returns it, and `destroyController` tears it all down. Each public
 * command runs a `Checker` chain of preconditions, reports a failed check through `handlerError`
 * and otherwise runs its body in `run`, returning a status and message at once. Every result goes
 * two ways: the caller's optional `onCompletion` runs at once on the calling thread, and one task
 * per registered observer is posted to a `Handler`. The `isTracing` flag is shared state: setter
 * checks read it, and result maps echo it.
 */
package com.evbenia.meshenginelib

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.evbenia.meshenginelib.MeshCommand.ALL_NETWORKS
import com.evbenia.meshenginelib.MeshCommand.BRIGHTNESS
import com.evbenia.meshenginelib.MeshCommand.BRIGHTNESS_GET
import com.evbenia.meshenginelib.MeshCommand.CLOSE_NETWORK
import com.evbenia.meshenginelib.MeshCommand.CONNECT_NETWORK
import com.evbenia.meshenginelib.MeshCommand.CREATE_GROUP
import com.evbenia.meshenginelib.MeshCommand.CREATE_NETWORK
import com.evbenia.meshenginelib.MeshCommand.CTL
import com.evbenia.meshenginelib.MeshCommand.CTL_GET
import com.evbenia.meshenginelib.MeshCommand.CURRENT_NETWORK
import com.evbenia.meshenginelib.MeshCommand.DELETE_GROUP
import com.evbenia.meshenginelib.MeshCommand.DELETE_NETWORK
import com.evbenia.meshenginelib.MeshCommand.DISCONNECT_NETWORK
import com.evbenia.meshenginelib.MeshCommand.EXPORT_NETWORK
import com.evbenia.meshenginelib.MeshCommand.GET_GROUP_DEVICE
import com.evbenia.meshenginelib.MeshCommand.HSL
import com.evbenia.meshenginelib.MeshCommand.HSL_GET
import com.evbenia.meshenginelib.MeshCommand.IMPORT_NETWORK
import com.evbenia.meshenginelib.MeshCommand.MOVE_GROUP
import com.evbenia.meshenginelib.MeshCommand.ON_OFF
import com.evbenia.meshenginelib.MeshCommand.ON_OFF_GET
import com.evbenia.meshenginelib.MeshCommand.OPEN_NETWORK
import com.evbenia.meshenginelib.MeshCommand.PROVISION_DEVICE
import com.evbenia.meshenginelib.MeshCommand.RENAME_COM
import com.evbenia.meshenginelib.MeshCommand.RESET_DEVICE
import com.evbenia.meshenginelib.MeshCommand.START_SCAN
import com.evbenia.meshenginelib.MeshCommand.STOP_SCAN
import com.evbenia.meshenginelib.MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED
import com.evbenia.meshenginelib.MeshState.CONNECTING
import com.evbenia.meshenginelib.MeshState.ENGINE_ERR_NETWORK_DB
import com.evbenia.meshenginelib.MeshState.ENGINE_ERR_NOT_FOUND
import com.evbenia.meshenginelib.MeshState.ENGINE_SUCCESS
import com.evbenia.meshenginelib.apihelper.MeshConfigShareHelper
import com.evbenia.meshenginelib.apihelper.MeshDeviceHelper
import com.evbenia.meshenginelib.apihelper.MeshDeviceSearchHelper
import com.evbenia.meshenginelib.apihelper.MeshGroupHelper
import com.evbenia.meshenginelib.apihelper.MeshGroupMemberHelper
import com.evbenia.meshenginelib.apihelper.MeshKickOutHelper
import com.evbenia.meshenginelib.apihelper.MeshProvisionHelper
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.MeshServiceHelper
import com.evbenia.meshenginelib.db.dao.DaoSessionHelper
import com.evbenia.meshenginelib.db.dao.MeshConfigFileDaoHelper
import com.evbenia.meshenginelib.log.LogHelper
import com.evbenia.meshenginelib.log.impl.ConsoleLogger
import com.evbenia.meshenginelib.manager.MeshComponentManager
import com.evbenia.meshenginelib.manager.MeshDeviceManager
import com.evbenia.meshenginelib.manager.MeshGroupManager
import com.evbenia.meshenginelib.telinkbase.model.MeshInfo
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.evbenia.meshenginelib.telinkbase.model.NodePhaseStatusChangedEvent
import com.evbenia.meshenginelib.telinkbase.model.json.MeshStorage
import com.google.gson.GsonBuilder
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.util.FileSystem
import java.io.File
import java.util.UUID

/**
 * The constructor is private, so the only way to build an engine is through the companion's
 * `init`, which also stores it for `getInstance`.
 */
class MeshEngine private constructor(context: Context, meshEngineConfig: MeshEngineConfig) {

    companion object {

        /**
         * Holds the engine built by the last `init` call. It stays null until then, which is what
         * makes `getInstance` throw.
         */
        private var meshEngineImpl: MeshEngine? = null
        internal val TAG = MeshEngine::class.java.simpleName

        /**
         * Each call constructs a new engine and replaces the stored reference, so all of the
         * base-library start-up in the `init` block runs again. Call it once, before any
         * `getInstance`.
         */
        fun init(context: Context, meshEngineConfig: MeshEngineConfig) {
            meshEngineImpl = MeshEngine(context, meshEngineConfig)
        }

        /**
         * Returns the engine stored by `init`, or throws `RuntimeException` if `init` has not run
         * yet. It does not build an engine on demand.
         */
        @Throws(RuntimeException::class)
        fun getInstance(): MeshEngine {
            return meshEngineImpl ?: throw RuntimeException("You must initialize the MeshEngine before you can use it")
        }
        /**
         * These are the integer codes that `boolToValue` hands to `onCompletion` callbacks.
         * Success is 0 and failure is 1, which is the reverse of a boolean-to-int mapping.
         */
        const val CMD_SUCCESS_CODE = 0
        const val CMD_FAILED_CODE = 1
    }

    var mProvisionName: String = "Provisioner_"
    var mNetworkName: String = "Network_"
    var isReadyForCloud: Boolean = true
    /**
     * This is set from the constructor argument in `init` and cleared to null by
     * `destroyController`. The `init` block dereferences it with `!!`, which is valid only before
     * teardown.
     */
    internal var config: MeshEngineConfig?
    internal fun onCmdStatusResult(onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null, cmd: MeshCommand, status: MeshState) {
        onCompletion?.invoke(cmd, status.value)
        dispatchCmdStatusChangeHandler(cmd, mapOf("status" to status.value))
    }

    /**
     * The content is delivered to the callback and to observers under the key "content". Failing
     * commands pass an empty string here, so observers receive "" on error.
     */
    private fun onContentResult(onCompletion: ((cmd: MeshCommand, content: String) -> Unit)? = null, cmd: MeshCommand, content: String) {
        onCompletion?.invoke(cmd, content)
        dispatchCmdStatusChangeHandler(cmd, mapOf("content" to content))
    }

    /**
     * The list goes to the callback and to observers under the key "list". Error paths pass an
     * empty list.
     */
    private fun onListResult(onCompletion: ((cmd: MeshCommand, list: List<String>) -> Unit)? = null, cmd: MeshCommand, list: List<String>) {
        onCompletion?.invoke(cmd, list)
        dispatchCmdStatusChangeHandler(cmd, mapOf("list" to list))
    }

    /**
     * A scan hit fans out three ways: the callback, then the scan-specific observer handler (name
     * and UUID), then the generic command handler with a two-entry map.
     */
    internal fun onScanResult(onCompletion: ((cmd: MeshCommand, name: String, uuid: UUID) -> Unit)? = null, cmd: MeshCommand, name: String, uuid: UUID) {
        onCompletion?.invoke(cmd, name, uuid)
        dispatchScanStatusChangeHandler(name, uuid)
        dispatchCmdStatusChangeHandler(cmd, mapOf("name" to name, "uuid" to uuid))
    }

    /**
     * The provision state is sent both to provision observers as a bare int and to command
     * observers under "status". Network observers are not notified.
     */
    internal fun onProvisionResult(onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)?, cmd: MeshCommand, status: MeshProvisionState) {
        onCompletion?.invoke(cmd, status.value)
        dispatchProvisionStatusChangeHandler(status.value)
        dispatchCmdStatusChangeHandler(cmd, mapOf("status" to status.value))
    }

    /**
     * Network observers receive the command's `str` as the state label, together with the numeric
     * state. For example, `CONNECT_NETWORK` reports `CONNECTING`, and the label comes from
     * `CONNECT_NETWORK.str`.
     */
    private fun onNetworkChangeResult(onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)?, cmd: MeshCommand, status: MeshState) {
        onCompletion?.invoke(cmd, status.value)
        dispatchNetworkStatusChangeHandler(cmd.str, status.value)
        dispatchCmdStatusChangeHandler(cmd, mapOf("status" to status.value))
    }

    /**
     * The callback receives `success` as 0 or 1 through `boolToValue`, while observers receive the
     * raw Boolean. The map also snapshots `isTracing` at the moment the result is reported.
     */
    internal fun onOnOffResult(onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, status: Int) -> Unit)? = null, cmd: MeshCommand, success: Boolean, componentName: String, status: Int) {
        onCompletion?.invoke(cmd, boolToValue(success), componentName, status)
        dispatchCmdStatusChangeHandler(cmd, mapOf(
                "success" to success,
                "componentName" to componentName,
                "status" to status,
                "isTracing" to isTracing))
    }

    /**
     * The callback argument order is target, then present, then remaining time. Observers receive
     * the same values keyed by name, so they do not depend on position.
     */
    internal fun onLightnessResult(onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, targetLight: Int, presentLight: Int, remainingTime: Int) -> Unit)? = null, cmd: MeshCommand, success: Boolean, componentName: String, targetLight: Int, presentLight: Int, remainingTime: Int) {
        onCompletion?.invoke(cmd, boolToValue(success), componentName, targetLight, presentLight, remainingTime)
        dispatchCmdStatusChangeHandler(cmd, mapOf(
                "success" to success,
                "componentName" to componentName,
                "targetLightness" to targetLight,
                "presentLightness" to presentLight,
                "remainingTime" to remainingTime,
                "isTracing" to isTracing))
    }

    /**
     * The callback order here is present light, present temperature, target light, target
     * temperature, remaining time. That differs from the lightness callback, where target comes
     * first, so check the order when wiring a handler.
     */
    internal fun onCtlResult(onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, presentLight: Int, presentTemp: Int, targetLight: Int, targetTemp: Int, remainingTime: Int) -> Unit)? = null, cmd: MeshCommand, success: Boolean, componentName: String, presentLight: Int, presentTemp: Int, targetLight: Int, targetTemp: Int, remainingTime: Int) {
        onCompletion?.invoke(cmd, boolToValue(success), componentName, presentLight, presentTemp, targetLight, targetTemp, remainingTime)
        dispatchCmdStatusChangeHandler(cmd, mapOf(
                "success" to success,
                "componentName" to componentName,
                "targetLightness" to targetLight,
                "presentLightness" to presentLight,
                "targetTemperature" to targetTemp,
                "presentTemperature" to presentTemp,
                "remainingTime" to remainingTime,
                "isTracing" to isTracing))
    }

    /**
     * The `light` value appears in the observer map under "lightness", while hue and saturation
     * keep the keys "hue" and "sat".
     */
    internal fun onHslResult(onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, hue: Int, sat: Int, light: Int) -> Unit)? = null, cmd: MeshCommand, success: Boolean, componentName: String, hue: Int, sat: Int, light: Int) {
        onCompletion?.invoke(cmd, boolToValue(success), componentName, hue, sat, light)
        dispatchCmdStatusChangeHandler(cmd, mapOf(
                "success" to success,
                "componentName" to componentName,
                "hue" to hue,
                "sat" to sat,
                "lightness" to light,
                "isTracing" to isTracing))
    }

    /**
     * This maps true to `CMD_SUCCESS_CODE` (0) and false to `CMD_FAILED_CODE` (1) for the
     * `onCompletion` success argument.
     */
    private fun boolToValue(b: Boolean) = if (b) CMD_SUCCESS_CODE else CMD_FAILED_CODE

    /**
     * These are the registered observers, in registration order. Every dispatch method walks this
     * list and posts one task per entry, so events are delivered in this order.
     */
    private val changeEventHandlerPairList = mutableListOf<EngineChangeHandlerPair>()

    /**
     * 监听以上变化响应的回调
     */
    fun observeEngineChanged(targetObject: LifecycleOwner, cmdStateChangedHandler: ((cmd: String, result: Pair<MeshCommand, Any?>) -> Unit)? = null,
                             networkChangedHandler: ((networkState: String, status: Int) -> Unit)? = null,
                             provisionChangedHandler: ((provisionState: String, status: Int) -> Unit)? = null,
                             scanChangedHandler: ((type: String, uuid: UUID) -> Unit)? = null) {
        // There is no duplicate check. Registering the same owner twice adds two pairs, and each
        // pair receives every event.
        val pair = EngineChangeHandlerPair(targetObject, cmdStateChangedHandler, networkChangedHandler, provisionChangedHandler, scanChangedHandler)
        changeEventHandlerPairList.add(pair)
    }

    /**
     * The lookup uses `find`, which takes the first pair whose owner is equal. Each call therefore
     * removes at most one registration for that owner. An owner with no registration is ignored.
     */
    fun removeObserver(targetObject: LifecycleOwner) {
        val removePair = changeEventHandlerPairList.find { it.targetObject == targetObject }
        if (removePair != null) {
            changeEventHandlerPairList.remove(removePair)
        }
    }

    /**
     * Delivery is asynchronous. Each pair gets its own closure posted to `eHandler`, so handlers
     * run later on the handler's thread, after any direct `onCompletion` has already returned.
     * When the list is empty, for example after `destroyController`, nothing is posted.
     */
    fun dispatchCmdStatusChangeHandler(resultCommand: MeshCommand, result: Map<String, Any>) {
        changeEventHandlerPairList.forEach {
            eHandler!!.post(MeshEngineDispatchCmdStatusChangeHandlerClosure(it, resultCommand, result))
        }
    }

    // handler to dispatch event
    private var eHandler: Handler? = null

    /**
     * This posts one network-state closure per observer. It is reached from
     * `onNetworkChangeResult` and from the proxy-connect listener installed in `init`.
     */
    private fun dispatchNetworkStatusChangeHandler(opcode: String, status: Int) {
        changeEventHandlerPairList.forEach { pair ->
            eHandler!!.post(MeshEngineDispatchNetworkStatusChangeHandlerClosure(pair, opcode, status))
        }
    }

    /**
     * This posts one provision-state closure per observer. It is reached only through
     * `onProvisionResult`.
     */
    private fun dispatchProvisionStatusChangeHandler(status: Int) {
        changeEventHandlerPairList.forEach { pair ->
            eHandler!!.post(MeshEngineDispatchProvisionStatusChangeHandlerClosure(pair, status))
        }
    }

    /**
     * This posts one scan closure per observer with the device name and UUID. It is reached only
     * through `onScanResult`.
     */
    private fun dispatchScanStatusChangeHandler(name: String, uuid: UUID) {
        changeEventHandlerPairList.forEach { pair ->
            eHandler!!.post(MeshEngineDispatchScanStatusChangeHandlerClosure(pair, name, uuid))
        }
    }


    /**
     * This is shared state. `startTracking` and `stopTracking` set it, the setter chains pass it
     * to `checkFilter`, and every light and on/off result map copies it under "isTracing".
     */
    internal var isTracing = false
    internal val isTracingAck = true

    /**
     * The start-up order is config, then logging, then the `Checker` flag, then the dispatch
     * handler, then the database, the mesh core, the service and the component manager. The
     * dispatch handler must exist before the listener below can post any event.
     */
    init {
        config = meshEngineConfig
        if (config!!.isLogEnable) {
            LogHelper.addILogger(ConsoleLogger())
            LogHelper.level = config!!.logLevel
        }
        // The config's `isLDCValue` setting is copied into a static on `Checker`, so it affects
        // every check made by every engine instance.
        Checker.IS_LDC_VALUE = config!!.isLDCValue
        // base lib init
        eHandler = Handler()
        DaoSessionHelper.init(context)
        MeshCore.init(context)
        MeshServiceHelper.start(context)
        MeshComponentManager.checkInit()
        // Of all the listener callbacks, only proxy connection changes reach observers. Every
        // other callback body is empty.
        MeshComponentManager.setOnStatusChangeListener(object : MeshComponentManager.OnStatusChangeListener {
            // A proxy connect is reported as `CONNECT_NETWORK` with `CONNECT_SUCCESS`. A drop is
            // reported as `DISCONNECT_NETWORK` with `CONNECT_ERROR`. This is how the real outcome
            // of `connectNetwork` arrives after its immediate `CONNECTING` report.
            override fun onProxyConnect(isConnected: Boolean) {
                if (isConnected) {
                    dispatchNetworkStatusChangeHandler(MeshCommand.CONNECT_NETWORK.str, MeshState.CONNECT_SUCCESS.value)
                } else {
                    dispatchNetworkStatusChangeHandler(MeshCommand.DISCONNECT_NETWORK.str, MeshState.CONNECT_ERROR.value)
                }
            }

            override fun onMeshSeqChanged(ivIndex: Int, sequenceNumber: Int) {
            }

            override fun onMeshCrashed() {
            }

            override fun onNodePhaseStatus(event: NodePhaseStatusChangedEvent) {
            }

            override fun onReconnectReachThreshold() {
            }

            override fun onHSL(nodeInfo: NodeInfo, hue: Int, saturation: Int, lightness: Int, remainingTime: Int) {
            }

            override fun onCTL(nodeInfo: NodeInfo, presentLightness: Int, presentTemp: Int, targetLightness: Int, targetTemp: Int, remainingTime: Int) {
            }

            override fun onOnOff(nodeInfo: NodeInfo, status: Int) {
            }

            override fun onLightness(nodeInfo: NodeInfo, presentLightness: Int, targetLightness: Int, remainingTime: Int) {
            }

        })
        Log.i(TAG, "MeshEngine init")
    }

    /**
     * Teardown clears the observers and pending posts first, so no queued event runs afterwards.
     * It then releases managers and helpers before destroying the service, the core and the
     * database, the reverse of the order `init` used to build them.
     */
    fun destroyController() {
        LogHelper.i(TAG, "destroyController")
        config = null
        // The observers are cleared before the handler is nulled. Any later dispatch then iterates
        // an empty list and never dereferences the null handler.
        changeEventHandlerPairList.clear()
        // Passing null removes every pending callback and message on this handler, which drops
        // observer events that were already posted but had not yet run.
        if (eHandler != null) eHandler!!.removeCallbacksAndMessages(null)
        eHandler = null
        // base destroy
        MeshDeviceManager.release()
        MeshGroupManager.release()
        MeshComponentManager.release()
        MeshConfigShareHelper.release()
        MeshKickOutHelper.release()
        MeshProvisionHelper.release()
        MeshDeviceSearchHelper.release()
        MeshDeviceHelper.release()
        MeshGroupMemberHelper.release()
        MeshGroupHelper.release()
        MeshServiceHelper.destroy()
        MeshCore.destroy()
        DaoSessionHelper.destroy()
        LogHelper.release()
    }

    /**
     * This is read live from `MeshServiceHelper` on each access and is not cached.
     */
    val isNetworkConnected: Boolean get() = MeshServiceHelper.isConnected()

    /**
     * The network name is validated before anything is created. A failure is reported to both the
     * callback and network observers with the check's state. On success, the new mesh is created
     * under the given network and provisioner names and `ENGINE_SUCCESS` is reported.
     */
    fun createNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(CREATE_NETWORK)
                .checkValidNetworkName(networkName, provisionName)
                .handlerError { cmd, pair -> onNetworkChangeResult(onCompletion, cmd, pair.first) }
                .unKnownExceptionState(ENGINE_ERR_NETWORK_DB)
                .run {
                    MeshCore.getInstance().createNewMesh(networkName, provisionName)
                    onNetworkChangeResult(onCompletion, it, ENGINE_SUCCESS)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * Deletion requires the network to exist. The `MeshCore` handling depends on whether the
     * target is the mesh currently loaded, but the stored config record is removed in both cases
     * and success is then reported.
     */
    fun deleteNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(DELETE_NETWORK)
                .checkExistNetwork(networkName, provisionName)
                .handlerError { cmd, pair -> onNetworkChangeResult(onCompletion, cmd, pair.first) }
                .unKnownExceptionState(ENGINE_ERR_NETWORK_DB)
                .run {
                    LogHelper.i(TAG, "delete $provisionName - $networkName")

                    // When the network being deleted is the loaded one, the service is idled
                    // before `removeMesh` so the mesh is no longer in use when it is dropped. The
                    // idle step runs only when the service is available.
                    if (Checker.isMeshAvailable() && MeshCore.getInstance().currentMeshInfo.name == networkName) {
                        if (Checker.isServiceAvailable()) {
                            MeshService.getInstance().idle(true)
                        }
                        MeshCore.getInstance().removeMesh()
                        LogHelper.i(TAG, "remove current mesh: $networkName")
                    } else {
                        // For a network that is not loaded, this branch builds the config file's
                        // path under the app's files directory and logs whether the file exists.
                        // It does not touch the file itself.
                        val filePath = MeshConfigFileDaoHelper.getMeshConfigFilePath(networkName)
                        val configFile = File(MeshCore.getInstance().context!!.filesDir, filePath)
                        LogHelper.i(TAG, "remove mesh data: ${configFile.absolutePath}, check exist: ${configFile.exists()}")
                    }

                    // The stored config entry is removed by name for both branches. The follow-up
                    // log shows whether it still exists.
                    MeshConfigFileDaoHelper.removeMeshConfigByName(networkName)
                    LogHelper.i(TAG, "check meshConfigFile exist: ${MeshConfigFileDaoHelper.existMeshConfig(networkName)}")

                    onNetworkChangeResult(onCompletion, it, ENGINE_SUCCESS)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * Opening loads the network's saved object from its config file path and hands it to the
     * service. Nothing is opened unless the network exists.
     */
    fun openNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(OPEN_NETWORK)
                .checkExistNetwork(networkName, provisionName)
                .handlerError { cmd, pair -> onNetworkChangeResult(onCompletion, cmd, pair.first) }
                .unKnownExceptionState(ENGINE_ERR_NETWORK_DB)
                .run {

                    val filePath = MeshConfigFileDaoHelper.getMeshConfigFilePath(networkName)
                    // `readAsObject` yields null when nothing could be read. That case is reported
                    // as `ENGINE_ERR_NETWORK_DB` with the message "read config file failed", not
                    // as success.
                    val meshInfo = FileSystem.readAsObject(MeshCore.getInstance().context, filePath)
                    if (meshInfo == null) {
                        LogHelper.i(TAG, "cannot read MeshInfo from $filePath")
                        onNetworkChangeResult(onCompletion, it, ENGINE_ERR_NETWORK_DB)
                        Pair(ENGINE_ERR_NETWORK_DB, "read config file failed")
                    } else {
                        LogHelper.i(TAG, "read MeshInfo from $filePath")

                        // The loaded object is cast to `MeshInfo` and becomes the service's active
                        // mesh.
                        MeshServiceHelper.updateMesh(meshInfo as MeshInfo)
                        onNetworkChangeResult(onCompletion, it, ENGINE_SUCCESS)
                        Pair(ENGINE_SUCCESS, "successfully")
                    }
                }
    }

    /**
     * There is no `onCompletion` parameter, so the result reaches only observers and the returned
     * pair. The service is idled before the current mesh is closed.
     */
    fun closeNetwork(): Pair<Int, String> {
        return Checker(CLOSE_NETWORK)
                .checkMeshAndServiceAttach()
                .handlerError { cmd, pair -> onNetworkChangeResult(null, cmd, pair.first) }
                .run {
                    MeshService.getInstance().idle(true)
                    MeshCore.getInstance().closeCurrentMesh()
                    onNetworkChangeResult(null, it, ENGINE_SUCCESS)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * This returns success as soon as auto-connect starts, and reports `CONNECTING` rather than
     * success. The actual outcome reaches network observers later through the proxy-connect
     * listener set up in `init`.
     */
    fun connectNetwork(onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(CONNECT_NETWORK)
                .checkMeshAndServiceAttach()
                .handlerError { cmd, pair -> onNetworkChangeResult(onCompletion, cmd, pair.first) }
                .run {
                    MeshServiceHelper.autoConnect()
                    onNetworkChangeResult(onCompletion, it, CONNECTING)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * The callback is required. On a failed check it receives an empty string, so the returned
     * pair is the way to tell an error from an empty name.
     */
    fun currentNetwork(onCompletion: (cmd: MeshCommand, currentNetwork: String) -> Unit): Pair<Int, String> {
        return Checker(CURRENT_NETWORK)
                .checkMeshAndServiceAttach()
                .handlerError { cmd, _ -> onContentResult(onCompletion, cmd, "") }
                .run {
                    val currentNetwork = MeshCore.getInstance().currentMeshInfo.name
                    onContentResult(onCompletion, it, currentNetwork)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * There is no mesh or service precondition, so this works before any network is open. The
     * names are the keys of the stored config map, and a failure delivers an empty list.
     */
    fun getAllNetworks(onCompletion: (cmd: MeshCommand, networkList: List<String>) -> Unit): Pair<Int, String> {
        return Checker(ALL_NETWORKS)
                .handlerError { cmd, _ -> onListResult(onCompletion, cmd, listOf()) }
                .run {
                    val allNetworkList = MeshConfigFileDaoHelper.getAllMeshConfig().map { entry -> entry.key }
                    onListResult(onCompletion, it, allNetworkList)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * Only the service is idled. The mesh stays loaded, so a later `connectNetwork` can reconnect
     * without reopening it.
     */
    fun disconnectNetwork(onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(DISCONNECT_NETWORK)
                .checkMeshAndServiceAttach()
                .handlerError { cmd, pair -> onNetworkChangeResult(onCompletion, cmd, pair.first) }
                .run {
                    MeshService.getInstance().idle(true)
                    onNetworkChangeResult(onCompletion, it, ENGINE_SUCCESS)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * Results go through `onCmdStatusResult`, not `onNetworkChangeResult`, so network observers
     * are not told about an import. The import runs with no mesh precondition.
     */
    fun importNetworkFile(content: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(IMPORT_NETWORK)
                .handlerError { cmd, pair -> onCmdStatusResult(onCompletion, cmd, pair.first) }
                .unKnownExceptionState(ENGINE_ERR_NETWORK_DB)
                .run {
                    // Any active connection is idled before the new network data is parsed and
                    // imported.
                    if (Checker.isServiceAvailable()) {
                        MeshService.getInstance().idle(true)
                        LogHelper.w(TAG, "disconnect current network")
                    }
                    // The JSON content is parsed into a `MeshStorage` with Gson. Pretty printing
                    // affects only Gson output, not how this input is read.
                    val meshStorage = GsonBuilder().setPrettyPrinting().create().fromJson(content, MeshStorage::class.java)
                    // A true result from the import is reported as success. False is reported as
                    // `ENGINE_ERR_NETWORK_DB` with the message "failed".
                    if (MeshConfigShareHelper.import(meshStorage, true)) {
                        onCmdStatusResult(onCompletion, it, ENGINE_SUCCESS)
                        Pair(ENGINE_SUCCESS, "successfully")
                    } else {
                        onCmdStatusResult(onCompletion, it, ENGINE_ERR_NETWORK_DB)
                        Pair(ENGINE_ERR_NETWORK_DB, "failed")
                    }
                }
    }

    /**
     * Export requires a loaded mesh and a running service. The callback always receives a string,
     * which is the exported data or "" on any failure.
     */
    fun exportNetworkFile(onCompletion: (cmd: MeshCommand, content: String) -> Unit): Pair<Int, String> {
        return Checker(EXPORT_NETWORK)
                .checkMeshAndServiceAttach()
                .handlerError { cmd, _ -> onContentResult(onCompletion, cmd, "") }
                .unKnownExceptionState(ENGINE_ERR_NETWORK_DB)
                .run {
                    val importData = MeshConfigShareHelper.export()
                    // A null export is reported to the callback and observers as empty content,
                    // while the returned pair carries `ENGINE_ERR_NETWORK_DB`.
                    if (importData == null) {
                        onContentResult(onCompletion, it, "")
                        Pair(ENGINE_ERR_NETWORK_DB, "failed")
                    } else {
                        onContentResult(onCompletion, it, importData)
                        Pair(ENGINE_SUCCESS, "successfully")
                    }
                }
    }

    /**
     * Starting the scan and delivering each hit are handled by the closure passed to `run`, which
     * receives this engine and the callback. The error handler is a separate closure object.
     */
    fun startScanMeshDevice(onCompletion: ((cmd: MeshCommand, name: String, uuid: UUID) -> Unit)? = null): Pair<Int, String> {
        return Checker(START_SCAN).checkMeshAndServiceAttach()
                .handlerError(MeshEngineStartScanMeshDeviceClosure)
                .run(MeshEngineStartScanMeshDeviceClosure2(this, onCompletion))
    }

    /**
     * Stopping has no callback parameter, so the result reaches observers and the returned pair
     * only.
     */
    fun stopScanMeshDevice(): Pair<Int, String> {
        return Checker(STOP_SCAN).checkMeshAndServiceAttach()
                .handlerError { cmd, pair -> onCmdStatusResult(null, cmd, pair.first) }
                .run {
                    MeshDeviceSearchHelper.stop()
                    onCmdStatusResult(null, it, ENGINE_SUCCESS)
                    Pair(ENGINE_SUCCESS, "successfully")
                }
    }

    /**
     * An unavailable mesh or service gives an empty list, the same as a mesh with no groups. This
     * is a direct read and notifies no one.
     */
    fun getAllGroups(): List<String> {
        if (!Checker.isMeshAndServiceAvailable()) {
            return listOf()
        }
        return MeshGroupHelper.getAllGroup().map { it.name }
    }

    /**
     * Unlike most getters, this always calls `onListResult` with `GET_GROUP_DEVICE`, even when the
     * mesh is unavailable or the group is unknown. In those cases both the callback and the return
     * value are an empty list.
     */
    fun getGroupComponent(groupName: String, onCompletion: ((cmd: MeshCommand, devices: List<String>) -> Unit)? = null): List<String> {
        val componentList: List<String> = if (!Checker.isMeshAndServiceAvailable()) {
            listOf()
        } else {
            val group = MeshGroupManager.getGroupByName(groupName)
            if (group == null) {
                listOf()
            } else {
                MeshGroupHelper.getMemberList(group).map { it.name }
            }
        }
        onListResult(onCompletion, GET_GROUP_DEVICE, componentList)
        return componentList
    }

    /**
     * The new name must pass `checkValidDeviceOrGroupName` and the mesh must be loaded. The group
     * is then created under the parent chosen below.
     */
    fun createGroup(groupName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(CREATE_GROUP)
                .checkMeshAndServiceAttach()
                .checkValidDeviceOrGroupName(groupName)
                .handlerError { cmd, pair -> onCmdStatusResult(onCompletion, cmd, pair.first) }
                .run {
                    // every group except the all-devices group is created under the all-devices group
                    val parentGroupName = if (groupName == "SYLVANIA_ALL_DEVICE_GROUP") "" else "SYLVANIA_ALL_DEVICE_GROUP"
                    // The all-devices group has to be created first. For example, creating
                    // "Kitchen" before it exists reports `ENGINE_ERR_NOT_FOUND` and creates
                    // nothing. Creating the all-devices group itself passes an empty parent and
                    // skips this check.
                    if (parentGroupName.isNotEmpty() && !Checker.isGroupNameExist(parentGroupName)) {
                        onCmdStatusResult(onCompletion, it, ENGINE_ERR_NOT_FOUND)
                        Pair(ENGINE_ERR_NOT_FOUND, "parent group $parentGroupName not found")
                    } else {
                        MeshGroupManager.createGroup(groupName, parentGroupName)
                        onCmdStatusResult(onCompletion, it, ENGINE_SUCCESS)
                        Pair(ENGINE_SUCCESS, "successfully")
                    }
                }
    }

    /**
     * The group must already exist. Deletion and result reporting are handled by the closure given
     * to `run`.
     */
    fun deleteGroup(groupName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(DELETE_GROUP)
                .checkMeshAndServiceAttach()
                .checkExistGroup(groupName)
                .handlerError { cmd, pair -> onCmdStatusResult(onCompletion, cmd, pair.first) }
                .run(MeshEngineDeleteGroupClosure2(this, groupName, onCompletion))
    }

    /**
     * The chain checks the component, then the source group, then the target group. The closure
     * given to `run` receives all three names and performs the move.
     */
    fun moveComponentToGroup(componentName: String,
                             from: String,
                             to: String,
                             onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(MOVE_GROUP)
                .checkMeshAndServiceAttach()
                .checkExistDevice(componentName)
                .checkExistGroup(from)
                .checkExistGroup(to)
                .handlerError { cmd, pair -> onCmdStatusResult(onCompletion, cmd, pair.first) }
                .run(MeshEngineMoveComponentToGroupClosure2(this, componentName, from, to, onCompletion))
    }

    /**
     * The device must exist in the loaded mesh. The reset is handled by the closure given to
     * `run`.
     */
    fun resetDevice(deviceName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(RESET_DEVICE)
                .checkMeshAndServiceAttach()
                .checkExistDevice(deviceName)
                .handlerError { cmd, pair -> onCmdStatusResult(onCompletion, cmd, pair.first) }
                .run(MeshEngineResetDeviceClosure2(this, deviceName, onCompletion))
    }

    /**
     * The room must be an existing group and the device name must be valid. Any failed check is
     * reported as `ENGINE_PROVISION_STATUS_FAILED` through `onProvisionResult`, so provision
     * observers hear about rejected requests too.
     */
    fun provisionDevice(roomName: String, uuid: UUID, deviceName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(PROVISION_DEVICE)
                .checkMeshAndServiceAttach()
                .checkExistGroup(roomName)
                .checkValidDeviceOrGroupName(deviceName)
                .handlerError { cmd, _ -> onProvisionResult(onCompletion, cmd, ENGINE_PROVISION_STATUS_FAILED) }
                .run(MeshEngineProvisionDeviceClosure2(this, roomName, uuid, deviceName, onCompletion))
    }

    /**
     * This returns an empty list when the mesh or service is unavailable, and otherwise the names
     * of every device the helper returns.
     */
    fun getAllDevices(): List<String> {
        if (!Checker.isMeshAndServiceAvailable()) {
            return listOf()
        }
        return MeshDeviceHelper.getAllDevice().map { it.name }
    }

    /**
     * Each candidate type is kept only if the component supports the matching model. For example,
     * a component supporting only the on/off server and lightness server models yields
     * [`DEVICE_TYPE_GENERIC_ON_OFF_SERVER`, `DEVICE_TYPE_LIGHT_DIMMABLE`]. An unavailable mesh or
     * service gives an empty list.
     */
    fun getComponentType(componentName: String): List<Int> {
        if (!Checker.isMeshAndServiceAvailable()) {
            return listOf()
        }
        // The order of this list sets the order of the returned types, because `filter` keeps the
        // survivors in place.
        val typeList = listOf(
                DEVICE_TYPE_GENERIC_ON_OFF_CLIENT,
                DEVICE_TYPE_GENERIC_LEVEL_CLIENT,
                DEVICE_TYPE_GENERIC_ON_OFF_SERVER,

                DEVICE_TYPE_GENERIC_LEVEL_SERVER,
                DEVICE_TYPE_LIGHT_DIMMABLE,
                DEVICE_TYPE_POWER_OUTLET,

                DEVICE_TYPE_LIGHT_HSL,
                DEVICE_TYPE_LIGHT_CTL,
                DEVICE_TYPE_LIGHT_XYL,

                DEVICE_TYPE_VENDOR_SPECIFIC)
        // Each type constant maps to one SIG model check. The vendor-specific type uses a separate
        // vendor check instead of a model ID.
        return typeList.filter {
            when (it) {
                DEVICE_TYPE_GENERIC_ON_OFF_CLIENT -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_G_ONOFF_C)
                DEVICE_TYPE_GENERIC_LEVEL_CLIENT -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_G_LEVEL_C)
                DEVICE_TYPE_GENERIC_ON_OFF_SERVER -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_G_ONOFF_S)
                DEVICE_TYPE_GENERIC_LEVEL_SERVER -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_G_LEVEL_S)
                DEVICE_TYPE_LIGHT_DIMMABLE -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_LIGHTNESS_S)
                DEVICE_TYPE_POWER_OUTLET -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_G_POWER_LEVEL_SETUP_S)
                DEVICE_TYPE_LIGHT_HSL -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_LIGHT_HSL_S)
                DEVICE_TYPE_LIGHT_CTL -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_LIGHT_CTL_S)
                DEVICE_TYPE_LIGHT_XYL -> MeshComponentManager.supportSigModel(componentName, MeshSigModel.SIG_MD_LIGHT_XYL_S)
                DEVICE_TYPE_VENDOR_SPECIFIC -> MeshComponentManager.supportVendorSpec(componentName)
                else -> false
            }
        }
    }

    /**
     * This also needs a live connection through `checkServiceConnect`, and `oldName` must name a
     * device or group. The new name is validated like a new group or device name.
     */
    fun renameCom(oldName: String, newName: String, onCompletion: ((cmd: MeshCommand, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(RENAME_COM)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(oldName)
                .checkValidDeviceOrGroupName(newName)
                .handlerError { cmd, pair -> onCmdStatusResult(onCompletion, cmd, pair.first) }
                .run {
                    // Devices are checked before groups, so if a device and a group share
                    // `oldName`, the device is the one renamed. The `!!` relies on the existence
                    // check earlier in the chain.
                    if (MeshDeviceManager.existDeviceByName(oldName)) {
                        val device = MeshDeviceManager.getDeviceByName(oldName)!!
                        device.name = newName
                        // The rename changes the in-memory object, and `saveMesh` then persists
                        // the whole mesh. Without it the new name would not be stored.
                        MeshCore.getInstance().saveMesh()
                        onCmdStatusResult(onCompletion, it, ENGINE_SUCCESS)
                        Pair(ENGINE_SUCCESS, " device successfully")
                    } else {
                        val group = MeshGroupManager.getGroupByName(oldName)!!
                        group.name = newName
                        MeshCore.getInstance().saveMesh()
                        onCmdStatusResult(onCompletion, it, ENGINE_SUCCESS)
                        Pair(ENGINE_SUCCESS, "Group successfully")
                    }
                }
    }

    /**
     * Setters add `checkFilter(isTracing)`, which getters do not. A failed check reports success
     * as false with status 0 for the requested name.
     */
    fun setOnOff(deviceName: String, state: Boolean, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(ON_OFF)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(deviceName)
                .checkFilter(isTracing)
                .handlerError { cmd, _ -> onOnOffResult(onCompletion, cmd, false, deviceName, 0) }
                .run(MeshEngineSetOnOffClosure2(this, deviceName, state, onCompletion))
    }

    /**
     * This needs a live connection and an existing device or group. The query and its reply are
     * handled by the closure given to `run`.
     */
    fun getOnOff(deviceName: String, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, status: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(ON_OFF_GET)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(deviceName)
                .handlerError { cmd, _ -> onOnOffResult(onCompletion, cmd, false, deviceName, 0) }
                .run(MeshEngineGetOnOffClosure2(this, deviceName, onCompletion))
    }

    /**
     * The lightness is range-checked by `checkLightnessValue` after the tracing filter. A failed
     * check reports zero for target, present and remaining time.
     */
    fun setBrightness(componentName: String, lightness: Int, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, targetLight: Int, presentLight: Int, remainingTime: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(BRIGHTNESS)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(componentName)
                .checkFilter(isTracing)
                .checkLightnessValue(lightness)
                .handlerError { cmd, _ -> onLightnessResult(onCompletion, cmd, false, componentName, 0, 0, 0) }
                .run(MeshEngineSetBrightnessClosure2(this, componentName, lightness, onCompletion))
    }

    /**
     * A failed check reports success as false with all lightness values 0. Otherwise the closure
     * sends the query.
     */
    fun getBrightness(componentName: String, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, targetLight: Int, presentLight: Int, remainingTime: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(BRIGHTNESS_GET)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(componentName)
                .handlerError { cmd, _ -> onLightnessResult(onCompletion, cmd, false, componentName, 0, 0, 0) }
                .run(MeshEngineGetBrightnessClosure2(this, componentName, onCompletion))
    }

    /**
     * `checkCTLValue` receives temperature before lightness, the reverse of this method's
     * parameter order. A failed check reports all five numeric fields as 0.
     */
    fun setCTL(componentName: String, lightness: Int, temp: Int, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, presentLight: Int, presentTemp: Int, targetLight: Int, targetTemp: Int, remainingTime: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(CTL)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(componentName)
                .checkFilter(isTracing)
                .checkCTLValue(temp, lightness)
                .handlerError { cmd, _ -> onCtlResult(onCompletion, cmd, false, componentName, 0, 0, 0, 0, 0) }
                .run(MeshEngineSetCTLClosure2(this, componentName, lightness, temp, onCompletion))
    }

    /**
     * This needs a live connection and an existing device or group. The failure report matches
     * `setCTL`, with zeros in every field.
     */
    fun getCTL(componentName: String, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, presentLight: Int, presentTemp: Int, targetLight: Int, targetTemp: Int, remainingTime: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(CTL_GET)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(componentName)
                .handlerError { cmd, _ -> onCtlResult(onCompletion, cmd, false, componentName, 0, 0, 0, 0, 0) }
                .run(MeshEngineGetCTLClosure2(this, componentName, onCompletion))
    }

    /**
     * On a failed check, this reports the requested hue, saturation and lightness rather than
     * zeros, unlike `getHSL` and the other setters.
     */
    fun setHSL(componentName: String, color: Int, sat: Int, lightness: Int, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, hue: Int, sat: Int, light: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(HSL)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(componentName)
                .checkFilter(isTracing)
                .checkHSLValue(color, sat, lightness)
                .handlerError { cmd, _ -> onHslResult(onCompletion, cmd, false, componentName, color, sat, lightness) }
                .run(MeshEngineSetHSLClosure2(this, componentName, color, sat, lightness, onCompletion))
    }

    /**
     * A failed check reports hue, saturation and lightness as 0. Otherwise the closure sends the
     * query.
     */
    fun getHSL(componentName: String, onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, hue: Int, sat: Int, light: Int) -> Unit)? = null): Pair<Int, String> {
        return Checker(HSL_GET)
                .checkMeshAndServiceAttach()
                .checkServiceConnect()
                .checkExistDeviceOrGroup(componentName)
                .handlerError { cmd, _ -> onHslResult(onCompletion, cmd, false, componentName, 0, 0, 0) }
                .run(MeshEngineGetHSLClosure2(this, componentName, onCompletion))
    }

    /**
     * This flips the shared flag and tells observers under `START_TRACKING`. It skips the
     * `Checker` chain, so it succeeds even with no mesh loaded, and it returns the raw int value.
     */
    fun startTracking(): Pair<Int, String> {
        isTracing = true
        dispatchCmdStatusChangeHandler(MeshCommand.START_TRACKING, mapOf("isTracing" to isTracing))
        return Pair(ENGINE_SUCCESS.value, "startTracking successfully")
    }

    /**
     * This clears the flag that setter chains pass to `checkFilter`, and notifies observers under
     * `STOP_TRACKING`.
     */
    fun stopTracking(): Pair<Int, String> {
        isTracing = false
        dispatchCmdStatusChangeHandler(MeshCommand.STOP_TRACKING, mapOf("isTracing" to isTracing))
        return Pair(ENGINE_SUCCESS.value, "stopTracking successfully")
    }

    /**
     * This reads the same group list as `getAllGroups` but without the mesh and service
     * availability check.
     */
    fun getAllGroupsIncludeMaster(): List<String> {
        return MeshGroupHelper.getAllGroup().map { it.name }
    }

    /**
     * This is false when the mesh or service is unavailable or the name is unknown. Otherwise it
     * compares the device's mesh address with the node the service is directly connected to.
     */
    fun isProxyDevice(name: String): Boolean {
        return if (Checker.isMeshAvailable() && Checker.isServiceAvailable() && Checker.isDeviceNameExist(name)) {
            val device = MeshDeviceManager.getDeviceByName(name)!!
            device.meshAddress == MeshService.getInstance().directConnectedNodeAddress
        } else {
            false
        }
    }

}
