/*
 * Collects mesh network health values. CRASHED and NODE_PHASE_ISSUE open the activity's resetting
 * dialog, and every other value is ignored.
 */
package com.renbevia.smartplus.refactor_common

import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.meshmanagement.MeshEngine
import kotlinx.coroutines.flow.FlowCollector

class BaseActivityOnCreateInlinedLaunchAndRepeatOnLifecycleLambda1x1x1(private val activity: BaseActivity): FlowCollector<MeshEngine.NetworkInfoHealthy> {

    override suspend fun emit(value: MeshEngine.NetworkInfoHealthy) {
        when (value) {
            MeshEngine.NetworkInfoHealthy.CRASHED, MeshEngine.NetworkInfoHealthy.NODE_PHASE_ISSUE -> {
                // Opening waits until the activity is resumed, so a value that arrives while it is
                // paused is deferred, not dropped.
                activity.lifecycleScope.launchWhenResumed {
                    activity.openResettingDialog()
                }
            }
            else -> {
            }
        }
    }
}
