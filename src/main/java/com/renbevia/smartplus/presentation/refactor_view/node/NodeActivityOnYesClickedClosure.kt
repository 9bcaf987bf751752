/*
 * Shows the progress dialog, asks the mesh engine to reset the node, and suspends until its
 * callback delivers a result code or RESET_TIMEOUT passes. On ENGINE_SUCCESS it logs and passes
 * true to returnResult. Any other code logs the failure and shows the delete-error snackbar.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.view.View

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.suspendCoroutineWithTimeout
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope

/**
 * Resets the node and waits for the mesh to answer; throws TimeoutCancellationException when the node
 * does not answer in time (NodeActivityOnYesClickedClosure2 then offers to retry).
 */
internal class NodeActivityOnYesClickedClosure(
    private val activity: NodeActivity,
    private val isResetDone: AtomicReference<Boolean?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.showDialog()
        LogUtil.e("start resetDevice")
        val resultCode = activity.suspendCoroutineWithTimeout<Int>(RESET_TIMEOUT) { continuation ->
            MeshEngineManager.shared.mEngine.resetDevice(activity.mNodeName) { _, result ->
                if (isResetDone.getAndSet(true) != true) {
                    continuation.resume(result)
                }
            }
        }
        // Reached only when a result code arrived in time.
        activity.hideDialog()
        if (resultCode == MeshState.ENGINE_SUCCESS.value) {
            FileWrite.getInstance().save("Device got reset->${activity.mNodeName}")
            activity.returnResult(true)
        } else {
            FileWrite.getInstance().save("Device reset failed")
            Utility.snackBar(activity.getString(R.string.error_device_delete), activity.findViewById<View>(R.id.node_container))
        }
    }

    companion object {
        /**
         * 15 seconds, in milliseconds.
         */
        private const val RESET_TIMEOUT = 15000L
    }
}
