/*
 * Posts a mid-download update to the block's view model, reading the current percentage from a
 * shared mutable float reference at call time.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import com.renbevia.smartplus.data.OtaDevice
import com.renbevia.smartplus.utils.LogUtil
import kotlin.jvm.internal.Ref

internal class DownloadProgressUpdate(private val block: DownloadFileBlock, private val progress: Ref.FloatRef) {

    fun update() {
        LogUtil.e("downLoad Progress:" + progress.element)
        // toInt truncates toward zero, so 99.9 posts 99, and 100 only appears once the completion
        // update runs.
        block.viewModel.mDownloadProgress.value = OtaDevice(
            block.deviceName, progress.element.toInt(), 1, block.file.absolutePath
        )
    }
}
