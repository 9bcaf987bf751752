/*
 * Callback for a group-component lookup that pushes a hue change to the cloud. For each component
 * name that maps to a device ID, it sends power on, the hue, the saturation and HUE as the last
 * color mode.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

class NodeViewModelSaveHueValueClosure(
    private val model: NodeViewModel,
    private val hue: Int,
    private val saturation: Int
) :
    (MeshCommand, List<String>) -> Unit {

    override fun invoke(type: MeshCommand, components: List<String>) {

        for (name in components) {
            val id = Utility.getDeviceIDFromName(name)
            // Names that yield an empty ID are skipped, so an empty component list sends nothing.
            if (id.isNotEmpty()) {
                val jsonObj = JsonObject()
                jsonObj.addProperty("power", Constants.KEY_SWITCH_ON)
                jsonObj.addProperty("hue", hue)
                jsonObj.addProperty("lastColorMode", "HUE")
                jsonObj.addProperty("saturation", saturation)
                ThinCloudManager.updateDeviceWithID(id, jsonObj)
            }
        }
    }
}
