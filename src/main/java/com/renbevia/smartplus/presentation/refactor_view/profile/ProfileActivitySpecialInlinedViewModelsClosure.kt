/*
 * Supplies the given activity's default ViewModel factory as a no-argument function, for anywhere
 * a lambda that produces a factory is expected.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import kotlin.jvm.internal.Lambda

class ProfileActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) :
    Lambda<ViewModelProvider.Factory>(0),
    Function0<ViewModelProvider.Factory> {
    /**
     * Reads the factory on each call rather than at construction, so it reflects the activity at
     * invoke time.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
