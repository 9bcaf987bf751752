/*
 * Runnable that passes a name and UUID to the pair's scan handler when that handler is non-null.
 */
package com.evbenia.meshenginelib

import java.util.UUID

internal class MeshEngineDispatchScanStatusChangeHandlerClosure(private val pair: EngineChangeHandlerPair, private val name:String, private val uuid:UUID): Runnable {
    override fun run() {
        pair.scanChangedHandler?.invoke(name, uuid)
    }
}
