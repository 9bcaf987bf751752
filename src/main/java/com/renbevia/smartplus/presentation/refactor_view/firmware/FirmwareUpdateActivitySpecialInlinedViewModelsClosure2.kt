/*
 * Returns the given activity's ViewModelStore on each call, as a Function0 for code that takes a
 * store producer.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class FirmwareUpdateActivitySpecialInlinedViewModelsClosure2(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
