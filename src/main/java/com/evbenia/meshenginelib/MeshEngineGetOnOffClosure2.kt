/*
 * Starts an on/off read for a named device and relays the reply to the engine; the returned pair
 * says whether the read began.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

internal class MeshEngineGetOnOffClosure2(private val engine: MeshEngine, private val deviceName:String, private val onCompletion: ((MeshCommand, Int, String, Int)->Unit)?) : (MeshCommand)->Pair<MeshState,  String>{
    override fun invoke(it: MeshCommand): Pair<MeshState,  String> {
        // The reply carries the responding node's name, not deviceName.
        return if(MeshComponentManager.getOnOff(deviceName) { success, node, status ->
                engine.onOnOffResult(onCompletion, it, success, node.name, status)
            }) {
            Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // A read that cannot begin is reported at once with success false and status 0.
            engine.onOnOffResult(onCompletion, it, false, deviceName, 0)
            Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
