package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.lifecycle.MutableLiveData

/** The init function for [MeshRepairViewModel.mProgressBarState]
 * Set default value to false
 *
 * */
internal object MeshRepairViewModelMProgressBarStateClosure2 : () -> MutableLiveData<Boolean> {

    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
