package com.renbevia.smartplus.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A device provisioned into the mesh, with its firmware version and last firmware check. */
@Entity(tableName = "provisioned_devices")
public class ProvisionedDeviceEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String deviceName;
    public String deviceModel;
    public String firmwareVersion;
    public String firmwareCheckedOn;
}
