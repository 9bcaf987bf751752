package com.renbevia.smartplus.presentation.refactor_view.home

import com.evbenia.meshenginelib.apihelper.MeshDeviceHelper

/** Check all devices in the mesh to find devices whose net key phase is not 0.
 * Returns true and publishes the devices when any are found.
 *
 * */
internal class MeshRepairViewModelDoCheckingClosure2(private val model: MeshRepairViewModel) : () -> Boolean {
    override fun invoke(): Boolean {

        val devices = MeshDeviceHelper.getAllDevice().filter { it.netKeyPhase != 0 }

        if (devices.isNotEmpty()) {

            model.mDefectiveDevices.value = devices

            model.mCurrentUIState.value = MeshRepairViewModel.RepairState.DEVICE_PHASE_INCORRECT

            return true
        }

        return false
    }
}
