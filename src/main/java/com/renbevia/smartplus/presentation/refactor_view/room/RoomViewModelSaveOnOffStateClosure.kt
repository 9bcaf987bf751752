/*
 * Runs as the callback of a group component lookup. Each component name that maps to a non-empty
 * device id through Utility gets a JSON object holding only power, set to the captured state, sent
 * to ThinCloudManager.updateDeviceWithID. Names without an id are skipped.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.utils.Utility

internal class RoomViewModelSaveOnOffStateClosure(
    private val model: RoomViewModel,
    private val state: Boolean
) : Function2<MeshCommand, List<String>, Unit> {
    override fun invoke(meshCommand: MeshCommand, componentList: List<String>) {
        componentList.forEach {
            val deviceId: String = Utility.getDeviceIDFromName(it)
            if (deviceId.isNotEmpty()) {
                val mJsonObject = JsonObject()
                mJsonObject.addProperty("power", state)
                ThinCloudManager.updateDeviceWithID(deviceId, mJsonObject)
            }

        }
    }
}
