/*
 * Marks the block's download as finished by replacing its view model's progress value with a final
 * OtaDevice.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import com.renbevia.smartplus.data.OtaDevice

internal class DownloadCompleteUpdate(private val block: DownloadFileBlock) {

    fun update() {
        // Progress is fixed at 100 with state 2, where the in-progress update posts state 1.
        block.viewModel.mDownloadProgress.value = OtaDevice(
            block.deviceName,
            100,
            2,
            block.file.absolutePath
        )
    }
}
