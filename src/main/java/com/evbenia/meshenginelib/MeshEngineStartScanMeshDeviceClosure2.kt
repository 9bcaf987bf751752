/*
 * A command body that starts the device search and forwards each device found, by name and UUID,
 * to the engine's onScanResult along with the caller's callback.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.apihelper.MeshDeviceSearchHelper
import java.util.UUID

// 搜索设备
internal class MeshEngineStartScanMeshDeviceClosure2(
    private val engine: MeshEngine,
    private val onCompletion: ((cmd: MeshCommand, name: String, uuid: UUID) -> Unit)?
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        MeshDeviceSearchHelper.start { name, uuid ->
            engine.onScanResult(onCompletion, command, name, uuid)
        }
        // Success is returned as soon as the scan starts; found devices arrive later through the
        // lambda.
        return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
    }
}
