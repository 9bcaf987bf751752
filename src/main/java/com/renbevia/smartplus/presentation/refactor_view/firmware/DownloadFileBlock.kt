/*
 * Copies the response stream into the file in chunks on the calling thread and posts progress and
 * completion updates through a main-looper Handler. Both streams are closed by use before the
 * completion update is posted.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.os.Handler
import android.os.Looper
import java.io.File
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody

/**
 * Writes the downloaded firmware [body] into [file], reporting the percentage and the end of the
 * download to [viewModel] on the main thread.
 */
internal class DownloadFileBlock(
    internal val viewModel: FirmwareUpdateViewModel,
    internal val file: File,
    private val body: ResponseBody,
    internal val deviceName: String
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun run() {
        file.parentFile?.mkdirs()
        // contentLength is -1 when the size is unknown, which skips every progress update below.
        val total = body.contentLength()
        var totalRead = 0L
        // Starting at -1 makes the first chunk post even at 0%. After that, a post happens only
        // when the whole-number percent changes. For example, with a total of 1,000,000 bytes,
        // reading 8,192 gives 0.8192, which is 0.
        var lastProgress = -1
        body.byteStream().buffered().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var bytes = input.read(buffer)
                while (bytes != -1) {
                    output.write(buffer, 0, bytes)
                    totalRead += bytes
                    if (total > 0) {
                        // Each post gets a fresh holder, so a later chunk cannot change a value
                        // that is already queued.
                        val progress = Ref.FloatRef()
                        progress.element = totalRead * 100f / total
                        if (progress.element.toInt() != lastProgress) {
                            lastProgress = progress.element.toInt()
                            mainHandler.post { DownloadProgressUpdate(this, progress).update() }
                        }
                    }
                    bytes = input.read(buffer)
                }
            }
        }
        mainHandler.post { DownloadCompleteUpdate(this).update() }
    }
}
