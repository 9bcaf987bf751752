/*
 * Runnable that forwards an opcode and status to the pair's network handler, if one is set.
 */
package com.evbenia.meshenginelib

internal class MeshEngineDispatchNetworkStatusChangeHandlerClosure(private val pair: EngineChangeHandlerPair, private val opcode:String, private val status:Int): Runnable {
    override fun run() {
        pair.networkChangedHandler?.invoke(opcode, status)
    }
}
