package com.renbevia.smartplus.presentation.refactor_view.home

import com.renbevia.smartplus.meshmanagement.MeshCommand

/** The callback for the mesh factory reset action.
 *
 * @property model The view model instance.
 *
 * */
internal class MeshRepairViewModelDoResettingClosure1x1x1(private val model: MeshRepairViewModel) : (MeshCommand, String) -> Unit {

    override fun invoke(type: MeshCommand, name: String) {

        if (name.isNotEmpty()) {

            model.isResetting = true

        } else {

            model.mProgressBarState.value = false
        }

    }
}
