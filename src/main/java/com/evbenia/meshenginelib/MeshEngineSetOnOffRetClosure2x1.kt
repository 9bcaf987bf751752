/*
 * Adapts an on/off result callback into a call to engine.onOnOffResult, using the parent command's
 * completion listener and device name.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.telinkbase.model.NodeInfo

internal class MeshEngineSetOnOffRetClosure2x1(private val parent: MeshEngineSetOnOffClosure2, private val command: MeshCommand) :(Boolean,NodeInfo, Int) -> Unit {

    /**
     * nodeInfo is not forwarded.
     */
    override fun invoke(complete: Boolean,nodeInfo: NodeInfo, status: Int) {
        parent.engine.onOnOffResult(
            parent.onCompletion, command, complete, parent.deviceName, status
        )
    }
}
