package com.renbevia.smartplus.presentation.refactor_view.preset

import com.renbevia.smartplus.data.RoutineBean

// No routines stored: an empty list.
internal fun presetViewModelGetPresetInfo1_2_1(viewModel: PresetViewModel) {
    viewModel.mList.value = mutableListOf()
}

// The stored routines (null when they could not be read).
internal fun presetViewModelGetPresetInfo1_2_2(viewModel: PresetViewModel, list: List<RoutineBean>?) {
    viewModel.mList.value = list
}
