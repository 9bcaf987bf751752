package com.renbevia.smartplus.data

/** The "new app available" notice of the mesh configuration. */
data class MeshConfig(
    val isNotifyNewApp: Boolean = false,
    val isForceUpdateNewApp: Boolean = false,
    val targetAppUpgradeType: Int = 0,
    val targetVersionAndroid: Int = 0,
    val newAppMessageTitle: String = "",
    val newAppMessageContent: String = "",
    val newAppPathAndroid: String = ""
)
