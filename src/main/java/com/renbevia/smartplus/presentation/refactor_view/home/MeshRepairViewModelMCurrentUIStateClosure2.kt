package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.lifecycle.MutableLiveData

/** The init function for [MeshRepairViewModel.mCurrentUIState]
 * Set the default value to [MeshRepairViewModel.RepairState.IDLE]
 *
 * */
internal object MeshRepairViewModelMCurrentUIStateClosure2 : () -> MutableLiveData<MeshRepairViewModel.RepairState> {

    override fun invoke(): MutableLiveData<MeshRepairViewModel.RepairState> = MutableLiveData(MeshRepairViewModel.RepairState.IDLE)
}
