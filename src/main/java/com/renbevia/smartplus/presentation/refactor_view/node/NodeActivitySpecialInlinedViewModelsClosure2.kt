/*
 * Wraps a ComponentActivity as a no-argument function that yields the activity's ViewModelStore.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class NodeActivitySpecialInlinedViewModelsClosure2(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Fetched from the activity on every call, not cached.
        return activity.viewModelStore
    }
}
