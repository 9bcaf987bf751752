package com.renbevia.smartplus.api.model

/**
 * The state a ThinCloud device command asks for.
 */
data class CRequest(
    var power: Boolean? = null,
    var brightness: Int? = null,
    var temperature: Int? = null,
    var hue: Int? = null,
    var saturation: Int? = null
)
