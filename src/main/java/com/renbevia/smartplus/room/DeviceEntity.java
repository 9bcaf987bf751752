package com.renbevia.smartplus.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A cloud device or a room (a room is stored with its name as deviceId) and its last light values.
 */
@Entity(tableName = "devices")
public class DeviceEntity {
    @PrimaryKey
    @NonNull
    public String deviceId = "";

    public String physicalId;
    public String deviceTypeId;
    public String deviceName;
    public int deviceHue;
    public int deviceBrightness;
    public int deviceSaturation;
    public int deviceCct;
    // set when deleting the device from the cloud failed
    public boolean deleted;
}
