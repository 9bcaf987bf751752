/*
 * Sets a component's lightness and reports to onCompletion through engine.onLightnessResult. The
 * report comes from the manager's callback, from an immediate echo of the request, or as a failure
 * when setLightness returns false.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

// 亮度设置 L
internal class MeshEngineSetBrightnessClosure2(
    private val engine: MeshEngine,
    private val componentName: String,
    private val lightness: Int,
    private val onCompletion: OnComponentSetLightnessCompletion
) : (MeshCommand) -> Pair<MeshState, String> {



    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for setting brightness
        val result = MeshComponentManager.setLightness(componentName, lightness, !engine.isTracing, 250, 0) { complete, nodeInfo, lightness1, lightness2, status ->
            engine.onLightnessResult(onCompletion, command, complete, componentName, lightness2, lightness1, status)
        }
        if (result) {
            if (engine.isTracingAck)
                // With isTracingAck and isTracing both true and lightness 60, the listener gets
                // complete=true, 60, 60, status 0 right away.
                if (engine.isTracing) {
                    engine.onLightnessResult(onCompletion, command, true, componentName, lightness, lightness, 0)
                }
            return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // A rejected request reports complete=false with zero values and the busy message.
            engine.onLightnessResult(onCompletion, command, false, componentName, 0, 0, 0)
            return Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
