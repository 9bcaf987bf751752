package com.renbevia.smartplus.presentation.refactor_view.preset

import com.renbevia.smartplus.data.RoutineBean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

// Publishes the loaded preset list to the view model that started the loading closure.
internal class PresetViewModelGetPresetInfoClosure1x2(
    private val closure: PresetViewModelGetPresetInfoClosure,
    private val list: AtomicReference<List<RoutineBean>?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        closure.viewModel.mList.value = list.get()
    }
}
