/*
 * Packs a fragment, a minimum lifecycle state and a suspend block into a suspend function of a
 * scope, restarting the block in step with the fragment's view lifecycle.
 */
package com.renbevia.smartplus.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] every time the fragment's view lifecycle reaches [minActiveState].
 */
class ViewLaunchAndRepeatWithViewLifecycleClosure(
    internal val fragment: Fragment,
    internal val minActiveState: Lifecycle.State,
    internal val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // viewLifecycleOwner is read at invoke time, so this must run while the fragment has a
        // view, or Fragment throws; the call suspends until that view lifecycle is destroyed.
        fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            // Runs in the inner scope given by repeatOnLifecycle, which is cancelled whenever the
            // lifecycle falls below minActiveState.
            block()
        }
    }
}
