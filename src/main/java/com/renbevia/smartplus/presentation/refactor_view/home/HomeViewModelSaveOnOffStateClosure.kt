/*
 * Wraps a HomeViewModel and a Boolean state as a callback that takes a MeshCommand and component
 * names.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import com.renbevia.smartplus.meshmanagement.MeshCommand

internal class HomeViewModelSaveOnOffStateClosure(private val model: HomeViewModel, private val state: Boolean) :
    (MeshCommand, List<String>) -> Unit {
    override fun invoke(type: MeshCommand, components: List<String>) {
    }
}
