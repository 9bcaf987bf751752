/*
 * Logs any uncaught exception from the coroutine it is installed in and posts (0, 3, path of file)
 * to sendProgressUpdate. This is the same triple shape the download uses for its percentage
 * states.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import com.renbevia.smartplus.utils.LogUtil
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler of the firmware download: reports the download as failed.
 */
internal class AddDeviceViewModelDownloadFirmwareFileInlinedCoroutineExceptionHandlerClosure(
    key: CoroutineContext.Key<*>,
    private val viewModel: AddDeviceViewModel,
    private val file: File
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtil.e(exception)
        viewModel.sendProgressUpdate.postValue(Triple(0, 3, file.absolutePath))
    }
}
