/*
 * Creates a new, valueless MutableLiveData for toast message strings on each call, so separate
 * calls never share one instance.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.lifecycle.MutableLiveData

/** The init function for [MeshRepairViewModel.mToast].
 *
 *  */
internal object MeshRepairViewModelMToastClosure2 : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> = MutableLiveData()
}
