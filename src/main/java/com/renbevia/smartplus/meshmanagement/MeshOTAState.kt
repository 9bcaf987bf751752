package com.renbevia.smartplus.meshmanagement

/** States of a mesh node's firmware update; the values are the SDK's OTA status bytes. */
enum class MeshOTAState(val value: Int) {
    OTA_UPGRADE_STATUS_CONNECTED(0),
    OTA_UPGRADE_STATUS_DISCONNECTED(1),
    OTA_UPGRADE_STATUS_IN_PROGRESS(2),
    OTA_UPGRADE_STATUS_COMPLETED(3)
}
