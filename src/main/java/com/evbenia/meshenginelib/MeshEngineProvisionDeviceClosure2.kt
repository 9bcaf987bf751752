/*
 * Provisions a device, identified by its UUID string, into a room through MeshDeviceManager. Each
 * provisioning state it reports is turned into one or more MeshProvisionState reports to
 * onCompletion. The start event and the add-group success event each produce two reports in a
 * fixed order. Each failure or timeout state listed becomes FAILED, and any state not listed is
 * reported as IN_PROGRESS. invoke returns success once the request is made, independent of the
 * later states.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshDeviceManager
import java.util.UUID

// 组网设备
internal class MeshEngineProvisionDeviceClosure2(
    private val engine: MeshEngine,
    private val roomName: String,
    private val uuid: UUID,
    private val deviceName: String,
    private val onCompletion: OnProvisionCompletion
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for device provisioning
        MeshDeviceManager.provisionDeviceToGroup(roomName, uuid.toString(), deviceName, engine.config!!.isLDCValue) { state, message ->
            when (state) {
                MeshDeviceManager.ProvisionState.PROVISION_START -> {
                    // For the same start event, STARTED is always sent before CONNECTING.
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_STARTED)
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_CONNECTING)
                }

                MeshDeviceManager.ProvisionState.PROVISION_FAILED -> {
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED)
                }

                MeshDeviceManager.ProvisionState.BIND_FAILED -> {
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED)
                }

                MeshDeviceManager.ProvisionState.ADD_GROUP_TIMEOUT -> {
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED)
                }

                MeshDeviceManager.ProvisionState.ADD_GROUP_SUCCESS -> {
                    // For the one add-group success event, SUCCESS is sent before FINALIZE.
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_SUCCESS)
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_FINALIZE)
                }

                MeshDeviceManager.ProvisionState.ADD_GROUP_FAILED -> {
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED)
                }

                else -> {
                    // Any state not named above falls here and is reported as IN_PROGRESS.
                    engine.onProvisionResult(onCompletion, command, MeshProvisionState.ENGINE_PROVISION_STATUS_IN_PROGRESS)
                }
            }
        }
        return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
    }
}
