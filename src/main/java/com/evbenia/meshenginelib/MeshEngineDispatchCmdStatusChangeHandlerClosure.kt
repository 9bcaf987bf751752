/*
 * Runnable that hands a command and its result map to the pair's command-state handler, keyed by
 * the command's str.
 */
package com.evbenia.meshenginelib

internal class MeshEngineDispatchCmdStatusChangeHandlerClosure(private val pair: EngineChangeHandlerPair, private val resultCommand:MeshCommand, private val result: Map<String, Any>?): Runnable {
    override fun run() {
        pair.cmdStateChangedHandler?.invoke(resultCommand.str, Pair(resultCommand, result))
    }
}
