/*
 * Adapts the mesh framework's MeshController to the MeshEngine interface by turning each request
 * into a command map and reacting to the controller's callbacks. Each public request puts a map
 * holding a "type" key, its arguments and usually an "onCompletion" lambda through addToCmdQueue,
 * then returns executeCmdQueue's result. When a controller callback arrives, it checks whether
 * executingCmdOb has a matching type while isCmdExecuting is set. If so, it invokes that entry's
 * onCompletion and calls finishCurrentQueue. Separately, most callbacks broadcast the new state to
 * registered lifecycle owners through parallel handler lists. All of this state sits in the
 * companion object, so every instance and the lazy mInstance share one controller, queue and
 * observer set.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.cypress.le.mesh.meshframework.IMeshControllerCallback
import com.cypress.le.mesh.meshframework.MeshController
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.utils.LogUtil
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements IMeshControllerCallback itself, so the controller created in init delivers its events
 * straight into the override methods below.
 */
class CypressEngine : MeshEngine(), IMeshControllerCallback {
    val TAG = "CypressEngine"
    /**
     * Holds the last status reported by onProvisionComplete while a PROVISION_DEVICE command was
     * executing; it stays 0 until then.
     */
    var provisionStage: Int = 0

    /**
     * Asks the controller on every read rather than caching the answer, and logs which way the
     * answer went.
     */
    override val isNetworkConnected: Boolean
        get() = if (mMeshController.isConnectedToNetwork) {
            Log.i(TAG, "cypressSDK is connected")
            true
        } else {
            Log.i(TAG, "cypressSDK is not connected")
            false
        }

    init {
        LogUtil.e("CypressEngine init")
        // Each construction calls initialize again and overwrites the shared mMeshController;
        // because it is lateinit, reading it before any instance exists throws
        // UninitializedPropertyAccessException.
        mMeshController = MeshController.initialize(SmartPlusApplication.appContext, this)
    }

    override fun observeEngineChanged(
        targetObject: LifecycleOwner,
        cmdStateChangedHandler: ((String, Pair<MeshCommand, Any?>) -> Unit)?,
        networkChangedHandler: ((String, Int) -> Unit)?,
        provisionChangedHandler: ((String, Int) -> Unit)?,
        scanChangedHandler: ((BluetoothDevice?, String, UUID) -> Unit)?
    ) {
        // An owner is registered at most once; a repeat call keeps the first set of handlers and
        // only logs.
        if (!mObservers.contains(targetObject)) {
            mObservers.add(targetObject)
            // Null handlers are replaced by no-op lambdas so that all five lists always grow
            // together and index i in each list belongs to mObservers[i]; the broadcast loops and
            // removeObserver rely on that alignment.
            mCmdStateChangedList.add(cmdStateChangedHandler
                    ?: { _: String, _: Pair<MeshCommand, Any?> -> })
            mConnectionChangedList.add(networkChangedHandler
                    ?: { _: String, _: Int -> })
            mProvisionChangedList.add(provisionChangedHandler
                    ?: { _: String, _: Int -> })
            mScanDeviceChangedList.add(scanChangedHandler
                    ?: { _: BluetoothDevice?, _: String, _: UUID -> })
        } else {
            Log.i(TAG, "targetObject $targetObject is already observed")
        }
    }


    /** android lifecycle observe **/
    override fun removeObserver(targetObject: LifecycleOwner) {
        // Walks from the end so that removeAt(i) only shifts entries already visited. Removal is
        // decided by each registered owner's own lifecycle state, so every owner already DESTROYED
        // is dropped on this call, and the same index is removed from all four handler lists to
        // keep them aligned.
        for (i in (mObservers.size - 1) downTo 0) {
            val lifecycle = mObservers[i].lifecycle
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                LogUtil.e("remove Observer")
                mObservers.removeAt(i)
                mCmdStateChangedList.removeAt(i)
                mConnectionChangedList.removeAt(i)
                mProvisionChangedList.removeAt(i)
                mScanDeviceChangedList.removeAt(i)
            }
        }
    }

    /** android destroy controller **/
    override fun destroyController() {
        // Disconnects, closes and uninitializes the shared controller in that order; the queue and
        // the observer lists are left untouched.
        mMeshController.disconnectNetwork()
        mMeshController.closeNetwork()
        mMeshController.unInitialize()
    }


    override fun onOnOffStateChanged(name: String?, onOff: Byte) {
        Log.i(TAG, "ON/OFF state changed --- Component Name: $name byte: $onOff")

        // Only answers the executing command when it is ON_OFF or ON_OFF_GET; a report for another
        // command, or an unsolicited one, skips the completion but still reaches observers below.
        // The response code passed is the literal 0, the name falls back to an empty string, and
        // the byte is widened to Int.
        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            if (isCmdExecuting && (type == MeshCommand.ON_OFF || type == MeshCommand.ON_OFF_GET)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int, String, Int) -> Unit)?)?.invoke(
                    type,
                    0,
                    name ?: "",
                    onOff.toInt()
                )
                // nodeCount is decremented before the comparison, so with nodeCount at 2 the first
                // matching report leaves 1 and the second reaches 0 and calls finishCurrentQueue;
                // a value already at 0 finishes on the first report.
                if (--nodeCount <= 0) finishCurrentQueue()
            }
        }
        // Broadcasts every on/off report, solicited or not, to each live owner's command-state
        // handler; owners already DESTROYED are skipped but not removed here.
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mCmdStateChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                // Observers always receive ON_OFF as the command, even when the report answers
                // ON_OFF_GET.
                val returnPair = Pair(MeshCommand.ON_OFF, onOff.toInt())
                handler(MeshHandlerType.CMD_STATE.str, returnPair)
            }
        }
    }


    override fun onHslStateChanged(
        name: String?,
        lightness: Short,
        hue: Short,
        saturation: Short
    ) {
        Log.i(
            TAG,
            "onHslStateChanged componentName : $name lightness : $lightness hue : $hue saturation : $saturation"
        )

        // The completion's last argument is derived from the reported lightness as lightness * 2 -
        // 1, computed in Int, so 50 arrives as 99 and 0 as -1, while hue and saturation pass
        // through unchanged.
        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            if (isCmdExecuting && (type == MeshCommand.HSL || type == MeshCommand.HSL_GET)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int, String, Int, Int, Int) -> Unit)?)?.invoke(
                    type,
                    MeshState.ENGINE_SUCCESS.value,
                    name ?: "",
                    hue.toInt(),
                    saturation.toInt(),
                    lightness * 2 - 1
                )
                // Same countdown as onOnOffStateChanged: the queue is finished once nodeCount
                // drops to 0 or below.
                if (--nodeCount <= 0) finishCurrentQueue()
            }
        }
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mCmdStateChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                // Observers only get the hue, paired with HSL; saturation and lightness reach only
                // the executing command's completion.
                val returnPair = Pair(MeshCommand.HSL, hue.toInt())
                handler(MeshHandlerType.CMD_STATE.str, returnPair)
            }
        }
    }


    override fun onLightnessStateChanged(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        Log.i(
            TAG,
            "onLightnessStateChanged deviceName : $deviceName target : $target present : $present remainingTime : $remainingTime"
        )
        //target != present 亮度调节中
        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            // The completion receives target, present and remainingTime in that order, so for
            // setBrightness callers the parameters named brightness, temperature and remainingTime
            // carry the target lightness, the present lightness and the remaining time.
            if (isCmdExecuting && (type == MeshCommand.BRIGHTNESS || type == MeshCommand.BRIGHTNESS_GET)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int, String, Int, Int, Int) -> Unit)?)?.invoke(
                    type,
                    MeshState.ENGINE_SUCCESS.value,
                    deviceName ?: "",
                    target.toInt(),
                    present.toInt(),
                    remainingTime
                )
                LogUtil.e("present ${present}")
                if (--nodeCount <= 0) finishCurrentQueue()
            }
        }
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mCmdStateChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                // Observers get the present level, not the target, so during a transition they see
                // the value the light is currently at.
                val returnPair = Pair(MeshCommand.BRIGHTNESS, present.toInt())
                handler(MeshHandlerType.CMD_STATE.str, returnPair)
            }
        }
    }


    override fun onCtlStateChanged(
        deviceName: String?,
        presentLightness: Short,
        presentTemperature: Short,
        targetLightness: Short,
        targetTemperature: Short,
        remainingTime: Int
    ) {
        Log.i(TAG, "onCtlStateChanged deviceName : $deviceName presentLightness: $presentLightness")
        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            // Lightness and temperature are passed present first, then target, then remainingTime,
            // matching the eight-argument completion type of setCTL and getCTL.
            if (isCmdExecuting && (type == MeshCommand.CTL || type == MeshCommand.CTL_GET)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int, String, Int, Int, Int, Int, Int) -> Unit)?)?.invoke(
                    type,
                    MeshState.ENGINE_SUCCESS.value,
                    deviceName ?: deviceName ?: "",
                    presentLightness.toInt(),
                    presentTemperature.toInt(),
                    targetLightness.toInt(),
                    targetTemperature.toInt(),
                    remainingTime
                )
                if (--nodeCount <= 0) finishCurrentQueue()
            }
        }
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mCmdStateChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                // Observers get only the present temperature, paired with CTL.
                val returnPair = Pair(MeshCommand.CTL, presentTemperature.toInt())
                handler(MeshHandlerType.CMD_STATE.str, returnPair)
            }
        }
    }

    /**
     * Only logged; service status changes do not touch the queue or the connection state.
     */
    override fun onMeshServiceStatusChanged(status: Int) {
        Log.i(TAG, "onMeshServiceStatusChanged status : $status ")
    }


    override fun onNetworkConnectionStatusChanged(transport: Byte, status: Byte) {
        Log.i(TAG, "onNetworkConnectionStatusChanged status : $status transport: $transport")
        // OTA handling gets every connection change first, including those that arrive while
        // provisioning.
        CypressEngineOTA.shared.onNetworkConnectionStatusChanged(transport, status)

        // While a provisioning command is running, connection changes stop here: mConnectState,
        // the state flow, the executing command and the observers are all left as they were.
        if (isEngineProvisioning) {
            Log.i(TAG, "engine is in Provisioning process")
            return
        }
        // Status 0 maps to CONNECT_ERROR, and 1 maps to CONNECT_SUCCESS, which also resets
        // ReconnectCount. Any other status leaves mConnectState at its previous value, yet that
        // value is still published and broadcast below.
        if (status.toInt() == 0) {
            mConnectState = MeshState.CONNECT_ERROR
        } else if (status.toInt() == 1) {
            ReconnectCount = 0
            mConnectState = MeshState.CONNECT_SUCCESS
        }
        // The state flow is updated before the executing command's completion and before the
        // observer broadcast.
        _meshStateFlow.value = mConnectState
        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            // Both CONNECT_NETWORK and DISCONNECT_NETWORK finish on any status report, with the
            // mapped state value as the result; a disconnect therefore completes with
            // CONNECT_ERROR's value when the status is 0.
            if (isCmdExecuting && (type == MeshCommand.CONNECT_NETWORK || type == MeshCommand.DISCONNECT_NETWORK)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                    type,
                    mConnectState.value
                )
                finishCurrentQueue()
            }
        }

        // connectNetwork also calls this directly with CONNECT_SUCCESS when it skips queuing.
        connectStateCallBack(mConnectState.value)
    }


    /**
     * Sends a status to every live owner's connection handler under the CONNECTION_STATE key;
     * owners in DESTROYED are skipped.
     */
    fun connectStateCallBack(status: Int) {
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mConnectionChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                handler(MeshHandlerType.CONNECTION_STATE.str, status)
            }
        }
    }

    override fun onNodeConnectionStateChanged(status: Byte, componentName: String?) {
        Log.i(TAG, "onNodeConnectionStateChanged status : $status componentName: $componentName")

        // Only a running RESET_DEVICE reacts to node connection changes, and the status value is
        // not inspected, so any report completes the reset with ENGINE_SUCCESS. The same command
        // can also be completed by onDatabaseChanged; whichever runs while it is still the
        // executing entry does so.
        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            if (isCmdExecuting && (type == MeshCommand.RESET_DEVICE)) {
                isReadyForCloud = true
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                    type,
                    MeshState.ENGINE_SUCCESS.value
                )
                // type was captured before finishCurrentQueue, so the observer broadcast below
                // still names RESET_DEVICE, using type.str as the handler key instead of
                // CMD_STATE.
                finishCurrentQueue()

                for (index in mObservers.indices) {
                    val targetObject = mObservers[index]
                    val handler = mCmdStateChangedList[index]
                    val lifecycle = targetObject.lifecycle
                    if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                        handler(type.str, Pair(type, MeshState.ENGINE_SUCCESS.value))
                    }
                }
            }
        }
    }


    override fun onNetworkOpenedCallback(status: Byte) {
        // Reads executingCmdOb once so both checks below look at the same entry.
        val executeCmdOb = executingCmdOb
        Log.i(TAG, "onNetworkOpenedCallback status : $status  $executeCmdOb ")

        executeCmdOb?.let {
            val type = executeCmdOb.getValue("type") as MeshCommand
            // OPEN_NETWORK calls its completion with the raw status and then finishes the queue.
            if (isCmdExecuting && (type == MeshCommand.OPEN_NETWORK)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                    type,
                    status.toInt()
                )
                finishCurrentQueue()
            }
            // IMPORT_NETWORK finishes the queue first and only then calls its completion, so the
            // completion runs after finishCurrentQueue has already acted.
            if (isCmdExecuting && (type == MeshCommand.IMPORT_NETWORK)) {
                finishCurrentQueue()
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                    type,
                    status.toInt()
                )
            }
        }
        // Every open report goes to the connection handlers under the OPEN_STATE key, whether or
        // not a command asked for it.
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mConnectionChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                handler(MeshHandlerType.OPEN_STATE.str, status.toInt())
            }
        }

    }

    override fun onDeviceFound(uuid: UUID?, name: String?) {
        Log.i(TAG, "onDeviceFound name : $name uuid: $uuid")

        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            // A START_SCAN entry gets every found device through its completion; a null name or
            // uuid is replaced with a non-null fallback so the callback's types hold.
            if (isCmdExecuting && (type == MeshCommand.START_SCAN)) {
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, String, UUID) -> Unit)?)?.invoke(
                    type,
                    name ?: "",
                    uuid ?: UUID(0, 0)
                )
                // The queue is finished on a found device only while isEngineScanning is set;
                // startScanMeshDevice sets it and stopScanMeshDevice clears it.
                if (isEngineScanning) {
                    finishCurrentQueue()
                }
            }
        }
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mScanDeviceChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                // Scan observers are always passed null for the BluetoothDevice, since this
                // callback receives only a UUID and a name.
                handler(null, name ?: "", uuid ?: UUID(0, 0))
            }
        }
    }

    override fun onDatabaseChanged(meshName: String?) {
        // Runs inside a coroutine launched from job, so the 1000 ms delay does not block the
        // callback thread. isReadyForCloud is set before the delay, and executingCmdOb is read
        // only after it, so the entry completed is whichever one is executing a second later.
        job.launch {
            Log.i(TAG, "onDatabaseChanged meshName : $meshName")
            isReadyForCloud = true
            delay(1000)
            executingCmdOb?.let { executeCmdOb ->
                val type = executeCmdOb.getValue("type") as MeshCommand
                // RESET_DEVICE, CREATE_GROUP, DELETE_GROUP, RENAME_COM and MOVE_GROUP all finish
                // on a database change with ENGINE_SUCCESS; observers are notified under the
                // command's own str key, as in onNodeConnectionStateChanged.
                if (isCmdExecuting && (type == MeshCommand.RESET_DEVICE || type == MeshCommand.CREATE_GROUP || type == MeshCommand.DELETE_GROUP || type == MeshCommand.RENAME_COM || type == MeshCommand.MOVE_GROUP)) {
                    (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                        type,
                        MeshState.ENGINE_SUCCESS.value
                    )
                    finishCurrentQueue()

                    for (index in mObservers.indices) {
                        val targetObject = mObservers[index]
                        val handler = mCmdStateChangedList[index]
                        val lifecycle = targetObject.lifecycle
                        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                            handler(type.str, Pair(type, MeshState.ENGINE_SUCCESS.value))
                        }
                    }
                } else if (isCmdExecuting && type == MeshCommand.PROVISION_DEVICE) {
                    (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                        type,
                        MeshProvisionState.ENGINE_PROVISION_STATUS_FINALIZE.value
                    )
                    // A successful provisioning ends here rather than in onProvisionComplete. The
                    // completion and provision observers get ENGINE_PROVISION_STATUS_FINALIZE, and
                    // isEngineProvisioning is cleared before finishCurrentQueue, so later
                    // connection status changes are handled again.
                    isEngineProvisioning = false
                    finishCurrentQueue()
                    for (index in mObservers.indices) {
                        val targetObject = mObservers[index]
                        val handler = mProvisionChangedList[index]
                        val lifecycle = targetObject.lifecycle
                        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                            handler(MeshHandlerType.PROVISION_STATE.str, MeshProvisionState.ENGINE_PROVISION_STATUS_FINALIZE.value)
                        }
                    }
                }
            }
        }
    }

    override fun onProvisionComplete(deviceUuid: UUID?, status: Byte) {
        Log.i(TAG, "onProvisionComplete status : $status, ${Thread.currentThread()}")

        executingCmdOb?.let { executeCmdOb ->
            val type = executeCmdOb.getValue("type") as MeshCommand
            if (isCmdExecuting && (type == MeshCommand.PROVISION_DEVICE)) {
                // The status is stored and mapped to a startTimingOut argument: STARTED and
                // CONNECTING give 130, IN_PROGRESS gives 70, INTERMEDIATE 90 and SUCCESS 10; other
                // status values start no new timeout.
                provisionStage = status.toInt()
                if (status.toInt() == MeshProvisionState.ENGINE_PROVISION_STATUS_STARTED.value) {
                    startTimingOut(130)
                } else if (status.toInt() == MeshProvisionState.ENGINE_PROVISION_STATUS_IN_PROGRESS.value) {
                    startTimingOut(70)
                } else if (status.toInt() == MeshProvisionState.ENGINE_PROVISION_STATUS_INTERMEDIATE.value) {
                    startTimingOut(90)
                } else if (status.toInt() == MeshProvisionState.ENGINE_PROVISION_STATUS_CONNECTING.value) {
                    startTimingOut(130)
                } else if (status.toInt() == MeshProvisionState.ENGINE_PROVISION_STATUS_SUCCESS.value) {
                    startTimingOut(10)
                }
                (executeCmdOb.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(
                    type,
                    status.toInt()
                )
                // The completion receives every raw status, but only FAILED clears
                // isEngineProvisioning and finishes the queue; SUCCESS leaves the command running
                // until onDatabaseChanged finalizes it.
                if (status.toInt() == MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED.value) {
                    isEngineProvisioning = false
                    finishCurrentQueue()
                }
            }
        }
        // Provision observers get every status, including those that arrive when no provisioning
        // command is executing.
        for (index in mObservers.indices) {
            val targetObject = mObservers[index]
            val handler = mProvisionChangedList[index]
            val lifecycle = targetObject.lifecycle
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                handler(MeshHandlerType.PROVISION_STATE.str, status.toInt())
            }
        }
    }

    /**
     * Level reports are only logged; no command type is matched here.
     */
    override fun onLevelStateChanged(name: String?, level: Short) {
        Log.i(TAG, "onLevelStateChanged componentName : $name level: $level")
    }

    override fun onComponentInfoStatus(status: Byte, componentName: String?, componentInfo: String?) {
        Log.i(TAG, "onComponentInfoStatus status : $status componentName: $componentName componentInfo: $componentInfo")
    }

    /**
     * Only logged; interpolating a ByteArray prints its type and identity hash, not its contents.
     */
    override fun onSensorStatusCb(componentName: String?, propertyId: Int, data: ByteArray?) {
        Log.i(TAG, "onSensorStatusCb componentName : $componentName propertyId :$propertyId data :$data")
    }


    /**
     * Only logged, with the packet shown the same way as the sensor data.
     */
    override fun onReceivedProxyPktFromCore(data: ByteArray?, length: Int) {
        Log.i(TAG, "onReceivedProxyPktFromCore data : $data length: $length")
    }


    override fun onOTAUpgradeStatus(status: Byte, percentComplete: Int) {
        Log.i(TAG, "onOTAUpgradeStatus status : $status percentComplete: $percentComplete")
        // OTA progress is passed through unchanged to the shared OTA handler; the command queue is
        // not involved.
        CypressEngineOTA.shared.onOTAUpgradeStatus(status, percentComplete)
    }

    override fun onGetLightVersionNumber(
        device: BluetoothDevice?,
        gattDeviceName: BluetoothGattCharacteristic?,
        gattDeviceVersion: BluetoothGattCharacteristic?
    ) {
        Log.i(TAG,
            "onGetLightVersionNumber deviceName : ${device?.name} gattDeviceName: ${gattDeviceName?.uuid} gattDeviceVersion: ${gattDeviceVersion?.uuid}")
        // Forwarded as is; version discovery is left to the OTA handler.
        CypressEngineOTA.shared.onGetLightVersionNumber(device, gattDeviceName, gattDeviceVersion)
    }

    override fun onOTADeviceNotConnected(status: Byte) {
        Log.i(TAG, "onOTADeviceNotConnected status : $status")
        CypressEngineOTA.shared.onOTADeviceNotConnected(status)
    }

    /**
     * DFU progress is only logged and, unlike the OTA callbacks above, is not forwarded to the OTA
     * handler.
     */
    override fun onDfuStatus(status: Byte, currBlkNo: Int, totalBlocks: Int) {
        Log.i(TAG,
            "onDfuStatus--- Component status: $status currBlkNo: $currBlkNo totalBlocks: $totalBlocks")
    }


    /** ********************* Project Methods ********************* **/
    ///create the network
    override fun createNetwork(provisionName: String, networkName: String,
                               onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Each request method follows this pattern: the map is enqueued, and the result of
        // executeCmdQueue is returned at once, before any controller callback. Every map needs a
        // "type" key, because each callback calls getValue("type") on the executing entry, and
        // getValue throws when a key is absent.
        addToCmdQueue(mapOf("type" to MeshCommand.CREATE_NETWORK, "provisionName" to provisionName, "networkName" to networkName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///open the network
    override fun openNetwork(provisionName: String, networkName: String,
                             onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Completes in onNetworkOpenedCallback with the raw open status.
        addToCmdQueue(mapOf("type" to MeshCommand.OPEN_NETWORK, "provisionName" to provisionName, "networkName" to networkName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///close the network
    override fun closeNetwork(): Pair<Int, String> {
        // Has no "onCompletion" key; no callback here calls getValue("onCompletion") for
        // CLOSE_NETWORK, so nothing reads the missing key.
        addToCmdQueue(mapOf("type" to MeshCommand.CLOSE_NETWORK))
        return executeCmdQueue()
    }

    ///connect the network
    override fun connectNetwork(onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Both checks go through MeshEngineManager.shared.mEngine rather than this instance, and
        // both return code 0 without queuing or calling onCompletion.
        if (MeshEngineManager.shared.mEngine.allDevices.isEmpty()) return Pair(
            0,
            "Not have Device"
        )
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            // The already-connected path still notifies connection observers with CONNECT_SUCCESS.
            connectStateCallBack(MeshState.CONNECT_SUCCESS.value)
            return Pair(0, "The network is already connected and there is no need to connect again")
        }
        // Finishes in onNetworkConnectionStatusChanged, unless provisioning is in progress when
        // the status arrives.
        addToCmdQueue(
            mapOf(
                "type" to MeshCommand.CONNECT_NETWORK,
                "onCompletion" to onCompletion
            )
        )
        return executeCmdQueue()
    }


    ///delete the network
    override fun deleteNetwork(provisionName: String, networkName: String,
                               onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.DELETE_NETWORK, "onCompletion" to onCompletion, "networkName" to networkName, "provisionName" to provisionName))
        return executeCmdQueue()
    }

    ///current network
    override fun currentNetwork(onCompletion: (cmd: MeshCommand, name: String) -> Unit): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.CURRENT_NETWORK, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    override fun getAllNetworks(onCompletion: (cmd: MeshCommand, networks: List<String>) -> Unit): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.ALL_NETWORKS, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///disconnect the network
    override fun disconnectNetwork(onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Completes in onNetworkConnectionStatusChanged with the mapped connection state.
        addToCmdQueue(mapOf("type" to MeshCommand.DISCONNECT_NETWORK, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    /**
     ********************* network management *********************
     **/
    ///start scan
    override fun startScanMeshDevice(
        onCompletion: ((cmd: MeshCommand, name: BluetoothDevice?, roomName: String, Status: UUID) -> Unit)?
    ): Pair<Int, String> {
        // Set before queuing so that the first onDeviceFound for this scan finishes the queue.
        isEngineScanning = true
        addToCmdQueue(mapOf("type" to MeshCommand.START_SCAN, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///stop scan
    override fun stopScanMeshDevice(needAutoConnect: Boolean?): Pair<Int, String> {
        val cmdOb = mapOf("type" to MeshCommand.STOP_SCAN)
        // Cleared before queuing, so devices found afterwards still reach observers but no longer
        // call finishCurrentQueue.
        isEngineScanning = false
        addToCmdQueue(cmdOb)
        return executeCmdQueue()
    }

    ///import Network File
    override fun importNetworkFile(content: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Completes in onNetworkOpenedCallback, which finishes the queue before calling this
        // completion.
        addToCmdQueue(mapOf("type" to MeshCommand.IMPORT_NETWORK, "content" to content, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///export Network File
    override fun exportNetworkFile(onCompletion: (cmd: MeshCommand, content: String) -> Unit): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.EXPORT_NETWORK, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///reset device
    override fun resetDevice(devieName: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // The argument is stored under "deviceName". Completion comes from
        // onNodeConnectionStateChanged or onDatabaseChanged, whichever fires first while the reset
        // is executing.
        addToCmdQueue(mapOf("type" to MeshCommand.RESET_DEVICE, "deviceName" to devieName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    ///provision device
    override fun provisionDevice(roomName: String, uuid: UUID, deviceName: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Progress is reported through onProvisionComplete, which calls the completion once per
        // status. The command then either ends on FAILED or is called a final time with
        // ENGINE_PROVISION_STATUS_FINALIZE from onDatabaseChanged.
        addToCmdQueue(mapOf("type" to MeshCommand.PROVISION_DEVICE, "roomName" to roomName, "uuid" to uuid, "deviceName" to deviceName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///provision device
    override fun forceProvisionDevice(roomName: String, uuid: UUID, deviceName: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Queues the same PROVISION_DEVICE entry as provisionDevice, with the same keys.
        addToCmdQueue(mapOf("type" to MeshCommand.PROVISION_DEVICE, "roomName" to roomName, "uuid" to uuid, "deviceName" to deviceName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    /** ********************* Area ********************* **/
    ///get all groups
    override val allGroups: List<String> get() {
        // A null result from the controller becomes an empty array. The fixed all-devices group
        // name is then removed from the list, so for a result holding that name plus A and B the
        // getter returns A and B.
        var groups = mMeshController.getAllGroups("SYLVANIA_ALL_DEVICE_GROUP") ?: arrayOf()
        return groups.toMutableList().also {
            it.remove("SYLVANIA_ALL_DEVICE_GROUP")
        }.let {
            // Emptiness is tested on the original array, so an empty controller result gives
            // listOf(), while a result holding only the fixed name gives an empty mutable list.
            if (groups.isEmpty()) listOf() else it
        }
    }

    override val allGroupsIncludeMaster: List<String> get() {
        // Asks for groups under mNetworkName and returns them all, without removing any name.
        var allGroups = mMeshController.getAllGroups(mNetworkName) ?: arrayOf()

        return allGroups.toMutableList()
    }


    override val allDevices: List<String> get() {
        // Concatenates the components of every group in allGroups; groups with a null component
        // array are skipped and duplicates are kept. For example, groups A with d1, d2 and B with
        // d2 yield d1, d2, d2. The excluded all-devices group is never queried itself.
        val allDevices = arrayListOf<String>().also {
            val allGroupNames = allGroups.toList()
            for (groupName in allGroupNames) {
                val devices = mMeshController.getGroupComponents(groupName)
                devices ?: continue
                it.addAll(devices.toList())
            }
        }
        return allDevices
    }

    ///get component type
    override fun getComponentType(componentName: String): List<Int> {
        val type = mMeshController.getComponentType(componentName)
        // The controller's single type value is widened to Int and wrapped in a one-element list.
        return arrayListOf(type.toInt())
    }

    /**
     * Lets you fetch the components(devices) name list of the provided group.
     */
    override fun getGroupComponent(groupName: String, onCompletion: ((cmd: MeshCommand?, deviceList: List<String>) -> Unit)?): List<String> {
        // Runs synchronously without the queue: a null result yields an empty list, and
        // onCompletion is called with GET_GROUP_DEVICE and the same list that is returned.
        val devices = arrayListOf<String>().also {
            val componentNames = mMeshController.getGroupComponents(groupName)
            componentNames ?: return@also
            it.addAll(componentNames.toList())
        }
        onCompletion?.invoke(MeshCommand.GET_GROUP_DEVICE, devices)
        return devices
    }


    ///create group
    override fun createGroup(groupName: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        // Group create, delete, move and rename all complete in onDatabaseChanged, about a second
        // after the controller reports the change.
        addToCmdQueue(mapOf("type" to MeshCommand.CREATE_GROUP, "groupName" to groupName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///delete group
    override fun deleteGroup(groupName: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.DELETE_GROUP, "groupName" to groupName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///group move
    override fun moveComponentToGroup(componentName: String, from: String, to: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.MOVE_GROUP, "componentName" to componentName, "from" to from, "to" to to, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    ///rename group or device
    override fun renameCom(oldName: String, newName: String, onCompletion: ((cmd: MeshCommand?, state: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.RENAME_COM, "oldName" to oldName, "newName" to newName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    /**
     ********************* Command set - get *********************
     **/

    override fun setOnOff(deviceName: String, state: Boolean, onCompletion: ((cmd: MeshCommand, response: Int, name: String, state: Int) -> Unit)?): Pair<Int, String> {
        // The boolean is stored under "Value" with a capital V, the same key setBrightness uses
        // for its level; completion comes from onOnOffStateChanged.
        addToCmdQueue(mapOf("type" to MeshCommand.ON_OFF, "component" to deviceName, "Value" to state, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    override fun getOnOff(deviceName: String, onCompletion: ((cmd: MeshCommand, response: Int, name: String, state: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.ON_OFF_GET, "component" to deviceName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    override fun setBrightness(componentName: String, level: Int, onCompletion: ((cmd: MeshCommand, response: Int, name: String, brightness: Int, temperature: Int, remainingTime: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.BRIGHTNESS, "component" to componentName, "Value" to level, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    /**
     * Completes from onLightnessStateChanged, with the same argument order as setBrightness.
     */
    override fun getBrightness(componentName: String, onCompletion: ((cmd: MeshCommand, response: Int, name: String, brightness: Int, temperature: Int, remainingTime: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.BRIGHTNESS_GET, "component" to componentName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }


    override fun setCTL(componentName: String, lightness: Int, temp: Int, onCompletion: ((cmd: MeshCommand, response: Int, name: String, brightness: Int, temperature: Int, targetBrightness: Int, targetTemperature: Int, remainingTime: Int) -> Unit)?): Pair<Int, String> {
        // Completion comes from onCtlStateChanged, with present lightness and temperature passed
        // before the targets.
        addToCmdQueue(mapOf("type" to MeshCommand.CTL, "component" to componentName, "temp" to temp, "lightness" to lightness, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    override fun getCTL(componentName: String, onCompletion: ((cmd: MeshCommand, response: Int, name: String, brightness: Int, temperature: Int, targetBrightness: Int, targetTemperature: Int, remainingTime: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.CTL_GET, "component" to componentName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    override fun setHSL(componentName: String, color: Int, sat: Int, lightness: Int, onCompletion: ((cmd: MeshCommand, response: Int, name: String, color: Int, sat: Int, lightness: Int) -> Unit)?): Pair<Int, String> {
        // The completion's lightness argument is the reported lightness times two minus one, not
        // the value sent here.
        addToCmdQueue(mapOf("type" to MeshCommand.HSL, "component" to componentName, "color" to color, "sat" to sat, "lightness" to lightness, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    override fun getHSL(componentName: String, onCompletion: ((cmd: MeshCommand, response: Int, name: String, color: Int, sat: Int, lightness: Int) -> Unit)?): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.HSL_GET, "component" to componentName, "onCompletion" to onCompletion))
        return executeCmdQueue()
    }

    /** tracking **/
    override fun startTracking(): Pair<Int, String> {
        // These entries carry no "onCompletion", and no callback in this class matches
        // START_TRACKING or STOP_TRACKING.
        addToCmdQueue(mapOf("type" to MeshCommand.START_TRACKING))
        return executeCmdQueue()
    }

    override fun stopTracking(): Pair<Int, String> {
        addToCmdQueue(mapOf("type" to MeshCommand.STOP_TRACKING))
        return executeCmdQueue()
    }

    /**
     * Everything here is shared across instances. The handler lists must stay the same length as
     * mObservers, with entry i of each belonging to owner i.
     */
    companion object {
        /**
         * Assigned in init; any access before the first CypressEngine is constructed throws.
         */
        lateinit var mMeshController: MeshController
        var mCurrentNetwork: String? = null
        var mTimer: CountDownTimer? = null
        /**
         * Reset to 0 when a connection status of 1 arrives.
         */
        var ReconnectCount = 0
        /**
         * Built on first access, which also initializes the controller through init.
         */
        val mInstance: CypressEngine by lazy { CypressEngine() }
        val engineCmdQueue: MutableList<Map<String, Any?>> by lazy { mutableListOf<Map<String, Any?>>() }
        /**
         * Read together with executingCmdOb by every callback that can answer a command, to decide
         * whether a report belongs to the current entry.
         */
        var isCmdExecuting = false
        var executingCmdOb: Map<String, Any?>? = null
        var isEngineProvisioning = false
        /**
         * Starts true; startScanMeshDevice sets it and stopScanMeshDevice clears it, and
         * onDeviceFound finishes the queue only while it is set.
         */
        var isEngineScanning = true
        /**
         * Starts as CONNECT_ERROR and changes only on connection statuses 0 and 1.
         */
        var mConnectState: MeshState = MeshState.CONNECT_ERROR

        /** ********** observers ********** **/
        var mCmdStateChangedList: MutableList<(command: String, returnValue: Pair<MeshCommand, Any?>) -> Unit> =
            mutableListOf()
        var mConnectionChangedList: MutableList<(command: String, returnValue: Int) -> Unit> =
            mutableListOf()
        var mScanDeviceChangedList: MutableList<(type: BluetoothDevice?, name: String, uuid: UUID) -> Unit> =
            mutableListOf()
        var mProvisionChangedList: MutableList<(command: String, returnValue: Int) -> Unit> =
            mutableListOf()
        /**
         * Index i here pairs with index i of each handler list above; observeEngineChanged appends
         * to all five lists and removeObserver removes from all five.
         */
        var mObservers: MutableList<LifecycleOwner> = mutableListOf()
    }
}
