/*
 * Returns the given activity's ViewModelStore each time it is invoked, reading the property when
 * called rather than once.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

import kotlin.jvm.internal.Lambda

class ProfileActivitySpecialInlinedViewModelsClosure2(private val activity: ComponentActivity) :
    Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
