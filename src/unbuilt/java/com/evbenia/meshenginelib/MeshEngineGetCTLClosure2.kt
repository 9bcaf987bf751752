package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

internal class MeshEngineGetCTLClosure2(private val engine: MeshEngine, private val componentName:String, private val onCompletion: ((MeshCommand, Boolean, String, Int, Int, Int, Int, Int)->Unit)?) : (MeshCommand)->Pair<MeshState,  String>{
    override fun invoke(it: MeshCommand): Pair<MeshState,  String> {
        return if(MeshComponentManager.getCTL(componentName) { success, _, targetCTP, actualCTP, remainTime, actlLightness, targetLightness ->
                engine.onCtlResult(onCompletion, it, success, componentName, targetCTP, remainTime, actualCTP, actlLightness, targetLightness)
            }) {
            Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            engine.onCtlResult(onCompletion, it, false, componentName, 0, 0, 0, 0, 0)
            Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
