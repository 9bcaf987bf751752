/*
 * Collects the activity's mesh config whenever the activity is at least started, restarting
 * collection each time it returns to that state, and shows the new-app suggestion when the config
 * asks for it.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

internal class HomeActivityCheckMeshConfigClosure(
    private val activity: HomeActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.meshConfig.collect {
                // A null config is skipped.
                val data = it ?: return@collect

                if (data.isNotifyNewApp) {
                    activity.showNewAppSuggestion(data.isForceUpdateNewApp, data)
                }
            }
        }
    }
}
