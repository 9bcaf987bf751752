/*
 * Returns the host activity's ViewModelStore, so view models created through it belong to the
 * activity; requireActivity throws if the fragment has no activity.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class MasterControlFragmentSpecialInlinedActivityViewModelsClosure(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
