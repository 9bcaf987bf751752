/*
 * Copies the response body into destFile through a buffered stream. Each time the whole-number
 * percentage changes it posts (percent, 1, path) to sendProgressUpdate, and after the copy it
 * posts (100, 2, path). Both streams are closed by use; I/O errors are not caught here and leave
 * invoke after the streams close.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import java.io.File
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody

/**
 * Streams the downloaded firmware into [destFile], posting the percentage (state 1) and, at the end,
 * the finished download (state 2).
 */
internal class AddDeviceViewModelDownloadFileClosure2(
    private val viewModel: AddDeviceViewModel,
    private val destFile: File,
    private val body: ResponseBody
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        destFile.parentFile?.mkdirs()
        val total = body.contentLength()
        var totalRead = 0L
        var lastProgress = -1
        body.byteStream().buffered().use { input ->
            destFile.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var bytes = input.read(buffer)
                while (bytes != -1) {
                    output.write(buffer, 0, bytes)
                    totalRead += bytes
                    // With an unknown (-1) or zero length no percentage is posted, only the final
                    // state 2.
                    if (total > 0) {
                        // Example: 8,192 of 10,000 bytes gives 81.
                        val progress = (totalRead * 100 / total).toInt()
                        if (progress != lastProgress) {
                            lastProgress = progress
                            viewModel.sendProgressUpdate.postValue(Triple(progress, 1, destFile.absolutePath))
                        }
                    }
                    bytes = input.read(buffer)
                }
            }
        }
        viewModel.sendProgressUpdate.postValue(Triple(100, 2, destFile.absolutePath))
    }
}
