/*
 * Ties a lifecycle owner to optional listeners for command-state, network, provision and scan
 * changes; every listener left out stays null.
 */
package com.evbenia.meshenginelib

import androidx.lifecycle.LifecycleOwner
import java.util.UUID

class EngineChangeHandlerPair(
        val targetObject: LifecycleOwner,
        val cmdStateChangedHandler: ((String, Pair<MeshCommand, Any?>) -> Unit)? = null,
        val networkChangedHandler: ((String, Int) -> Unit)? = null,
        val provisionChangedHandler: ((String, Int) -> Unit)? = null,
        val scanChangedHandler: ((String, UUID) -> Unit)? = null
)
