/*
 * Room access to the provisioned_devices table, whose rows are keyed by a generated id rather than
 * by device name.
 */
package com.renbevia.smartplus.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;

@Dao
public interface ProvisionedDeviceDao {
    @Query("SELECT * FROM provisioned_devices")
    List<ProvisionedDeviceEntity> getAllProvisionedDevices();

    /**
     * With id 0, Room generates a new id, so inserting the same device twice creates two rows.
     */
    @Insert
    void insertDevice(ProvisionedDeviceEntity provisionedDeviceEntity);

    @Update
    void updateProvisionedDevice(ProvisionedDeviceEntity provisionedDeviceEntity);

    /**
     * Names are not unique here, so every matching row is returned.
     */
    @Query("SELECT * FROM provisioned_devices WHERE deviceName = :name")
    List<ProvisionedDeviceEntity> getDevicesFromName(String name);

    @Query("DELETE FROM provisioned_devices")
    void deleteAllProvisionedDevices();
}
