/*
 * Wraps an activity in a zero-argument function that returns that activity's view-model store each
 * time it is invoked.
 */
package com.renbevia.smartplus.presentation.refactor_view.welcome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class WelcomeActivitySpecialInlinedViewModelsClosure2(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {
    /**
     * The store is read on every call, not cached when the object is built.
     */
    override fun invoke(): ViewModelStore {
        return this.activity.viewModelStore
    }
}
