/*
 * Sets a component's hue, saturation and lightness via MeshComponentManager.setHSL and reports to
 * onCompletion through engine.onHslResult. The report comes from the manager's callback, from an
 * immediate echo when tracing with acknowledgement is on, or as a failure when setHSL returns
 * false.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

// H S L 设置
internal class MeshEngineSetHSLClosure2(
    private val engine: MeshEngine,
    private val componentName: String,
    private val color: Int,
    private val sat: Int,
    private val lightness: Int,
    private val onCompletion: OnComponentSetHslCompletion
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for setting HSL
        val result = MeshComponentManager.setHSL(componentName, color, sat, lightness, !engine.isTracing, 250, 0) { complete, nodeInfo, hue, sat, lightness, _ ->
            engine.onHslResult(onCompletion, command, complete, componentName, hue, sat, lightness)
        }
        if (result) {
            if (engine.isTracingAck)
                if (engine.isTracing) {
                    engine.onHslResult(onCompletion, command, true, componentName, color, sat, lightness)
                }
            return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // On failure this echoes the requested values, not zeros.
            engine.onHslResult(onCompletion, command, false, componentName, color, sat, lightness)
            return Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
