/*
 * Returns the activity's default ViewModel factory each time it is called, as a no-argument
 * function that supplies a factory.
 */
package com.renbevia.smartplus.refactor_common

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class BaseActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
