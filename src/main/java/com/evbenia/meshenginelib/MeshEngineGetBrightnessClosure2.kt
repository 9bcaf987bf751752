/*
 * Starts a brightness read for a named component and sends the answer to the engine's lightness
 * callback; the returned pair says whether the read began.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

internal class MeshEngineGetBrightnessClosure2(private val engine: MeshEngine, private val componentName:String, private val onCompletion: ((MeshCommand, Int, String, Int, Int, Int)->Unit)?) : (MeshCommand)->Pair<MeshState,  String>{
    override fun invoke(it: MeshCommand): Pair<MeshState,  String> {
        // onLightnessResult gets the target level before the actual level, the reverse of the
        // callback's order.
        return if(MeshComponentManager.getBrightness(componentName) { success, node, actualL, targetL, remainTime ->
                engine.onLightnessResult(onCompletion, it, success, node.name, targetL, actualL, remainTime)
            }) {
            Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // If the read cannot begin, onCompletion hears at once with success false and zero
            // levels.
            engine.onLightnessResult(onCompletion, it, false, componentName, 0, 0, 0)
            Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
