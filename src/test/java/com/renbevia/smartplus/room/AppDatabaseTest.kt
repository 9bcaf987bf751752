package com.renbevia.smartplus.room

import androidx.preference.PreferenceManager
import com.renbevia.smartplus.SmartPlusApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private fun room(name: String) = DeviceEntity().apply {
        deviceId = name
        deviceName = name
        deviceBrightness = 100
    }

    @Test
    fun roomsAreFoundByNameRenamedAndDeletedById() {
        val dao = AppDatabase.instance.deviceDao
        dao.insertDevice(room("Kitchen"))
        dao.insertDevice(DeviceEntity().apply { deviceId = "cloud-42"; deviceName = "A19 RGBW-0A1B" })

        assertEquals("cloud-42", dao.getDevicesWithId("A19 RGBW-0A1B")[0].deviceId)
        assertEquals("A19 RGBW-0A1B", AppDatabase.getInstance().getDeviceDao().getDeviceInfo("cloud-42")[0].deviceName)

        dao.updateGroupBrigtness("Kitchen", 40)
        dao.updateGroupTemperature("Kitchen", 2700)
        assertEquals(40, dao.getGroupBrigtness("Kitchen"))

        dao.updateGroupIDAndName("Kitchen", "Dining")
        assertTrue(dao.getDeviceInfo("Kitchen").isEmpty())
        val dining = dao.getDevicesWithId("Dining").single()
        assertEquals("Dining", dining.deviceId)
        assertEquals(2700, dining.deviceCct)

        dao.deleteDevice(DeviceEntity().apply { deviceId = "Dining" })
        assertEquals(listOf("cloud-42"), dao.devices.map { it.deviceId })
    }

    @Test
    fun provisionedDevicesAreRenamedAndCleared() {
        val dao = AppDatabase.getInstance().provisionedDeviceDao
        dao.insertDevice(ProvisionedDeviceEntity().apply { deviceName = "A19 RGBW-0A1B"; firmwareVersion = "0.0.1" })
        dao.insertDevice(ProvisionedDeviceEntity().apply { deviceName = "Plug-77C2" })

        for (device in dao.getDevicesFromName("A19 RGBW-0A1B")) {
            device.deviceName = "Desk-0A1B"
            dao.updateProvisionedDevice(device)
        }
        assertEquals(listOf("Desk-0A1B", "Plug-77C2"), dao.allProvisionedDevices.map { it.deviceName })
        assertEquals("0.0.1", dao.getDevicesFromName("Desk-0A1B").single().firmwareVersion)

        AppDatabase.instance.getProvisionedDeviceDao().deleteAllProvisionedDevices()
        assertTrue(dao.getAllProvisionedDevices().isEmpty())
    }

    @Test
    fun theSignedInUserIsReadUpdatedAndStamped() = runBlocking {
        val userDao = AppDatabase.instance.userDao
        userDao.insertUser(UserEntity().apply { email = "jane@example.com"; userId = "u-1" })
        userDao.insertUser(UserEntity().apply { email = "old@example.com"; userId = "u-0" })
        PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).edit()
            .putString("user_id", "u-1").commit()

        val jane = userDao.users.first { it.userId == "u-1" }
        jane.networkJson = "{\"meshName\":\"home\"}"
        AppDatabase.getInstance().getUserDao().updateUser(jane)
        AppDatabase.instance.updateUserTimestamp(1700000000L)

        val stored = userDao.getUser("u-1").first()
        assertEquals("{\"meshName\":\"home\"}", stored.networkJson)
        assertEquals(1700000000L, stored.timestamp)
        assertEquals(0L, userDao.getUsers().first { it.userId == "u-0" }.timestamp)
    }
}
