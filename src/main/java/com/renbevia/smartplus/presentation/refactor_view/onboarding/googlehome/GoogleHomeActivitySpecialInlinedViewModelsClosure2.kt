/*
 * Returns the activity's ViewModelStore when invoked, so ViewModels placed there share the
 * activity's store.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class GoogleHomeActivitySpecialInlinedViewModelsClosure2(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
