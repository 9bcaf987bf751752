/*
 * Starts an HSL read for a named component and relays the reply to the engine's HSL callback; the
 * returned pair says whether the read began.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

internal class MeshEngineGetHSLClosure2(private val engine: MeshEngine, private val componentName:String, private val onCompletion: ((MeshCommand, Int, String, Int, Int, Int)->Unit)?) : (MeshCommand)->Pair<MeshState,  String>{
    override fun invoke(it: MeshCommand): Pair<MeshState,  String> {
        // The sixth callback value is dropped; only hue, saturation and lightness reach
        // onHslResult.
        return if(MeshComponentManager.getHSL(componentName) { success, node, hue, sat, light, _ ->
                engine.onHslResult(onCompletion, it, success, node.name, hue, sat, light)
            }) {
            Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // If the read cannot begin, onCompletion hears at once with success false and zeros.
            engine.onHslResult(onCompletion, it, false, componentName, 0, 0, 0)
            Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
