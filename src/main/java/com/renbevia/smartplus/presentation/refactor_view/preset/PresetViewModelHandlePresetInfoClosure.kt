package com.renbevia.smartplus.presentation.refactor_view.preset

import com.renbevia.smartplus.data.PresetBean
import kotlinx.coroutines.CoroutineScope

// Adds (1), updates (2) or deletes (3) a preset in the stored list, then calls saveOrUpdate.
internal class PresetViewModelHandlePresetInfoClosure(
    private val viewModel: PresetViewModel,
    private val isType: Int,
    private val presetBean: PresetBean,
    private val saveOrUpdate: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.presetViewModelHandlePresetInfo1(isType, presetBean, saveOrUpdate)
    }
}
