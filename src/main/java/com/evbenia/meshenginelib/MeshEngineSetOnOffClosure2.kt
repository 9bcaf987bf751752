/*
 * A command body that asks the component manager to switch one named device on or off, and turns
 * the outcome into a MeshState with a message.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

// 开关设置
internal class MeshEngineSetOnOffClosure2(
    internal val engine: MeshEngine,
    internal val deviceName: String,
    private val state: Boolean,
    internal val onCompletion: ((cmd: MeshCommand, success: Int, componentName: String, status: Int) -> Unit)?
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for setting on/off
        val result = MeshComponentManager.setOnOff(deviceName, state, !engine.isTracing, 250, 0, MeshEngineSetOnOffRetClosure2x1(this, command))
        if (result) {
            // An immediate success report is sent only when both isTracingAck and isTracing are
            // set, with status 1 for on and 0 for off; otherwise nothing is reported here.
            if (engine.isTracingAck)
                if (engine.isTracing) {
                    engine.onOnOffResult(onCompletion, command, true, deviceName, if (state) 1 else 0)
                }
            return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // When the manager refuses the request, the failure is reported with status 0 before
            // the busy result is returned.
            engine.onOnOffResult(onCompletion, command, false, deviceName, 0)
            return Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
