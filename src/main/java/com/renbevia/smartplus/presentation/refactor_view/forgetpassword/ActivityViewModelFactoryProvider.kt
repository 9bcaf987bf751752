/*
 * When called, gives a fragment its host activity's default ViewModel factory, so ViewModels it
 * creates can be shared with that activity.
 */
package com.renbevia.smartplus.presentation.refactor_view.forgetpassword

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the host activity's default ViewModelProvider factory.
 */
internal class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {
    /**
     * requireActivity throws if the fragment is not attached, so invoke only after attachment.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
