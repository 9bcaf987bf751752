/*
 * Returns the given activity's default ViewModelProvider.Factory on each call, as a Function0 for
 * code that asks for a factory producer.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class FirmwareUpdateActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
