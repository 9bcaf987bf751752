/*
 * Returns the activity's default ViewModelProvider.Factory, which builds a view model when the
 * store does not hold one yet.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class HomeActivitySpecialInlinedViewModelsClosure3(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }

}
