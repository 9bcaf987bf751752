/*
 * Device kinds of routine tasks; parcels store the name, so renaming a constant breaks reading.
 */
package com.renbevia.smartplus.data

enum class DeviceType {
    DEVICE_TYPE_HSL,
    DEVICE_TYPE_CTL,
    DEVICE_TYPE_LIGHT_DIMMABLE,
    DEVICE_TYPE_SWITCH
}
