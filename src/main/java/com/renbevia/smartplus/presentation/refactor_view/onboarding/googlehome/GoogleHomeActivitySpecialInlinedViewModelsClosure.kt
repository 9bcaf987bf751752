/*
 * Returns the activity's default ViewModelProvider.Factory each time it is invoked, for code that
 * takes a factory-supplying function.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class GoogleHomeActivitySpecialInlinedViewModelsClosure(
    private val activity: ComponentActivity
) :  () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
