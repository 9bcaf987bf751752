/*
 * Implements a suspend function on a CoroutineScope that feeds each mNetworkInfoHealthy value from
 * the base view model to a BaseActivityOnCreateInlinedLaunchAndRepeatOnLifecycleLambda1x1x1 bound
 * to baseActivity.
 */
package com.renbevia.smartplus.refactor_common

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

// Collects the network health flow while the activity is at least in minActiveState.
class BaseActivityOnCreateInlinedLaunchAndRepeatOnLifecycleClosure(
	private val activity: ComponentActivity,
	private val minActiveState: Lifecycle.State,
	private val baseActivity: BaseActivity
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// The block is cancelled whenever the lifecycle drops below minActiveState and restarted
		// on return, so invoke suspends until destruction.
		activity.repeatOnLifecycle(minActiveState) {
			baseActivity.mBaseViewModel.mNetworkInfoHealthy.collect(BaseActivityOnCreateInlinedLaunchAndRepeatOnLifecycleLambda1x1x1(baseActivity))
		}
	}
}
