/*
 * Keeps the cloud's device list, the local Room device table and the mesh network's devices in
 * step. firstGetDevice turns the callback-based cloud fetch into a suspending call. insertDevices
 * copies the fetched devices into the local table. syncCloudDevicesWithNetwork matches them
 * against mesh names, creating cloud records for mesh-only devices and deleting unneeded ones. The
 * helpers read a device's name from its custom JSON, preferring deviceMeshName over name, and
 * getGMTTimeByNTP supplies network time with the local clock as fallback.
 */
package com.renbevia.smartplus.appservice

import co.welvevio.thincloud.tcsdk.thincloud.models.Device

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.data.repository.SntpClient
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import java.text.SimpleDateFormat

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

import timber.log.Timber

object ThinCloudSyncUtils {
    /**
     * The caller stays suspended until the closure passed to getAllNetworks resumes cont, which
     * suspendCoroutine allows exactly once.
     */
    suspend fun syncData(json: String) = suspendCoroutine<Boolean> { cont ->
        MeshEngineManager.shared.mEngine.getAllNetworks(ThinCloudSyncUtilsSyncDataClosure2x1(cont))
    }

    /**
     * Runs on the IO dispatcher because requestTime blocks on the network for up to 10000 ms. The
     * result is always epoch milliseconds, and callers cannot tell whether it came from NTP or the
     * device clock.
     */
    suspend fun getGMTTimeByNTP(sntp: SntpClient) = withContext(Dispatchers.IO) {
        if (sntp.requestTime("time.apple.com", 10000)) {
            FileWrite.instance.save("check NTP time from server success ----> ${sntp.getNtpTime()} get ntp time successfully", FileWrite.Level.INFO)
            sntp.getNtpTime()
        } else {
            FileWrite.instance.save("check NTP time from server failed", FileWrite.Level.INFO)
            System.currentTimeMillis()
        }
    }

    /**
     * The Triple holds a success flag, the device list and a status code. Success always reports
     * 200 whatever the real response was, and its list may still be null; an error gives a null
     * list and the callback's code.
     */
    suspend fun firstGetDevice()= suspendCoroutine<Triple<Boolean,List<Device>?,Int>> { cont ->
        ThinCloudManager.getDevices(object : ITCManagerCallback {
            override fun responseSuccess(cmd: String, `object`: Any?) {
                // A null object yields a null body, while an object that is not a Response throws
                // ClassCastException inside the callback.
                val dd = `object` as Response<List<Device>?>?
                cont.resume(Triple(true,dd?.body(),200))
            }

            override fun responseError(cmd: String, code: Int, message: String?) {
                LogUtil.d("cmd ->$cmd code ->$code message ->$message")
                cont.resume(Triple(false,null,code))
            }
        })
    }

    /**
     * The local table is read once before the loop, and each cloud device is found by a linear
     * scan on deviceId. A match only refreshes brightness and temperature; otherwise a full entity
     * is inserted. A null list does nothing.
     */
    fun insertDevices(devices: List<Device>?) {
        val localDevices = AppDatabase.getInstance().deviceDao.devices
        devices?.forEach { cloudDevice ->
            var match = false
            for (localDevice in localDevices) {
                if (cloudDevice.deviceId() == localDevice.deviceId) {
                    // Gson's get returns null for a missing key, so asInt throws if brightness or
                    // temperature is absent.
                    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(
                        localDevice.deviceId,
                        cloudDevice.custom().get("brightness").asInt
                    )
                    AppDatabase.getInstance().deviceDao.updateGroupTemperature(
                        localDevice.deviceId,
                        cloudDevice.custom().get("temperature").asInt
                    )

                    match = true
                    break
                }
            }

            if (!match) {
                val deviceEntity = DeviceEntity()
                deviceEntity.deviceId = cloudDevice.deviceId()
                deviceEntity.physicalId = cloudDevice.physicalId()
                deviceEntity.deviceTypeId = cloudDevice.devicetypeId()
                // Only the name tolerates a missing key (it becomes null); hue, brightness,
                // saturation and temperature must be present.
                deviceEntity.deviceName = cloudDevice.custom().get("deviceMeshName")?.asString
                deviceEntity.deviceHue = cloudDevice.custom().get("hue").asInt
                deviceEntity.deviceBrightness = cloudDevice.custom().get("brightness").asInt
                deviceEntity.deviceSaturation = cloudDevice.custom().get("saturation").asInt
                deviceEntity.deviceCct = cloudDevice.custom().get("temperature").asInt
                Timber.d("Inserting Device ${deviceEntity.deviceName}")
                AppDatabase.getInstance().deviceDao.insertDevice(deviceEntity)
            }
        }
    }

    /**
     * devicesNotInMesh starts as every mesh name and loses each name a cloud device claims, so
     * what remains is created in the cloud. uniqueDevicesName actually collects deviceIds to
     * delete. A null cloud list leaves both lists empty, so nothing happens.
     */
    fun syncCloudDevicesWithNetwork(cloudDevices: List<Device>?) {
        val meshDevices = MeshEngineManager.shared.mEngine.allDevices
        val devicesNotInMesh = mutableListOf<String>()
        val uniqueDevicesName = mutableListOf<String>()
        val filteredDevices = mutableListOf<Device>()
        cloudDevices?.let { cloudDevices ->
            meshDevices?.let { devicesNotInMesh.addAll(it) }

            cloudDevices.forEach { cloudDevice ->
                val serverDeviceMeshName: String
                if (cloudDevice.custom().has("deviceMeshName")) {
                    serverDeviceMeshName = cloudDevice.custom().get("deviceMeshName").asString
                }
                else {
                    // This read happens before the group check, so a device with neither
                    // deviceMeshName nor name throws.
                    val cloudDeviceName = cloudDevice.custom().get("name").asString
                    if (isMeshGroup(cloudDevice)) {
                        uniqueDevicesName.add(cloudDevice.deviceId())
                        return@forEach
                    }
                    serverDeviceMeshName = cloudDeviceName
                }

                // Once every mesh name is claimed, or the mesh reports none, each further cloud
                // device is deleted at once.
                if (devicesNotInMesh.size == 0) {
                    ThinCloudManager.deleteDevice(cloudDevice.deviceId())
                    return@forEach
                }
                if (devicesNotInMesh.contains(serverDeviceMeshName)) {
                    devicesNotInMesh.remove(serverDeviceMeshName)
                    filteredDevices.add(cloudDevice)
                } else {
                    // Example: mesh [A], cloud A(id1) then A(id2). id1 claims A; id2 finds no free
                    // A and is compared with id1 by createdAt. Whichever was created earlier stays
                    // in filteredDevices and the other id is deleted.
                    val isOldDevice = checkWhichDeviceToDelete(filteredDevices, cloudDevice)
                    //update filteredDevices list
                    if (isOldDevice) {
                        uniqueDevicesName.add(cloudDevice.deviceId())
                    } else {
                        val oldDevice = getSimilarDeviceFromList(filteredDevices, cloudDevice)
                        if (oldDevice != null) {
                            uniqueDevicesName.add(oldDevice.deviceId())
                        }
                        oldDevice?.let { filteredDevices.remove(it) }
                        filteredDevices.add(cloudDevice)
                    }
                }
            }
        }
        devicesNotInMesh.forEach {
            addMissingDevice(it)
        }
        uniqueDevicesName.forEach {
            ThinCloudManager.deleteDevice(it)
        }
    }

    // missed devices will add to cloud(not in cloud but in mesh)
    private fun addMissingDevice(deviceName: String) {
        // New cloud records get fixed defaults, and the name keeps only the text before the first
        // hyphen, so "Bulb-3F2A" becomes "Bulb".
        val custom = JsonObject().apply {
            addProperty("name", deviceName.split("-")[0])
            addProperty("deviceMeshName", deviceName)
            addProperty("power", true)
            addProperty("brightness", 100)
            addProperty("saturation", 100)
            addProperty("hue", 0)
            addProperty("temperature", 2700)
        }
        // A device is created only if the mesh reports a component type, and only the first type
        // chooses devicetypeId. physicalId is the current millisecond, so two devices created in
        // the same millisecond share it.
        if (MeshEngineManager.shared.mEngine.getComponentType(deviceName).isNotEmpty()) {
            val newDevice = Device()
                .devicetypeId(Utility.getDeviceTypeIdFromComponentType(MeshEngineManager.shared.mEngine.getComponentType(deviceName)[0]))
                .physicalId(System.currentTimeMillis().toString())
                .custom(custom)

            ThinCloudManager.createDevice(newDevice)
        }
    }

    //find a device in the current list with the same name
    private fun getSimilarDeviceFromList(oldDevices: List<Device>, device: Device): Device? {
        // Returns the first entry, in list order, whose resolved name equals the device's; returns
        // null if there is none.
        oldDevices.forEach { oldDevice ->
            val serverName: String = if (getNotNullString(oldDevice.custom(), "deviceMeshName")) {
                oldDevice.custom().get("deviceMeshName").asString
            } else {
                oldDevice.custom().get("name").asString
            }
            val oldDeviceName: String = if (getNotNullString(device.custom(), "deviceMeshName")) {
                device.custom().get("deviceMeshName").asString
            } else {
                device.custom().get("name").asString
            }
            if (serverName == oldDeviceName)
                return oldDevice
        }
        return null
    }

    private fun isMeshGroup(device: Device) : Boolean {
        // Only an exact match on this type id counts as a group.
        if (device.devicetypeId() == "virtual-light-group") {
            return true
        }
        return false
    }

    //check in which device HH:MM:SS is old in current list
    private fun checkWhichDeviceToDelete(oldDevices: List<Device>, device: Device): Boolean {
        // Returns true when the incoming device should be deleted: it has no same-name entry, or
        // it is not older than the first one.
        oldDevices.forEach { oldDevice ->

            val serverName: String = if (getNotNullString(oldDevice.custom(), "deviceMeshName")) {
                oldDevice.custom().get("deviceMeshName").asString
            } else {
                oldDevice.custom().get("name").asString
            }
            val oldDeviceName: String = if (getNotNullString(device.custom(), "deviceMeshName")) {
                device.custom().get("deviceMeshName").asString
            } else {
                device.custom().get("name").asString
            }

            if (serverName == oldDeviceName) {
                // Z is quoted as a literal, so both stamps are read in the default time zone. They
                // stay comparable, but an unparseable stamp throws ParseException.
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val previousDate = formatter.parse(oldDevice.createdAt())
                val newDate = formatter.parse(device.createdAt())
                // Example: previous 10:00:00.000, new 10:00:05.000, so previous > new is false and
                // the result is true. Equal stamps also give true.
                return !((previousDate?.time ?: 0L) > (newDate?.time ?: 0L))
            }
        }
        return true
    }

    fun getNotNullString(name: JsonObject,key:String):Boolean {
    // Gson stores JSON null as JsonNull rather than null, so a key holding JSON null still counts
    // as present, and a later asString on it throws.
    if (name.has(key)){
        return name[key] != null
    }
        return false
    }
}
