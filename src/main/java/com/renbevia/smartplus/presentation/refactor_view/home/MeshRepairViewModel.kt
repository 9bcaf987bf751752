/*
 * Drives a mesh repair screen through lazily created holders for progress, toasts, defective
 * devices and the current RepairState. doChecking reconnects a disconnected network and waits for
 * it, requests each device's node phase, and then picks the resulting state. doResetting deletes
 * the network, recreates it under the same names and finishes in onResetDone. onResetDone and
 * onNetworkConnectSuccessfully both bump the engine's resetReconnectionAndResettingButtComplete
 * counter. The engine is read again from MeshEngineManager.shared on every access.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renbevia.smartplus.meshmanagement.MeshEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Mesh repair: checks the connection and the devices' net key phase, reconnects, and resets the network
 * (a new empty network with the master group under the same name).
 */
class MeshRepairViewModel(application: Application) : AndroidViewModel(application) {

    val mProgressBarState by lazy(MeshRepairViewModelMProgressBarStateClosure2)
    val mToast by lazy(MeshRepairViewModelMToastClosure2)
    val mDefectiveDevices by lazy(MeshRepairViewModelMDefectiveDevicesClosure2)
    val mCurrentUIState by lazy(MeshRepairViewModelMCurrentUIStateClosure2)

    /**
     * Each read creates a new Flow, which is true only while the engine reports CONNECT_SUCCESS.
     */
    val mNetConnectivity: Flow<Boolean>
        get() = MeshEngineManager.shared.mEngine.mMeshStateFlow.map { it == MeshState.CONNECT_SUCCESS }

    /**
     * Checked and cleared by onResetDone, so a reset is shown as finished only when this was set
     * to true beforehand.
     */
    var isResetting = false

    private val mEngine get() = MeshEngineManager.shared.mEngine

    /**
     * May suspend for up to RECONNECT_TIMEOUT while reconnecting. On timeout it hides the progress
     * and returns with the state left at MESH_DISCONNECTED.
     */
    suspend fun doChecking() {
        FileWrite.getInstance().save("Mesh repair: checking")
        mProgressBarState.value = true
        if (!mEngine.isNetworkConnected) {
            mCurrentUIState.value = RepairState.MESH_DISCONNECTED
            clickReconnect()
            // wait for the mesh to come back (Closure3 ends when it is connected)
            val connected = withTimeoutOrNull(RECONNECT_TIMEOUT) {
                coroutineScope { launch(block = MeshRepairViewModelDoCheckingClosure3(this@MeshRepairViewModel)) }
            }
            // Null only when the 30-second timeout fired; a finished wait returns the launched
            // job.
            if (connected == null) {
                mProgressBarState.value = false
                return
            }
        }
        // Phase requests go out for every device before the check below runs.
        for (device in mEngine.allDevices) {
            mEngine.getNodePhase(device)
        }
        // The state is set here only when that check returns false. CRASHED in networkHealthy
        // gives MESH_CRASHED; anything else gives MESH_CONNECTED.
        if (!MeshRepairViewModelDoCheckingClosure2(this).invoke()) {
            mCurrentUIState.value =
                if (mEngine.networkHealthy == MeshEngine.NetworkInfoHealthy.CRASHED) RepairState.MESH_CRASHED
                else RepairState.MESH_CONNECTED
        }
        mProgressBarState.value = false
    }

    fun doResetting() {
        FileWrite.getInstance().save("Mesh repair: resetting the network")
        mProgressBarState.value = true
        // The names are read before deleteNetwork so the new network gets the same ones.
        val provisionName = mEngine.mProvisionName
        val networkName = mEngine.mNetworkName
        mEngine.deleteNetwork(provisionName, networkName)
        mEngine.createNetwork(provisionName, networkName) { _, result ->
            if (result == MeshState.ENGINE_SUCCESS.value) {
                // The master group is recreated in the new network before the network is exported.
                mEngine.createGroup(MASTER_GROUP)
                mEngine.exportNetworkFile { cmd, json ->
                    MeshRepairViewModelDoResettingClosure1x1x1(this).invoke(cmd, json)
                    // Runs after the export callback has handed cmd and json on.
                    onResetDone()
                }
            } else {
                // Uses postValue instead of value, so this branch can run on whichever thread
                // delivers the callback.
                mProgressBarState.postValue(false)
                mToast.postValue(RepairState.MESH_CRASHED.advice)
            }
        }
    }

    private fun onResetDone() {
        if (isResetting) {
            // Cleared first so that a repeated export callback cannot report success twice.
            isResetting = false
            mCurrentUIState.value = RepairState.MESH_RESETTING_SUCCESSFULLY
            mProgressBarState.value = false
            mEngine.resetReconnectionAndResettingButtComplete.value++
        }
    }

    fun clickReconnect() {
        mEngine.disconnectNetwork()
        mEngine.connectNetwork()
    }

    fun onNetworkConnectSuccessfully() {
        // A connection counts as a repair only when it arrives while the state is
        // MESH_DISCONNECTED.
        if (mCurrentUIState.value == RepairState.MESH_DISCONNECTED) {
            mCurrentUIState.value = RepairState.MESH_FIXING_SUCCESSFULLY
            mEngine.resetReconnectionAndResettingButtComplete.value++
        }
    }

    /**
     * advice is the user-facing text. MESH_CRASHED's advice is also the toast for a failed reset.
     */
    enum class RepairState(val advice: String) {
        IDLE("Tap \"Check network\" to analyse your mesh network."),
        MESH_CONNECTED("Your network is connected and all devices are fine."),
        MESH_DISCONNECTED("Your network is not connected. Trying to reconnect…"),
        MESH_CRASHED("Your network is damaged. Please reset the network."),
        MESH_FIXING_SUCCESSFULLY("Your network has been reconnected."),
        MESH_RESETTING_SUCCESSFULLY("Your network has been reset. Reset your devices and add them again."),
        MESH_NETKEY_PHASE_1("Your network is updating its key. Please keep your devices powered and check again later."),
        DEVICE_PHASE_INCORRECT("These devices are out of step with your network. Reset them and add them again:")
    }

    companion object {
        /**
         * 30 seconds, in milliseconds.
         */
        private const val RECONNECT_TIMEOUT = 30000L
        private const val MASTER_GROUP = "SYLVANIA_ALL_DEVICE_GROUP"
    }
}
