package com.renbevia.smartplus.presentation.refactor_view.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect

/** Collects [MeshRepairViewModel.mNetConnectivity] and, once the network is connected,
 * cancels the given scope and updates [MeshRepairViewModel.mCurrentUIState] and
 * [MeshRepairViewModel.mProgressBarState]
 *
 * */
internal class MeshRepairViewModelDoCheckingClosure3(private val model: MeshRepairViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        model.mNetConnectivity.collect { netConnectivity: Boolean ->


            if (netConnectivity) {

                scope.cancel()

                model.mCurrentUIState.value = MeshRepairViewModel.RepairState.MESH_CONNECTED
                model.mProgressBarState.value = false

            }
        }
    }
}
