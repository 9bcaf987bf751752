/*
 * Copies a ResponseBody into a file chunk by chunk and reports percentage progress to
 * FirmwareUpdateViewModel on the main thread after each chunk. When the input ends, it calls
 * finishDownload and then closes the streams.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

/**
 * Handles streaming download of file from server with progress tracking.
 */
class DownloadFileAction(
    private val model: FirmwareUpdateViewModel,
    private val file: File,
    private val requestBody: ResponseBody,
    private val deviceName: String
) {
    suspend fun download() {
        var totalRead = 0
        val outputStream = file.outputStream()
        val inputStream = requestBody.byteStream().buffered()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytes: Int

        while (inputStream.read(buffer).also { bytes = it } != -1) {
            outputStream.write(buffer, 0, bytes)
            totalRead += bytes
            // The percentage is taken against contentLength; for example, 512 of 2048 bytes read
            // gives 25.0.
            val progress = (totalRead.toFloat() / requestBody.contentLength()) * 100
            // The model is only called on Dispatchers.Main, so the coroutine switches context for
            // every chunk.
            withContext(Dispatchers.Main) {
                model.reportDownloadProgress(deviceName, progress)
            }
        }

        // Report completion on the main thread
        withContext(Dispatchers.Main) {
            model.finishDownload(deviceName)
        }

        // The streams are closed only after finishDownload has returned.
        requestBody.close()
        outputStream.close()
        inputStream.close()
    }
}
