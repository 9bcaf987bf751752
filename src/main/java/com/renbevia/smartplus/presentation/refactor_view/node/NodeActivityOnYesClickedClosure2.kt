/*
 * Handler that takes an optional throwable: it always logs that the method ended, logs any
 * throwable, and only for a timeout hides the activity's dialog and asks the activity to retry the
 * device reset.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.TimeoutCancellationException

class NodeActivityOnYesClickedClosure2(internal val activity: NodeActivity) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        LogUtil.e("方法结束")
        throwable?.let {
            LogUtil.e(it)
            // Any other throwable, including ordinary cancellation, is only logged.
            when (it) {
                is TimeoutCancellationException -> {
                    activity.hideDialog()
                    activity.retryResetDevice(
                        NodeActivityOnYesClickedSpecialInlinedApplyLambda2x1(this)
                    )
                }
            }
        }
    }
}
