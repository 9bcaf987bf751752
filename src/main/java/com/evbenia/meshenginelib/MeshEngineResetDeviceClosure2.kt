/*
 * Resets a named device by passing it to MeshKickOutHelper.kickOut, and reports ENGINE_SUCCESS to
 * onCompletion when the kick-out callback runs.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.apihelper.MeshKickOutHelper
import com.evbenia.meshenginelib.manager.MeshDeviceManager

// 重置设备
internal class MeshEngineResetDeviceClosure2(
    private val engine: MeshEngine,
    private val deviceName: String,
    private val onCompletion: OnCmdStatusCompletion
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for forcing device reset
        val targetNode = MeshDeviceManager.getDeviceByName(deviceName)!!
        MeshKickOutHelper.kickOut(targetNode) {
            // 重置设备成功
            engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_SUCCESS)
        }
        return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
    }
}
