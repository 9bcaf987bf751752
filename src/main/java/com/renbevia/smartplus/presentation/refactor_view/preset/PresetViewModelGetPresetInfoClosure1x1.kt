package com.renbevia.smartplus.presentation.refactor_view.preset

import kotlinx.coroutines.CoroutineScope

// Clears the preset list of the view model that started the loading closure.
internal class PresetViewModelGetPresetInfoClosure1x1(
    private val closure: PresetViewModelGetPresetInfoClosure
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        closure.viewModel.mList.value = mutableListOf()
    }
}
