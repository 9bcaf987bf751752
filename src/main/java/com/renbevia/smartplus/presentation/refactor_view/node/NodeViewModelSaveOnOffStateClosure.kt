/*
 * Callback for a group-component lookup that sends the given power state to the cloud, with one
 * update per component name that maps to a device ID.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.utils.Utility

class NodeViewModelSaveOnOffStateClosure(private val model: NodeViewModel, private val state: Boolean) :
    (MeshCommand, List<String>) -> Unit {

    override fun invoke(type: MeshCommand, components: List<String>) {

        for (name in components) {
            val id = Utility.getDeviceIDFromName(name)
            if (id.isNotEmpty()) {
                val jsonObj = JsonObject()
                // The payload carries only power, while the hue closure always forces power on.
                jsonObj.addProperty("power", state)
                ThinCloudManager.updateDeviceWithID(id, jsonObj)
            }
        }
    }
}
