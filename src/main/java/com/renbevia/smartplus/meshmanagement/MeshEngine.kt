/*
 * Holds mesh network health and reconnect-threshold flags, mirrors them into StateFlows with a
 * coroutine that polls every 3 seconds, checks whether MeshService is running, and declares the
 * full set of mesh operations as open members with inert defaults. Subclasses write the protected
 * backing fields through the open setters; the init loop copies those fields into private
 * MutableStateFlows, which callers read through the observe methods. Mesh connection state goes to
 * a separate flow that subclasses write directly. In this base class every operation returns
 * Pair(-1, "") or an empty value and never invokes its callback.
 */
package com.renbevia.smartplus.meshmanagement

import android.app.ActivityManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.cypress.le.mesh.meshframework.MeshService
import com.renbevia.smartplus.SmartPlusApplication
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class MeshEngine {
    // region networkHealthy
    // use to check if should network crashed dialog before
    var hasNetworkCrashedDialogShownBefore = false

    // use to check if should network reconnect threshold dialog before
    var hasReconnectThresholdDialogShownBefore = false

    // define current network state
    enum class NetworkInfoHealthy { NORMAL, NODE_PHASE_ISSUE, CRASHED }

    // default network state is normal
    protected var mCurrentNetworkHealthy = NetworkInfoHealthy.NORMAL
    /**
     * The setter writes only the backing field, so flow observers see a change at the next polling
     * tick, up to 3 seconds later. An override that stores the value elsewhere never reaches the
     * flow, because the loop reads mCurrentNetworkHealthy and not this property.
     */
    open var networkHealthy: NetworkInfoHealthy
        get() = mCurrentNetworkHealthy
        set(value) {
            mCurrentNetworkHealthy = value
        }

    protected var mReconnectReachThresHold = false
    /**
     * Same flow-sync behaviour as networkHealthy: the loop reads mReconnectReachThresHold, so an
     * override must still write that field.
     */
    open var isReconnectThreshold: Boolean
        get() = mReconnectReachThresHold
        set(value) {
            mReconnectReachThresHold = value
        }

    /**
     * Only the init loop writes these two flows. They start at NORMAL and false, matching the
     * backing fields' defaults.
     */
    private val _currentNetworkHealthyFlow = MutableStateFlow(NetworkInfoHealthy.NORMAL)
    private val _reconnectReachThresHoldFlow = MutableStateFlow(false)

    /**
     * These are read-only views, so subclasses and callers can observe the values but cannot write
     * them around the polling loop.
     */
    protected val mCurrentNetworkHealthyFlow: StateFlow<NetworkInfoHealthy>
        get() = _currentNetworkHealthyFlow
    protected val mReconnectReachThresHoldFlow: StateFlow<Boolean>
        get() = _reconnectReachThresHoldFlow

    // provide an exportable state to sync value from mesh engine
    open fun observeNetworkHealthy(): StateFlow<NetworkInfoHealthy> = mCurrentNetworkHealthyFlow
    /**
     * Returns the same StateFlow instance on every call, so all callers share one value.
     */
    open fun observeReconnectThreshold(): StateFlow<Boolean> = mReconnectReachThresHoldFlow
    // endregion

    // define job to observable state for mesh engine
    var job: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The job scope is declared above this block, so it is already initialised when the loop
     * launches. The loop runs on the main dispatcher until that scope is cancelled.
     */
    init {
        // collect current value from mesh engine to observable state
        job.launch {
            while (true) {
                // StateFlow drops equal values, so collectors are notified only on a real change.
                // For example, if the value is set to CRASHED 0.5 s after a tick at 0 s,
                // collectors see it at 3 s.
                _currentNetworkHealthyFlow.value = mCurrentNetworkHealthy
                _reconnectReachThresHoldFlow.value = mReconnectReachThresHold

                // delay suspends the coroutine without blocking, so the endless loop does not
                // block the main thread it runs on.
                delay(3000)
            }
        }
    }

    // region mesh is running
    open fun isMeshServiceRunning(): Boolean {
        // The check goes through the application context, so it works without an Activity or other
        // caller context.
        val am = SmartPlusApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Passing Int.MAX_VALUE keeps the platform from truncating the list before the match is
        // found.
        for (serviceRunning in am.getRunningServices(Int.MAX_VALUE)) {
            // Matches on the fully qualified class name of MeshService.
            if (MeshService::class.java.name == serviceRunning.service.className) {
                return true
            }
        }
        // Also reached when the running-services list is empty.
        return false
    }
    // endregion

    // region mesh state
    // define if mesh ready for call cloud api
    open var isReadyForCloud = true
    /**
     * The flow starts at CONNECTING. It is protected so subclasses can push new states, while
     * outside code reads the read-only mMeshStateFlow.
     */
    protected val _meshStateFlow = MutableStateFlow(MeshState.CONNECTING)
    val mMeshStateFlow: StateFlow<MeshState>
        get() = _meshStateFlow

    // bumped when mesh repair has finished reconnecting or resetting, so that the pages check the connection again
    val resetReconnectionAndResettingButtComplete = MutableStateFlow(0)
    // endregion


    // SIG Region mesh
    var mProvisionName: String = "Provisioner_"
    var mNetworkName: String = "Network_"
    /**
     * The base class always reports false.
     */
    open val isNetworkConnected: Boolean
        get() = false

    /**
     * This default and the other Pair-returning operations below do nothing: each returns Pair(-1,
     * "") and ignores its arguments, including onCompletion.
     */
    open fun createNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun openNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun deleteNetwork(provisionName: String, networkName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun closeNetwork(): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun connectNetwork(onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The callback here is non-null but is still never invoked.
     */
    open fun currentNetwork(onCompletion: ((cmd: MeshCommand, result: String) -> Unit)) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun getAllNetworks(onCompletion: ((cmd: MeshCommand, result: List<String>) -> Unit)) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun disconnectNetwork(onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The scan callback is never called in the base class, so no devices are reported.
     */
    open fun startScanMeshDevice(onCompletion: ((cmd: MeshCommand, device: BluetoothDevice?, deviceName: String, uuid: UUID) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The default for needToAutoConnect is true, and null is also accepted. The base class ignores
     * the flag.
     */
    open fun stopScanMeshDevice(needToAutoConnect: Boolean? = true) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun importNetworkFile(content: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun exportNetworkFile(onCompletion: (cmd: MeshCommand, result: String) -> Unit) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun resetDevice(devieName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * Provisioning is unsupported here. Neither the room, the UUID nor the name is used.
     */
    open fun provisionDevice(
        roomName: String,
        uuid: UUID,
        deviceName: String,
        onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * This has the same signature as provisionDevice and the same inert default.
     */
    open fun forceProvisionDevice(
        roomName: String,
        uuid: UUID,
        deviceName: String,
        onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * Each read builds a new empty list, as do allGroupsIncludeMaster and allDevices below.
     */
    open val allGroups: List<String>
        get() = listOf()

    open val allGroupsIncludeMaster: List<String>
        get() = listOf()

    open val allDevices: List<String>
        get() = listOf()

    /**
     * Returns a new, empty mutable list on each call.
     */
    open fun getComponentType(componentName: String): List<Int> {
        return  mutableListOf()
    }

    /**
     * Returns an empty list directly, and the callback is not called.
     */
    open fun getGroupComponent(groupName: String, onCompletion: ((cmd: MeshCommand?, listDevice: List<String>) -> Unit)? = null) : List<String> {
        return  listOf()
    }

    open fun createGroup(groupName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun deleteGroup(groupName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null) : Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun moveComponentToGroup(
        componentName: String,
        from: String,
        to: String,
        onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun renameCom(oldName: String, newName: String, onCompletion: ((cmd: MeshCommand?, result: Int) -> Unit)? = null): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The callback carries the device name and on/off state as an Int. The base class never calls
     * it.
     */
    open fun setOnOff(
        deviceName: String,
        state: Boolean,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun getOnOff(
        deviceName: String,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The brightness callback also carries onOff, level and blockId. It is unused here.
     */
    open fun setBrightness(
        componentName: String,
        level: Int,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int, level: Int, blockId: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun getBrightness(
        componentName: String,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, onOff: Int, level: Int, blockId: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The CTL callback carries lightness, temperature, their block types and the remaining time.
     * The base class never calls it.
     */
    open fun setCTL(
        componentName: String,
        lightness: Int,
        temp: Int,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, lightness: Int, temperature: Int, blockTypeLightness: Int, blockTypeTemperature: Int, remainingTime: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun getCTL(
        componentName: String,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, lightness: Int, temperature: Int, blockTypeLightness: Int, blockTypeTemperature: Int, remainingTime: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * The three inputs are color, saturation and lightness, while the callback reports
     * colorPercent, colorDegree and saturation.
     */
    open fun setHSL(
        componentName: String,
        color: Int,
        sat: Int,
        lightness: Int,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, colorPercent: Int, colorDegree: Int, saturation: Int) -> Unit)? = null): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun getHSL(
        componentName: String,
        onCompletion: ((cmd: MeshCommand, result: Int, deviceName: String, colorPercent: Int, colorDegree: Int, saturation: Int) -> Unit)? = null
    ): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun startTracking(): Pair<Int, String> {
        return Pair(-1, "")
    }

    open fun stopTracking(): Pair<Int, String> {
        return Pair(-1, "")
    }

    /**
     * A no-op in the base class.
     */
    open fun destroyController() { }

    /**
     * Returns null immediately, without suspending. The timeout, which defaults to 1, is ignored.
     */
    open suspend fun getNodePhase(
        nodeName: String,
        timeoutSeconds: Int = 1,
    ): Int? = null

    /**
     * Registers nothing, so none of the handlers ever fire and targetObject's lifecycle is not
     * observed.
     */
    open fun observeEngineChanged(
        targetObject: LifecycleOwner,
        cmdStateChangedHandler: ((context: String, value: Pair<MeshCommand, Any?>) -> Unit)? = null,
        networkChangedHandler: ((context: String, value: Int) -> Unit)? = null,
        provisionChangedHandler: ((context: String, value: Int) -> Unit)? = null,
        scanChangedHandler: ((device: BluetoothDevice?, name: String, uuid: UUID) -> Unit)? = null
    ) { }

    /**
     * A no-op, matching observeEngineChanged, which registers nothing.
     */
    open fun removeObserver(targetObject: LifecycleOwner) { }

    /**
     * A no-op with no return value.
     */
    open fun sendPhaseGetToNode(nodeName: String) { }

    // endregion



}
