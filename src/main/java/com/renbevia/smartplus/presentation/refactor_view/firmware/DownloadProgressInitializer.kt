/*
 * Creates a new, empty MutableLiveData of OtaDevice on each call, acting as a Function0
 * initializer for download progress.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import androidx.lifecycle.MutableLiveData
import com.renbevia.smartplus.data.OtaDevice

/**
 * Initializer for mDownloadProgress MutableLiveData.
 */
internal object DownloadProgressInitializer : Function0<MutableLiveData<OtaDevice>> {
    override fun invoke(): MutableLiveData<OtaDevice> =
        MutableLiveData()
}
