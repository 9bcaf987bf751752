/*
 * Registers one listener object under every given event type and returns it so callers can remove
 * it early; once handle returns true, the listener removes itself.
 */
package com.evbenia.meshenginelib.core

import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener

// listens to the given event types until handle returns true
internal fun MeshCore.listenUntil(vararg types: String, handle: (Event<String>) -> Boolean): EventListener<String> {
    val listener = object : EventListener<String> {
        override fun performed(event: Event<String>) {
            if (handle(event)) removeEventListener(this)
        }
    }
    types.forEach { addEventListener(it, listener) }
    return listener
}
