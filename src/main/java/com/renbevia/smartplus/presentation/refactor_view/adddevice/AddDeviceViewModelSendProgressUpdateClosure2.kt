/*
 * Creates a separate, value-less MutableLiveData of two integers and a string on every invoke,
 * with nothing cached between calls.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import androidx.lifecycle.MutableLiveData

internal object AddDeviceViewModelSendProgressUpdateClosure2 : () -> MutableLiveData<Triple<Int, Int, String>> {
    override fun invoke(): MutableLiveData<Triple<Int, Int, String>> {
        return MutableLiveData<Triple<Int, Int, String>>()
    }
}
