/*
 * Starts deleting a named group through MeshGroupManager and routes its later callbacks to the
 * engine; the returned pair only says whether the request began.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshGroupManager

internal class MeshEngineDeleteGroupClosure2(private val engine: MeshEngine, private val groupName:String, private val onCompletion: ((MeshCommand, Int) -> Unit)?): (MeshCommand) -> Pair<MeshState, String> {
    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // The two lambdas run later; the first reports a RESET_DEVICE success to the engine with
        // no completion handler.
        return if(MeshGroupManager.deleteGroup(groupName, {
                engine.onCmdStatusResult(null, MeshCommand.RESET_DEVICE, MeshState.ENGINE_SUCCESS)
            }, { success ->
                if(success) {
                    engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_SUCCESS)
                } else {
                    // A false result from the second callback is reported as ENGINE_TIME_OUT.
                    engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_TIME_OUT)
                }
            })) {
            Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            // When the request cannot begin, onCompletion is still told, with
            // ENGINE_ERR_INVALID_STATE.
            engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_ERR_INVALID_STATE)
            Pair(MeshState.ENGINE_ERR_INVALID_STATE, "start failed")
        }
    }
}
