/*
 * Returns, with no arguments, the given activity's default ViewModelProvider.Factory, so
 * ViewModels obtained through it are created the way the activity itself would create them.
 */
package com.renbevia.smartplus.presentation.refactor_view.welcome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class WelcomeActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) : Lambda<ViewModelProvider.Factory>(0),
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return this.activity.defaultViewModelProviderFactory
    }
}
