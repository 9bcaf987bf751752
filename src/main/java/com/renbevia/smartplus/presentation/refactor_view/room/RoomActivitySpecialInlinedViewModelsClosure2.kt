/*
 * Wraps a ComponentActivity as a no-argument function that returns the activity's ViewModelStore,
 * read again on each call.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class RoomActivitySpecialInlinedViewModelsClosure2(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
