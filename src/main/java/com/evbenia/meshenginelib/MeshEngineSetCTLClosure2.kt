/*
 * Sets a component's lightness and color temperature through MeshComponentManager.setCTL and
 * reports to onCompletion with engine.onCtlResult. The report comes from the manager's callback,
 * from an immediate echo of the request when tracing with acknowledgement is on, or as a
 * zero-valued failure when setCTL returns false.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.manager.MeshComponentManager

// 色温设置 L CT
internal class MeshEngineSetCTLClosure2(
    private val engine: MeshEngine,
    private val componentName: String,
    private val lightness: Int,
    private val temp: Int,
    private val onCompletion: OnComponentSetColorTempCompletion
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for setting color temperature
        val result = MeshComponentManager.setCTL(componentName, lightness, temp, 0, false, 250, 0) { complete, nodeInfo, lightness1, lightness2, temp1, temp2, status ->
            engine.onCtlResult(onCompletion, command, complete, componentName, lightness1, temp1, lightness2, temp2, status)
        }
        if (result) {
            if (engine.isTracingAck)
                if (engine.isTracing) {
                    engine.onCtlResult(onCompletion, command, true, componentName, lightness, temp, lightness, temp, 0)
                }
            return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
        } else {
            engine.onCtlResult(onCompletion, command, false, componentName, 0, 0, 0, 0, 0)
            return Pair(MeshState.ENGINE_ERR_INVALID_STATE, "cmd busy")
        }
    }
}
