package com.renbevia.smartplus

import com.renbevia.smartplus.meshmanagement.MeshConfigManager
import com.renbevia.smartplus.utils.LogUtil

/**
 * Starts the configuration the app reads from the network at start: the mesh config
 * (MeshConfigManager.meshConfigFlow, the "new app available" notice). No config server is known to this
 * build, so the config published at start is the default one (no notice).
 */
object NetworkConfigManager {
    fun start() {
        LogUtil.d("mesh config -> ${MeshConfigManager.meshConfigFlow.value}")
    }
}
