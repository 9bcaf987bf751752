package com.renbevia.smartplus.presentation.refactor_view.preset

import kotlinx.coroutines.CoroutineScope

// Loads the stored routines of the current network into the view model's list.
internal class PresetViewModelGetPresetInfoClosure(
    internal val viewModel: PresetViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.presetViewModelGetPresetInfo1()
    }
}
