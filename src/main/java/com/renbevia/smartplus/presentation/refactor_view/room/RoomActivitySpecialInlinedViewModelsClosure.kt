/*
 * Wraps a ComponentActivity as a no-argument function that returns the activity's default
 * ViewModelProvider.Factory, read again on each call.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class RoomActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
