/*
 * Returns the activity's ViewModelStore each time it is called, so ViewModels created through it
 * share the activity's lifetime.
 */
package com.renbevia.smartplus.refactor_common

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class BaseActivitySpecialInlinedViewModelsClosure2(private val activity: ComponentActivity):
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }

}
