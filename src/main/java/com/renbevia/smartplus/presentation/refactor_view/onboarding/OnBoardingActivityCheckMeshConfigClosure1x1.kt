/*
 * Coroutine body that collects the activity's mesh config flow and, for each config with
 * isNotifyNewApp set, shows the new-app dialog with its force flag.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

internal class OnBoardingActivityCheckMeshConfigClosure1x1(
    private val closure: OnBoardingActivityCheckMeshConfigClosure
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Offer the new app whenever the mesh config asks for it.
        closure.activity.meshConfig.collect {
            // Null emissions are skipped without showing anything.
            it?.let {
                if (it.isNotifyNewApp)
                    closure.activity.showNewAppSuggestion(
                        it.isForceUpdateNewApp,
                        it
                    )
            }
        }
    }
}
