/*
 * Wraps the activity in a suspend function value that, once launched in a coroutine, keeps a
 * lifecycle-bound block running.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

// Runs the mesh config check each time the activity reaches STARTED
internal class OnBoardingActivityCheckMeshConfigClosure(
    internal val activity: OnBoardingActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the activity is destroyed; the block is cancelled whenever the activity
        // drops below STARTED and is launched again when it returns.
        activity.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            OnBoardingActivityCheckMeshConfigClosure1x1(this)
        )
    }
}
