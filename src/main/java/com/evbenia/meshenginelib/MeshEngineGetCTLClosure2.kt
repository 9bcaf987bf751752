/*
 * Starts a CTL read for a named component and relays the reply to the engine's CTL callback; the
 * returned pair says whether the read began.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

internal class MeshEngineGetCTLClosure2(private val engine: MeshEngine, private val componentName:String, private val onCompletion: ((MeshCommand, Int, String, Int, Int, Int, Int, Int)->Unit)?) : (MeshCommand)->Pair<MeshState,  String>{
    override fun invoke(it: MeshCommand): Pair<MeshState,  String> {
        // The callback gives target CTP first, but onCtlResult gets actual lightness, actual CTP,
        // target lightness, target CTP, then remaining time.
        return if(MeshComponentManager.getCTL(componentName) { success, node, targetCTP, actualCTP, remainTime, actlLightness, targetLightness ->
                engine.onCtlResult(onCompletion, it, success, node.name, actlLightness, actualCTP, targetLightness, targetCTP, remainTime)
            }) {
            Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // A read that cannot begin is reported at once with success false and all values zero.
            engine.onCtlResult(onCompletion, it, false, componentName, 0, 0, 0, 0, 0)
            Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
