package com.renbevia.smartplus.refactor_common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] each time the owner reaches STARTED, cancelling it when the owner stops.
 */
suspend fun LifecycleOwner.repeatOnLifecycleStarted(block: suspend CoroutineScope.() -> Unit) {
    repeatOnLifecycle(Lifecycle.State.STARTED, block)
}
