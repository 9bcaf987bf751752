/*
 * Implements a suspend function on a CoroutineScope that collects mReconnectThreshold only while
 * the activity lifecycle is at least minActiveState, restarting collection on each re-entry.
 */
package com.renbevia.smartplus.refactor_common

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

// Opens the reconnect threshold dialog once the view model reports the threshold was reached.
class BaseActivityOnCreateInlinedLaunchAndRepeatOnLifecycleClosure2(
	private val activity: ComponentActivity,
	private val minActiveState: Lifecycle.State,
	private val baseActivity: BaseActivity
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		activity.repeatOnLifecycle(minActiveState) {
			baseActivity.mBaseViewModel.mReconnectThreshold.collect { reached ->
				LogUtil.d("robin_check reconnecting check mReconnectThreshold reach liveData get -> $reached")
				if (reached) {
					// launchWhenResumed holds the dialog until baseActivity is resumed, so a true
					// value received while it is only started waits rather than opening early;
					// false values are logged and ignored.
					baseActivity.lifecycleScope.launchWhenResumed {
						baseActivity.openReconnectThresholdDialog()
					}
				}
			}
		}
	}
}
