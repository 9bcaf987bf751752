/*
 * Creates a separate, value-less Boolean MutableLiveData on each invoke; the singleton object
 * keeps no state.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import androidx.lifecycle.MutableLiveData

internal object AddDeviceViewModelMPutClosure2 : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData<Boolean>()
    }
}
