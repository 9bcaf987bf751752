/*
 * Returns the host activity's default ViewModelProvider.Factory, for building view models stored
 * with that activity; requireActivity throws if the fragment is not attached.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class MasterControlFragmentSpecialInlinedActivityViewModelsClosure2(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
