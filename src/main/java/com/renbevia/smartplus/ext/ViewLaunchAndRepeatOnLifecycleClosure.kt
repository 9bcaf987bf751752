/*
 * Packs an activity, a minimum lifecycle state and a suspend block into a suspend function that
 * takes a coroutine scope, so a launcher can start it; invoking it hands the activity's
 * repeatOnLifecycle an object built from this closure.
 */
package com.renbevia.smartplus.ext

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] on the activity every time its lifecycle reaches [minActiveState].
 */
class ViewLaunchAndRepeatOnLifecycleClosure(
    internal val activity: ComponentActivity,
    internal val minActiveState: Lifecycle.State,
    internal val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle suspends until the activity is destroyed, restarting its block each
        // time minActiveState is reached and cancelling it when the lifecycle drops below.
        activity.repeatOnLifecycle(minActiveState, ViewLaunchAndRepeatOnLifecycleClosure1x1(this))
    }
}
