/*
 * A named preset holding colour, saturation and lightness values plus a device list.
 */
package com.renbevia.smartplus.data

data class PresetBean(
    var uuid: String,
    var presetName: String,
    var color: Int,
    var saturation: Int,
    var lightness: Int,
    var deviceList: MutableList<String>
)
