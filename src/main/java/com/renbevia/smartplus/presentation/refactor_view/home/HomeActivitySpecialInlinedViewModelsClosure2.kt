/*
 * Returns the given activity's ViewModelStore on each call, so view models kept there live as long
 * as the activity.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HomeActivitySpecialInlinedViewModelsClosure2(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }

}
