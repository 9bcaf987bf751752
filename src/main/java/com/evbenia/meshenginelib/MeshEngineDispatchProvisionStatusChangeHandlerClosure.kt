/*
 * Runnable that reports a status to the pair's provision handler under PROVISION_DEVICE's str, if
 * set.
 */
package com.evbenia.meshenginelib

internal class MeshEngineDispatchProvisionStatusChangeHandlerClosure(private val pair: EngineChangeHandlerPair, private val status: Int): Runnable {
    override fun run() {
        pair.provisionChangedHandler?.invoke(MeshCommand.PROVISION_DEVICE.str, status)
    }
}
