/*
 * Runs mesh commands one at a time from a queue held on CypressEngine. Each command is a map: its
 * "type" entry picks the branch, and its other entries carry arguments and an optional
 * "onCompletion" callback. addToCmdQueue only appends, and executeCmdQueue starts the head when
 * nothing is executing, calls the mesh controller and arms a time-out on timeOutHandler. Commands
 * that complete at once call finishCurrentQueue, which drops the head and starts the next. The
 * rest stay at the head until finishCurrentQueue is called or the timer runs timeOutHandling,
 * which reports a time-out through the callback shape matching the command and then advances the
 * queue.
 */
package com.renbevia.smartplus.meshmanagement

import android.os.Handler
import android.util.Log
import androidx.lifecycle.Lifecycle
import com.renbevia.smartplus.utils.LogUtil
import java.util.UUID

/**
 * Set each time a command starts, from the size of its "component" group, and never below 1, so a
 * lookup that returns no members still yields 1.
 */
var nodeCount = 1
/**
 * The single timer shared by all commands; the no-argument Handler constructor binds it to the
 * Looper of the thread that first touches this file's top-level properties.
 */
var timeOutHandler = Handler()

/**
 * add a cmd into the cmd queue to wait for execution
 */
fun CypressEngine.addToCmdQueue(cmd: Map<String, Any?>) {
    Log.i(TAG, "add comm ->" + cmd)
    // Appends only; nothing runs until executeCmdQueue or finishCurrentQueue is called.
    CypressEngine.engineCmdQueue.add(cmd)
}

/**
 * finish executing cmd.
 *
 */
fun CypressEngine.finishCurrentQueue() {
    Log.i(TAG, "finishCurrentQueue ->" + CypressEngine.executingCmdOb?.toString())
    // The head is dropped only while a command is marked executing; if the flag is false the queue
    // is left intact, but the check below still starts its head, so this call also kicks an idle
    // queue.
    if (!CypressEngine.isCmdExecuting || CypressEngine.engineCmdQueue.size <= 0) {
        Log.i(TAG, "cmd is not executing")
    } else {
        // Cancel the pending time-out first, so the timer armed for the command being dropped does
        // not run.
        stopTimingOut()
        CypressEngine.isCmdExecuting = false
        CypressEngine.executingCmdOb = null
        // The head is the executing command: executeCmdQueue reads it with first() but leaves it
        // queued until this point.
        CypressEngine.engineCmdQueue.removeAt(0)
    }
    if (CypressEngine.engineCmdQueue.size > 0) {
        // Runs the next command on the same call stack; when that command also finishes at once it
        // calls back here, so a run of immediate commands nests these two functions one inside the
        // other.
        executeCmdQueue()
    } else {
        Log.i(TAG, " Finish all commands!")
    }
}

/**
 * Drops the head and clears the executing state like finishCurrentQueue, but skips the
 * isCmdExecuting check and starts nothing, so the queue stays idle until executeCmdQueue is
 * called.
 */
fun CypressEngine.removeCurrentQueue() {
    if (CypressEngine.engineCmdQueue.size > 0) {
        stopTimingOut()
        CypressEngine.isCmdExecuting = false
        CypressEngine.executingCmdOb = null
        CypressEngine.engineCmdQueue.removeAt(0)
    } else {
        Log.i(TAG, "remove error: cmd queue is empty")
    }
}

/**
 * remove all cmd from cmd queue
 *
 */
fun CypressEngine.resetCmdQueue() {
    // Both calls leave the list empty. executingCmdOb and the pending timer are left as they are,
    // and a timer that still fires returns at once in timeOutHandling because isCmdExecuting is
    // now false.
    CypressEngine.engineCmdQueue.removeAll(CypressEngine.engineCmdQueue)
    CypressEngine.engineCmdQueue.clear()
    CypressEngine.isCmdExecuting = false
}

/**
 * Returns (code, label) for the command started by this call, or (-1, "") when the queue is empty,
 * a command is already executing, or the branch sets no result. When a command finishes at once
 * and the next one starts inside finishCurrentQueue, that nested result is discarded and the
 * caller gets the first one.
 */
fun CypressEngine.executeCmdQueue(): Pair<Int, String> {
    // The JVM monitor is reentrant, so the nested call made through finishCurrentQueue on the same
    // thread does not block.
    synchronized(this) {
        Log.e(TAG, "executeCmdQueue, current thread " +Thread.currentThread())
        var ret: Pair<Int, String>? = null
        if (CypressEngine.engineCmdQueue.size > 0) {
            Log.e(TAG, "engineCmdQueue.count() ->" + CypressEngine.engineCmdQueue.size + " isCmdExecuting ->" + CypressEngine.isCmdExecuting + " \n")
        }
        // Only one command may be in flight: the flag set here stays true until finishCurrentQueue
        // or removeCurrentQueue clears it.
        if (CypressEngine.engineCmdQueue.size > 0 && !CypressEngine.isCmdExecuting) {
            Log.e(TAG, "join CmdExecuting")
            CypressEngine.isCmdExecuting = true
            val ob = CypressEngine.engineCmdQueue.first()
            CypressEngine.executingCmdOb = ob
            // getValue throws when a key is absent, so every map must carry "type" and each
            // branch's own keys; the nullable onCompletion casts accept a null value, but the key
            // must still be present.
            val command = ob.getValue("type") as MeshCommand
            // Armed before any branch runs, so every started command is covered; branches that
            // finish at once cancel it through finishCurrentQueue.
            startTimingOut()
            nodeCount = getGroupComponent(ob["component"] as? String ?: "").size.coerceAtLeast(1)
            // While disconnected, only network management (not disconnect), scan, provisioning,
            // reset, group create/delete and rename may run; any other command is finished at once
            // and returns ENGINE_ERR_NOT_CONNECTED without calling the controller.
            if (!CypressEngine.mMeshController.isConnectedToNetwork) {
                when (command) {
                    MeshCommand.OPEN_NETWORK, MeshCommand.CONNECT_NETWORK, MeshCommand.CREATE_NETWORK,
                    MeshCommand.CREATE_GROUP, MeshCommand.DELETE_GROUP, MeshCommand.IMPORT_NETWORK,
                    MeshCommand.EXPORT_NETWORK, MeshCommand.START_SCAN, MeshCommand.PROVISION_DEVICE,
                    MeshCommand.STOP_SCAN, MeshCommand.RESET_DEVICE, MeshCommand.CLOSE_NETWORK,
                    MeshCommand.DELETE_NETWORK, MeshCommand.CURRENT_NETWORK, MeshCommand.ALL_NETWORKS, MeshCommand.RENAME_COM -> {
                    }
                    else -> {
                        Log.i(TAG, "cypressSDK is not connecting")
                        // This may already start the next queued command before the error below is
                        // returned.
                        finishCurrentQueue()
                        return Pair(MeshState.ENGINE_ERR_NOT_CONNECTED.value, "not connected")
                    }
                }
            }

            when (command) {
                // No finishCurrentQueue here: the command stays at the head until it is called or
                // the time-out expires.
                MeshCommand.OPEN_NETWORK -> {
                    val provisionName = ob.getValue("provisionName") as String
                    val networkName = ob.getValue("networkName") as String
                    val openNetwork = CypressEngine.mMeshController.openNetwork(provisionName, networkName)
                    LogUtil.e("openNetwork --------------------------->$openNetwork")
                    ret = Pair(openNetwork, "openNetwork")
                }
                MeshCommand.CONNECT_NETWORK -> {
                    // CONNECTING is reported before the call; on success the command stays queued
                    // until finished or timed out.
                    connectStateCallBack(MeshState.CONNECTING.value)
                    val ret1 = CypressEngine.mMeshController.connectNetwork(7)
                    Log.e(TAG, "connect return ->$ret1")
                    ret = Pair(ret1.toInt(), "connectNetwork")
                    if (ret1.toInt() != MeshState.ENGINE_SUCCESS.value) {
                        // An ENGINE_ERR_INVALID_STATE return also calls disconnectNetwork before
                        // CONNECT_ERROR is reported and the queue moves on.
                        if (ret1.toInt() == MeshState.ENGINE_ERR_INVALID_STATE.value) {
                            CypressEngine.mMeshController.disconnectNetwork()
                        }
                        connectStateCallBack(MeshState.CONNECT_ERROR.value)
                        finishCurrentQueue()
                    }
                }
                MeshCommand.DISCONNECT_NETWORK -> {
                    val ret1 = CypressEngine.mMeshController.disconnectNetwork()
                    ret = Pair(ret1.toInt(), "disconnectNetwork")
                    finishCurrentQueue()
                }
                MeshCommand.CREATE_NETWORK -> {
                    val provisionName = ob.getValue("provisionName") as String
                    val networkName = ob.getValue("networkName") as String

                    // onCompletion, if present, runs with the controller's code while this command
                    // is still at the head.
                    val createNetwork = CypressEngine.mMeshController.createNetwork(provisionName,networkName)
                    ret = Pair(createNetwork, "createNetwork")
                    (ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)
                            ?.invoke(command, createNetwork)
                    finishCurrentQueue()
                }
                MeshCommand.CURRENT_NETWORK -> {
                    val current = CypressEngine.mMeshController.getCurrentNetwork()
                    ret = Pair(0, current)
                    // EXPORT_NETWORK later passes this stored name to exportNetwork; onCompletion
                    // is cast as non-null here, so it is required.
                    mNetworkName = current
                    (ob.getValue("onCompletion") as ((MeshCommand, String) -> Unit)).invoke(command, current)
                    finishCurrentQueue()
                }
                MeshCommand.ALL_NETWORKS -> {
                    val networks = CypressEngine.mMeshController.allNetworks
                    (ob.getValue("onCompletion") as ((MeshCommand, List<String>) -> Unit)).invoke(command, networks.toList())
                    finishCurrentQueue()
                }
                MeshCommand.START_SCAN -> {
                    val ret1 = CypressEngine.mMeshController.scanMeshDevices(true)
                    // The Boolean from the controller maps to code 0 for true and 1 for false.
                    ret = Pair(if (ret1) 0 else 1, "scanMeshDevices")
                    finishCurrentQueue()
                }
                MeshCommand.STOP_SCAN -> {
                    val ret1 = CypressEngine.mMeshController.scanMeshDevices(false)
                    ret = Pair(if (ret1) 0 else 1, "scanMeshDevices")
                    finishCurrentQueue()
                }
                MeshCommand.IMPORT_NETWORK -> {
                    // Imports under the stored mProvisionName; the label is the controller's
                    // String with code 0, and the command stays queued.
                    val from = mProvisionName
                    val ret1 = CypressEngine.mMeshController.importNetwork(from, ob.getValue("content") as String)
                    LogUtil.e("导入json的provisionName $mProvisionName   $ret1")
                    ret = Pair(0, ret1)
                }
                MeshCommand.EXPORT_NETWORK -> {
                    // Uses the name stored by the last CURRENT_NETWORK; a null export becomes ""
                    // for both the result and the callback.
                    val current = CypressEngine.mMeshController.exportNetwork(mNetworkName)
                    ret =  Pair(0, current ?: "")
                    val cmd = ob.getValue("type") as MeshCommand
                    (ob.getValue("onCompletion") as ((MeshCommand, String) -> Unit)).invoke(cmd, current ?: "")
                    finishCurrentQueue()
                }
                MeshCommand.CLOSE_NETWORK -> {
                    val ret1 = CypressEngine.mMeshController.closeNetwork()
                    ret =  Pair(ret1, "CLOSE_NETWORK")
                    finishCurrentQueue()
                }
                MeshCommand.DELETE_NETWORK -> {
                    val networkName = ob.getValue("networkName") as String
                    val provisionName = ob.getValue("provisionName") as String
                    val ret1 = CypressEngine.mMeshController.deleteNetwork(provisionName,networkName)
                    ret = Pair(ret1, "DELETE_NETWORK")
                    (ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)?.invoke(command, ret1)
                    finishCurrentQueue()
                }
                MeshCommand.RESET_DEVICE -> {
                    // In this file it is set back to true only in timeOutHandling's RESET_DEVICE
                    // branch.
                    isReadyForCloud = false
                    val devices = allDevices
                    val callback = ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?
                    if (devices.contains(ob.getValue("deviceName") as String)) {
                        val result = CypressEngine.mMeshController.resetDevice(ob.getValue("deviceName") as String)
                        ret = Pair(result, "resetDevice")
                        if (result != MeshState.ENGINE_SUCCESS.value) {
                            MeshState.ENGINE_ERR_INVALID_STATE.value
                            callback?.invoke(command, result)
                            finishCurrentQueue()
                        }
                    } else {
                        callback?.invoke(command, 0)
                        finishCurrentQueue()
                    }
                    // With at most one device the timer is re-armed at 30 s instead of the 60 s
                    // default; startTimingOut applies it to whichever command is executing at that
                    // moment.
                    if (devices.size <= 1) {
                        // Reset the last mesh on network, shortcut the waiting time...
                        Log.i(TAG, "Current devices count is <= 1, reset timer & shorten time out interval")
                        startTimingOut(30)
                    }
                }
                MeshCommand.PROVISION_DEVICE -> {
                    // timeOutHandling reads isEngineProvisioning and provisionStage to decide
                    // whether to retry the connect step or report a time-out.
                    CypressEngine.isEngineProvisioning = true
                    provisionStage = 0
                    // Device and publication settings are reapplied from the DEFAULT_ constants
                    // before every provision call.
                    CypressEngine.mMeshController.setDeviceConfig(null, DEFAULT_IS_GATT_PROXY,
                                        DEFAULT_IS_FRIEND, DEFAULT_IS_RELAY, DEFAULT_SEND_NET_BECON,
                                        DEFAULT_RELAY_XMIT_COUNT, DEFAULT_RELAY_XMIT_INTERVAL,
                                        DEFAULT_TTL, DEFAULT_NET_XMIT_COUNT, DEFAULT_NET_XMIT_INTERVAL.toInt())
                    CypressEngine.mMeshController.setPublicationConfig(DEFAULT_PUBLISH_CREDENTIAL_FLAG,
                                        DEFAULT_RETRANSMIT_COUNT, DEFAULT_RETRANSMIT_INTERVAL, DEFAULT_PUBLISH_TTL)
                    val ret1 = CypressEngine.mMeshController.provision(ob.getValue("deviceName") as String, ob.getValue("roomName") as String, ob.getValue("uuid") as UUID, 10)
                    ret =Pair(ret1.toInt(), "provision")
                    val callback = ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?
                    if (ret1.toInt() != MeshState.ENGINE_SUCCESS.value) {
                        CypressEngine.isEngineProvisioning = false
                        callback?.invoke(command, ret1.toInt())
                        finishCurrentQueue()
                    }
                }
                MeshCommand.CREATE_GROUP -> {
                    val groupName = ob.getValue("groupName") as String
                    // The all-device group literal is created with an empty parent, and every
                    // other group is created under it; a non-zero return is reported and finished,
                    // while 0 keeps the command queued.
                    val ret1 : Int = if (groupName == "SYLVANIA_ALL_DEVICE_GROUP") {
                        CypressEngine.mMeshController.createGroup("SYLVANIA_ALL_DEVICE_GROUP", "")
                    } else {
                        CypressEngine.mMeshController.createGroup(groupName,"SYLVANIA_ALL_DEVICE_GROUP")
                    }
                    ret = Pair(ret1,"createGroup")
                    val cmd = ob.getValue("type") as MeshCommand
                    val callback = ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?
                    if (ret1 != 0) {
                        callback?.invoke(cmd, ret1)
                        finishCurrentQueue()
                    }
                }
                // Same rule as CREATE_GROUP: success stays queued, and startTimingOut always gives
                // this command 15 s, whatever time it is passed.
                MeshCommand.DELETE_GROUP -> {
                    val groupName = ob.getValue("groupName") as String
                    val ret1 = CypressEngine.mMeshController.deleteGroup(groupName)
                    ret = Pair(ret1, "deleteGroup")
                    Log.e(TAG,"delete group return $ret1")
                    val cmd = ob.getValue("type") as MeshCommand
                    val callback = ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?
                    if (ret1 != 0) {
                        callback?.invoke(cmd, ret1)
                        finishCurrentQueue()
                    }
                }
                MeshCommand.RENAME_COM -> {
                    val ret1 = CypressEngine.mMeshController.rename(ob.getValue("oldName") as String, ob.getValue("newName") as String)
                    ret =Pair(ret1, "rename")
                    val cmd = ob.getValue("type") as MeshCommand
                    // Only a failure is reported and finished here.
                    if (ret1 != 0) {
                        val callback = ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?
                        callback?.invoke(cmd, ret1)
                        finishCurrentQueue()
                    }
                }
                MeshCommand.GET_GROUP_DEVICE -> {
                    // A null array becomes an empty list; onCompletion is required, and no result
                    // is set, so the call returns (-1, "").
                    val ret1 = CypressEngine.mMeshController.getGroupComponents(ob.getValue("groupName") as String)
                    (ob.getValue("onCompletion") as ((MeshCommand, List<String>) -> Unit)).invoke(command, (ret1 ?:arrayOf()).toList())
                    finishCurrentQueue()
                }
                MeshCommand.MOVE_GROUP -> {
                    // Success stays queued under a 60 s default time-out; only a non-zero code is
                    // reported at once.
                    val ret1 = CypressEngine.mMeshController.moveComponentToGroup(ob.getValue("componentName") as String, ob.getValue("from") as String, ob.getValue("to") as String)
                    ret =Pair(ret1, "moveComponentToGroup")
                    val callback = ob.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?
                    if (ret1 != 0) {
                        callback?.invoke(command, ret1)
                        finishCurrentQueue()
                    }
                }
                MeshCommand.ON_OFF -> {
                    val deviceName = ob.getValue("component") as String
                    val op = ob.getValue("Value") as Boolean

                    // Components whose type code is 3 get 0 as the fourth onoffSet argument and
                    // all others get 250, e.g. (name, op, false, 0, 0) versus (name, op, false,
                    // 250, 0).
                    val ret1 = if (CypressEngine.mMeshController.getComponentType(deviceName).toInt() == 3) {
                        CypressEngine.mMeshController.onoffSet(deviceName, op, false, 0, 0)
                    } else {
                        CypressEngine.mMeshController.onoffSet(deviceName, op, false, 250, 0)
                    }
                    ret = Pair(ret1,"onoffSet")

                    val cmd = ob.getValue("type") as MeshCommand
                    // The callback gets the controller code and the requested state as 1 or 0, and
                    // the queue moves on whatever the code, so a failed set is not retried.
                    val cb = ob.getValue("onCompletion") as ((MeshCommand, Int, String, Int) -> Unit)?
                    cb?.invoke(cmd, ret1, deviceName, if (op) 1 else 0)
                    finishCurrentQueue()
                }
                MeshCommand.ON_OFF_GET -> {
                    // Stays queued; on time-out it is answered with the four-argument ON_OFF
                    // callback shape.
                    val ret1 = CypressEngine.mMeshController.onoffGet(ob.getValue("component") as String)
                    ret =Pair(ret1, "onoffGet")
                }
                MeshCommand.BRIGHTNESS -> {
                    val deviceName = ob.getValue("component") as String
                    val brightness = ob.getValue("Value") as Int
                    // No callback, and the queue moves on whatever lightnessSet returns; CTL and
                    // HSL below follow the same pattern.
                    val ret1 = CypressEngine.mMeshController.lightnessSet(deviceName, brightness, false, 250, 0)
                    ret =Pair(ret1, "lightnessSet")
                    finishCurrentQueue()
                }
                MeshCommand.BRIGHTNESS_GET -> {
                    val ret1 = CypressEngine.mMeshController.lightnessGet(ob.getValue("component") as String)
                    ret = Pair(ret1, "lightnessGet")
                    val cmd = ob.getValue("type") as MeshCommand
                    val cb = ob.getValue("onCompletion") as ((MeshCommand, Int, String, Int, Int, Int) -> Unit)?
                    LogUtil.e("ret $ret1")
                    // On failure the callback gets zeros for its three value arguments; on success
                    // the command stays queued.
                    if (ret1 != MeshState.ENGINE_SUCCESS.value) {
                        cb?.invoke(cmd, ret1, ob.getValue("component") as String, 0,0,0)
                        finishCurrentQueue()
                    }
                }
                MeshCommand.CTL -> {
                    val deviceName = ob.getValue("component") as String
                    val temp = ob.getValue("temp") as Int
                    val brightness = ob.getValue("lightness") as Int
                    // temp is narrowed to Short, so values outside -32768..32767 wrap, e.g. 40000
                    // becomes -25536.
                    val ret1 = CypressEngine.mMeshController.ctlSet(deviceName,
                            brightness, temp.toShort(),
                            0 , false, 250, 0)
                    ret = Pair(ret1, "ctlSet")
                    finishCurrentQueue()
                }
                MeshCommand.CTL_GET -> {
                    // Like HSL_GET, it stays queued, and on time-out it falls to the else branch,
                    // so no callback is called.
                    val ret1 = CypressEngine.mMeshController.ctlGet(ob.getValue("component") as String)
                    ret =Pair(ret1, "ctlGet")
                }
                MeshCommand.HSL -> {
                    val deviceName = ob.getValue("component") as String
                    val hue = ob.getValue("color") as Int
                    val sat = ob.getValue("sat") as Int
                    val brightness = ob.getValue("lightness") as Int
                    // Argument order is lightness, hue, saturation, taken from the "lightness",
                    // "color" and "sat" entries.
                    val ret1 = CypressEngine.mMeshController.hslSet(deviceName, brightness, hue, sat, false, 250, 0)
                    ret =Pair(ret1, "hslSet")
                    finishCurrentQueue()
                }
                MeshCommand.HSL_GET -> {
                    val ret1 = CypressEngine.mMeshController.hslGet(ob.getValue("component") as String)
                    ret =Pair(ret1, "hslGet")
                }
                MeshCommand.START_TRACKING -> {
                    // The tracking calls return nothing, so both branches report code 0.
                    CypressEngine.mMeshController.startTracking()
                    ret = Pair(0, "startTracking")
                    finishCurrentQueue()
                }
                MeshCommand.STOP_TRACKING -> {
                    CypressEngine.mMeshController.stopTracking()
                    ret = Pair(0, "stopTracking")
                    finishCurrentQueue()
                }
                else -> {
                }
            }
        } else {
            Log.i(TAG, "no cmd to execute or is executing")
        }
        val first = ret?.first
        val second = ret?.second
        Log.i(TAG, "first :$first second :$second")
        // A null ret covers both the empty-or-busy case and the branches that set no result.
        if (ret == null) {
            ret = Pair(-1, "")
        }
        return ret
    }
}

/**
 * Runs on timeOutHandler's thread when the armed delay expires and outside the lock; the early
 * return ignores a timer whose command already finished.
 */
fun CypressEngine.timeOutHandling() {
    if (!CypressEngine.isCmdExecuting) return
    Log.i(TAG, "executing cmd is timing out, go next cmd.")
    // A command that is still executing must have executingCmdOb set, and its "type" must be
    // present.
    val cmd = CypressEngine.executingCmdOb?.getValue("type") as MeshCommand
    when (cmd) {
        // Each group passes ENGINE_TIME_OUT or an empty result through the same callback shape
        // executeCmdQueue used for those commands.
        MeshCommand.OPEN_NETWORK, MeshCommand.CREATE_NETWORK, MeshCommand.CLOSE_NETWORK,
        MeshCommand.DISCONNECT_NETWORK, MeshCommand.IMPORT_NETWORK, MeshCommand.CREATE_GROUP,
        MeshCommand.DELETE_GROUP, MeshCommand.MOVE_GROUP, MeshCommand.RENAME_COM -> {
            (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)
                    ?.invoke(cmd, MeshState.ENGINE_TIME_OUT.value)
        }
        // ON_OFF_GET is answered with the ON_OFF shape, using 0 as the state.
        MeshCommand.ON_OFF, MeshCommand.ON_OFF_GET -> {
            (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, Int, String, Int) -> Unit)?)
                    ?.invoke(cmd, MeshState.ENGINE_TIME_OUT.value, CypressEngine.executingCmdOb?.getValue("component") as String, 0)
        }
        // These callbacks are cast as non-null, so a command of this kind must carry one.
        MeshCommand.CURRENT_NETWORK, MeshCommand.EXPORT_NETWORK -> {
            (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, String) -> Unit)).invoke(cmd, "")
        }
        MeshCommand.ALL_NETWORKS, MeshCommand.GET_GROUP_DEVICE -> {
            (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, List<String>) -> Unit)).invoke(cmd, listOf<String>())
        }
        MeshCommand.RESET_DEVICE -> {
            Log.i(TAG, "Reset Device Timing out, disconnect to reset onDataBaseChanged")
            // Restores the flag cleared when the reset started.
            isReadyForCloud = true
            (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)
                    ?.invoke(cmd, MeshState.ENGINE_TIME_OUT.value)
            // mObservers and mCmdStateChangedList are read by the same index, so they must keep
            // the same length and order; owners in DESTROYED are skipped, and live handlers get
            // ENGINE_SUCCESS even though onCompletion was told ENGINE_TIME_OUT.
            for (i in 0 until CypressEngine.mObservers.size) {
                val lifecycleOwner = CypressEngine.mObservers.get(i)
                val handlerList = CypressEngine.mCmdStateChangedList.get(i)
                val oneRegist = lifecycleOwner.lifecycle
                if(oneRegist.currentState != Lifecycle.State.DESTROYED) {
                    handlerList.invoke(cmd.str, Pair(cmd, MeshState.ENGINE_SUCCESS.value));
                }
            }
        }
        MeshCommand.CONNECT_NETWORK -> {
            (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)
                    ?.invoke(cmd, MeshState.ENGINE_TIME_OUT.value)
            // Connection-state listeners also get ENGINE_TIME_OUT, after onCompletion.
            connectStateCallBack(MeshState.ENGINE_TIME_OUT.value)
        }
        MeshCommand.PROVISION_DEVICE -> {
            val callback = (CypressEngine.executingCmdOb?.getValue("onCompletion") as ((MeshCommand, Int) -> Unit)?)
            // At the CONNECTING stage, provision-state handlers are told FINALIZE and onCompletion
            // is not called.
            if (provisionStage == MeshProvisionState.ENGINE_PROVISION_STATUS_CONNECTING.value) {
                for (i in 0 until CypressEngine.mObservers.size) {
                    val lifecycleOwner = CypressEngine.mObservers.get(i)
                    val handlerList = CypressEngine.mProvisionChangedList.get(i)
                    val oneRegist = lifecycleOwner.lifecycle
                    if(oneRegist.currentState != Lifecycle.State.DESTROYED) {
                        handlerList.invoke(MeshHandlerType.PROVISION_STATE.str, MeshProvisionState.ENGINE_PROVISION_STATUS_FINALIZE.value);
                    }
                }
            } else if (provisionStage == MeshProvisionState.ENGINE_PROVISION_STATUS_STARTED.value) {
                // Move to the next step
                provisionStage = 3
                // At the STARTED stage the command is kept, the stage becomes 3, connect is
                // retried and a fresh 15 s timer is armed; isEngineProvisioning stays true.
                CypressEngine.mMeshController.connectNetwork(7)
                startTimingOut(15)
                // Returns before finishCurrentQueue, so the queue does not advance.
                return
            } else {
                callback?.invoke(cmd, MeshState.ENGINE_TIME_OUT.value)
            }
            // Every other provisioning path ends the provisioning flag before the queue moves on.
            CypressEngine.isEngineProvisioning = false
        }
        else -> {
        }
    }

    // Reached by every branch except the early return and the provisioning retry; commands in the
    // else group, such as CTL_GET or BRIGHTNESS_GET, are dropped with no callback.
    finishCurrentQueue()

}

/**
 * DELETE_GROUP always gets 15 s and ignores time; RESET_DEVICE and MOVE_GROUP default to 60 s, and
 * all others to 15 s. E.g. startTimingOut(30) during RESET_DEVICE arms 30000 ms, but during
 * DELETE_GROUP it arms 15000 ms. Does nothing when no command is set.
 */
fun CypressEngine.startTimingOut(time:Int? = null) {
    if (CypressEngine.executingCmdOb != null) {
        val command = CypressEngine.executingCmdOb?.getValue("type") as MeshCommand
        val timeOut = if (command == MeshCommand.DELETE_GROUP) 15
        else if (command == MeshCommand.RESET_DEVICE || command == MeshCommand.MOVE_GROUP) time ?: 60
        else time ?: 15
        Log.i(TAG, "startOurTimer -> $timeOut")
        // Clears every pending callback on the shared handler first, so only one timer is armed
        // and re-arming restarts the count.
        timeOutHandler.removeCallbacksAndMessages(null)
        timeOutHandler.postDelayed({
            timeOutHandling()
        }, timeOut * 1000L)
    }
}

fun CypressEngine.stopTimingOut() {
    Log.i(TAG, "stopTimingOut -> timeOutHandler")
    // Removes only pending messages with code 0, unlike startTimingOut, which clears all callbacks
    // and messages.
    timeOutHandler.removeMessages(0)
}
