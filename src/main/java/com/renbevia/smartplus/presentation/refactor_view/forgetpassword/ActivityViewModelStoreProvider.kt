/*
 * Returns the host activity's ViewModelStore, so a fragment can scope its ViewModels to the
 * activity together with the factory provider.
 */
package com.renbevia.smartplus.presentation.refactor_view.forgetpassword

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Provides the host activity's viewModelStore.
 */
internal class ActivityViewModelStoreProvider(private val fragment: Fragment) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore
}
