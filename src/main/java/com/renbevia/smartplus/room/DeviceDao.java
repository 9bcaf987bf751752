/*
 * Room access to the devices table, where devices and rooms share rows keyed by deviceId. Inserts
 * replace by primary key, deletion is either a real delete or a deleted flag, and the group
 * methods change one row chosen by id.
 */
package com.renbevia.smartplus.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import java.util.List;

@Dao
public abstract class DeviceDao {
    @Query("SELECT * FROM devices")
    public abstract List<DeviceEntity> getDevices();

    /**
     * With REPLACE, inserting an existing deviceId overwrites the whole row, including the deleted
     * flag, which becomes whatever the new entity holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertDevice(DeviceEntity deviceEntity);

    // by deviceId: callers pass an entity holding only the id
    @Delete
    public abstract void deleteDevice(DeviceEntity deviceEntity);

    /**
     * Keeps the row and only sets deleted to 1, so getDevices still returns it and readers must
     * check the flag.
     */
    public void flaggedAsDeleted(DeviceEntity deviceEntity) {
        flagAsDeleted(deviceEntity.deviceId);
    }

    /**
     * Package-private, so outside this package flaggedAsDeleted is the way in. An unknown id
     * changes no row.
     */
    @Query("UPDATE devices SET deleted = 1 WHERE deviceId = :deviceId")
    abstract void flagAsDeleted(String deviceId);

    /**
     * Removes every row, flagged ones included.
     */
    @Query("DELETE FROM devices")
    public abstract void deleteAllDevices();

    // the devices (or the room) of that name
    @Query("SELECT * FROM devices WHERE deviceName = :deviceName")
    public abstract List<DeviceEntity> getDevicesWithId(String deviceName);

    /**
     * Returns at most one entry, because deviceId is the primary key, and an empty list for an
     * unknown id.
     */
    @Query("SELECT * FROM devices WHERE deviceId = :deviceId")
    public abstract List<DeviceEntity> getDeviceInfo(String deviceId);

    @Query("UPDATE devices SET deviceBrightness = :brightness WHERE deviceId = :deviceId")
    public abstract void updateGroupBrigtness(String deviceId, int brightness);

    @Query("SELECT deviceBrightness FROM devices WHERE deviceId = :deviceId")
    public abstract int getGroupBrigtness(String deviceId);

    @Query("UPDATE devices SET deviceCct = :temperature WHERE deviceId = :deviceId")
    public abstract void updateGroupTemperature(String deviceId, int temperature);

    /**
     * Changes only deviceName and leaves the id as it was.
     */
    @Query("UPDATE devices SET deviceName = :name WHERE deviceId = :deviceId")
    public abstract void updateGroupName(String deviceId, String name);

    // a room is renamed: its id is its name
    @Query("UPDATE devices SET deviceId = :name, deviceName = :name WHERE deviceId = :groupName")
    public abstract void updateGroupIDAndName(String groupName, String name);
}
