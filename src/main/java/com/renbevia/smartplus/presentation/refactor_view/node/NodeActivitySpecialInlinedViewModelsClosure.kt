/*
 * Wraps a ComponentActivity as a no-argument function that yields the activity's default ViewModel
 * factory.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class NodeActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Read from the activity on every invoke, not captured at construction.
        return activity.defaultViewModelProviderFactory
    }
}
