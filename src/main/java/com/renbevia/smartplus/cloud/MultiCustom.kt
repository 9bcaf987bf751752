/*
 * Holds a device name, a cloud command and the matching device entity as one mutable record.
 */
package com.renbevia.smartplus.cloud

import co.welvevio.thincloud.tcsdk.thincloud.models.Command

import com.renbevia.smartplus.room.DeviceEntity

class MultiCustom(deviceName: String, deviceCommand: Command, deviceEntity: DeviceEntity) {
    var mDeviceName: String = deviceName
    var mDeviceCommand: Command = deviceCommand
    var mDeviceEntity: DeviceEntity =deviceEntity
}
