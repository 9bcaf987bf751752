/*
 * Logs any uncaught failure in the download coroutine and reports it through the view model's
 * mDownloadProgress. The report is an OtaDevice that carries the device model and the destination
 * file path.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import com.renbevia.smartplus.data.OtaDevice
import com.renbevia.smartplus.utils.LogUtil
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for OTA file download coroutine.
 */
class DownloadExceptionHandler(
    private val model: FirmwareUpdateViewModel,
    private val deviceModel: String,
    private val destinationFile: File
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtil.e(exception)
        // postValue works from any thread the failing coroutine ran on; the two integer fields are
        // always 0 and 3 here.
        model.mDownloadProgress.postValue(
            OtaDevice(
                deviceModel,
                0,
                3,
                destinationFile.absolutePath
            )
        )
    }
}
