/*
 * Coordinates the add-device flow for mesh devices: it fetches OTA server info, keeps the raw body
 * in mBluData, and saves provisioned and cloud device rows in Room. The OTA fetch methods are
 * meant to run first, because onCreateDevice and the firmware URL and version getters all read
 * mBluData. Firmware downloads write to a destination file chosen by firmware type and report
 * status through sendProgressUpdate. Results reach the UI only through LiveData fields, and mPut
 * is set from the ITCManagerCallback methods below.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import android.app.Application
import android.bluetooth.BluetoothDevice

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import co.welvevio.thincloud.tcsdk.thincloud.models.Device

import com.evbenia.meshenginelib.manager.MeshDeviceManager
import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.data.repository.Api2Service
import com.renbevia.smartplus.data.repository.ApiResponse
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import com.telink.ble.mesh.core.ble.GattRequest

import java.io.File
import java.util.UUID

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * As an ITCManagerCallback, this class receives command results in responseSuccess and
 * responseError, which only react to "putNetworkFile".
 */
class AddDeviceViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {

    /**
     * Holds a success flag, then (type, current mBluData, device), then an error message that is
     * empty on success. It is set with value from coroutines in viewModelScope.
     */
    val mDevicesData: MutableLiveData<Triple<Boolean, Triple<String, String, BluetoothDevice?>, String>> by lazy(
        AddDeviceViewModelMDevicesDataClosure2
    )
    /**
     * The second Int carries the status: 1 is posted after every download response and 3 after a
     * failed one. The String is the destination path.
     */
    val sendProgressUpdate: MutableLiveData<Triple<Int, Int, String>> by lazy(AddDeviceViewModelSendProgressUpdateClosure2)
    /**
     * True after a successful putNetworkFile. On error it is true only in the narrow case handled
     * in responseError.
     */
    val mPut: MutableLiveData<Boolean> by lazy(AddDeviceViewModelMPutClosure2)
    val mProvisionState: MutableList<Int> = ArrayList()
    /**
     * Holds the job of the latest download; each call to downloadFirmwareFile replaces it without
     * cancelling the previous one.
     */
    var downLoadManager: Job? = null
    /**
     * Raw JSON body from the last successful OTA info fetch. It is empty until a fetch succeeds,
     * is set to "{}" if the body was null, and is left unchanged when a fetch fails.
     */
    var mBluData: String = ""

    fun requirePauseProvision() = MeshDeviceManager.requirePauseProvision()

    fun resumeProvision() = MeshDeviceManager.resumeProvision()

    fun readVersionCode(callback: GattRequest.Callback) = MeshDeviceManager.readVersionCode(callback)

    /**
     * The name is stored as both deviceName and deviceModel, with a fixed firmware version of
     * "0.0.1". The insert runs on the calling thread.
     */
    fun addProvisionedDeviceToDatabase(deviceName: String) {
        val provisionedDevice = ProvisionedDeviceEntity()
        provisionedDevice.apply {
            this.deviceName = deviceName
            this.deviceModel = deviceName
            this.firmwareVersion = "0.0.1"
        }

        AppDatabase.getInstance().getProvisionedDeviceDao().insertDevice(provisionedDevice)
    }

    fun onCreateDevice(mRename: String, mDeviceName: String) {
        val custom = JsonObject()
        // Only the text before the first "-" becomes the name, so "Lamp-01AB" becomes "Lamp". A
        // name without "-" is kept whole.
        custom.addProperty("name", mRename.split("-")[0])
        custom.addProperty("deviceMeshName", mRename)
        custom.addProperty("power", true)
        custom.addProperty("brightness", 100)
        custom.addProperty("saturation", 100)
        custom.addProperty("hue", 0)
        custom.addProperty("temperature", 2700)
        // The device type can only be resolved from fetched OTA data. When mBluData is empty, no
        // row is inserted and the skip is only logged.
        if (mBluData.isNotEmpty()) {
            val device =
                Device()
                    .devicetypeId(Utility.getDeviceTypeIdFromResponse(mBluData, mDeviceName))
                    .physicalId(System.currentTimeMillis().toString())
                    .custom(custom)
            LogUtil.e("Add Device type ->" + device.devicetypeId())
            val deviceEntity = DeviceEntity()
            deviceEntity.apply {
                // Each row gets a fresh random id, separate from physicalId.
                this.deviceId = UUID.randomUUID().toString()
                this.physicalId = device.physicalId()
                this.deviceTypeId = device.devicetypeId()
                // This reads back the full mRename value, not the shortened "name" property.
                this.deviceName = device.custom()["deviceMeshName"]?.asString
                this.deviceHue = 0
                this.deviceBrightness = 100
                this.deviceSaturation = 100
                this.deviceCct = 3000
            }

            AppDatabase.getInstance().getDeviceDao().insertDevice(deviceEntity)
        } else {
            FileWrite.getInstance().save("mBluData is empty, so device loading is delayed")
        }
    }

    /**
     * This and the next two lookups resolve against mBluData, so they depend on a prior successful
     * getOtaFile* call.
     */
    fun getDeviceSpecificURLEx(deviceName: String): String {
        return Utility.getFirmwareUrlFromResponseEx(mBluData, deviceName)
    }

    fun getDeviceSpecificURL(deviceName: String): String {
        return Utility.getFirmwareUrlFromResponse(mBluData, deviceName)
    }

    fun getDeviceVersion(deviceName: String): String {
        return Utility.getVersionFromResponse(mBluData, deviceName)
    }

    fun downloadFirmwareFile(device: BluetoothDevice, firmwareUrl: String, typeOfFirmwareUrl: String) {

        Timber.d("Download firmware Url:$firmwareUrl")
        // "Google_Firmware" and "Apple_Firmware" get their own destination files. Any other value
        // falls back to the generic firmware file.
        val destinationFile = when (typeOfFirmwareUrl) {
            "Google_Firmware" -> {
                Utility.getGoogleFirmwareDestFile(device.name)
            }
            "Apple_Firmware" -> {
                Utility.getAppleFirmwareDestFile(device.name)
            }
            else -> {
                Utility.getFirmwareDestFile(device.name)
            }
        }
        // The exception handler receives destinationFile, so failures thrown inside the coroutine
        // are handled with the same target path.
        downLoadManager = viewModelScope.launch(
            AddDeviceViewModelDownloadFirmwareFileInlinedCoroutineExceptionHandlerClosure(
                CoroutineExceptionHandler.Key,
                this,
                destinationFile
            )
        ) {
            // A thrown request error becomes an ApiResponse built from the exception instead of
            // escaping, so the code check below decides the outcome.
            val response = try {
                ApiResponse(Api2Service.Factory.downLoadTaskApi.download(firmwareUrl))
            } catch (e: Exception) {
                ApiResponse<ResponseBody>(e)
            }
            // Posted before the code check, so observers see status 1 for every response and then
            // status 3 on failure.
            sendProgressUpdate.postValue(Triple(0, 1, destinationFile.absolutePath))
            if (response.code == 200) {
                // This assumes a 200 response always has a body; a null body would throw here.
                downloadFile(destinationFile, response.body!!)
            } else {
                LogUtil.e("download fail" + response.msg)
                sendProgressUpdate.postValue(Triple(0, 3, destinationFile.absolutePath)) //下载失败
            }
        }
    }

    /**
     * Writes the body to destFile on the IO dispatcher and suspends the download coroutine until
     * that finishes.
     */
    private suspend fun downloadFile(destFile: File, body: ResponseBody) {
        withContext(Dispatchers.IO, AddDeviceViewModelDownloadFileClosure2(this, destFile, body))
    }

    fun putFile() {
        viewModelScope.launch(block = AddDeviceViewModelPutFileClosure(this))
    }

    /**
     * On code 200, mBluData takes the body and a success triple carries it to the UI. Otherwise
     * the previous mBluData is kept and the triple has false plus the server message.
     */
    fun getOtaFileUrlForAmazon(type: String, device: BluetoothDevice?) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO, AddDeviceViewModelGetOtaFileUrlForAmazonDataClosure1x1())
            if (response.code == 200) {
                FileWrite.getInstance().save("Mesh server : OTA get server info Success", FileWrite.Level.INFO)
                LogUtil.json(response.body)
                mBluData = response.body ?: "{}"
                mDevicesData.value = Triple(true, Triple(type, mBluData, device), "")
            } else {
                FileWrite.getInstance()
                    .save("Mesh server : OTA get server info error " + response.msg, FileWrite.Level.INFO)
                mDevicesData.value =
                    Triple(false, Triple(type, mBluData, device), response.msg ?: "")

            }
        }
    }

    /**
     * Same flow as getOtaFileUrlForAmazon, but with a different request.
     */
    fun getOtaFileUrl(type: String, device: BluetoothDevice?) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO, AddDeviceViewModelGetOtaFileUrlDataClosure1x1())
            if (response.code == 200) {
                FileWrite.getInstance().save("Mesh server : OTA get server info Success", FileWrite.Level.INFO)
                LogUtil.json(response.body)
                mBluData = response.body ?: "{}"
                mDevicesData.value = Triple(true, Triple(type, mBluData, device), "")
            } else {
                FileWrite.getInstance()
                    .save("Mesh server : OTA get server info error " + response.msg, FileWrite.Level.INFO)
                mDevicesData.value =
                    Triple(false, Triple(type, mBluData, device), response.msg ?: "")

            }
        }
    }

    /**
     * Same flow, but the body is not logged and the file log is written after the LiveData update.
     */
    fun getOtaFileUrlForGoogle(type: String, device: BluetoothDevice?) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO, AddDeviceViewModelGetOtaFileUrlForGoogleDataClosure1x1())
            if (response.code == 200) {
                mBluData = response.body ?: "{}"
                mDevicesData.value = Triple(true, Triple(type, mBluData, device), "")

                FileWrite.getInstance().save("Google server : OTA get server info Success", FileWrite.Level.INFO)
            } else {
                FileWrite.getInstance()
                    .save("Google server : OTA get server info error " + response.msg, FileWrite.Level.INFO)

                mDevicesData.value =
                    Triple(false, Triple(type, mBluData, device), response.msg ?: "")

            }
        }
    }

    /**
     * Same flow again, with HomeKit-specific log text.
     */
    fun getOtaFileUrlForAppleHomeKit(type: String, device: BluetoothDevice?) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO, AddDeviceViewModelGetOtaFileUrlForAppleHomeKitDataClosure1x1())
            if (response.code == 200) {
                LogUtil.json(response.body)
                mBluData = response.body ?: "{}"
                mDevicesData.value = Triple(true, Triple(type, mBluData, device), "")

                FileWrite.getInstance().save("HomeKit server : OTA get server info Success", FileWrite.Level.INFO)
            } else {
                mDevicesData.value =
                    Triple(false, Triple(type, mBluData, device), response.msg ?: "")

                FileWrite.getInstance()
                    .save("HomeKit server : OTA OTA get server info error " + response.msg, FileWrite.Level.INFO)
            }
        }
    }

    /**
     * Every provisioned row matching the old name is renamed, with one update call per row.
     */
    fun changeDeviceNameInDatabase(mNodeName: String, reNameDevice: String) {
        val entities =
            AppDatabase.getInstance().getProvisionedDeviceDao().getDevicesFromName(mNodeName)
        for (d in entities) {
            d.deviceName = reNameDevice
            AppDatabase.getInstance().getProvisionedDeviceDao().updateProvisionedDevice(d)
        }
    }

    /**
     * The physical id is derived from oldName, and nothing happens if it comes back empty. Only
     * meshName is written to the local device row, through updateGroupName.
     */
    fun updateDeviceNameInCloud(oldName: String, newName: String, meshName: String) {
        val physicalId = Utility.getDeviceIDFromName(oldName)
        if (physicalId.isNotEmpty()) {
            val custom = JsonObject()
            custom.addProperty("name", newName)
            custom.addProperty("deviceMeshName", meshName)
            AppDatabase.getInstance().getDeviceDao().updateGroupName(physicalId, meshName)
        }
    }

    /**
     * The switch test runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    fun testSwitchComponent(mNodeName: String) {
        viewModelScope.launch(block = AddDeviceViewModelTestSwitchComponentClosure(mNodeName))
    }

    fun testComponentByBlinking(mNodeName: String) {
        viewModelScope.launch(block = AddDeviceViewModelTestComponentByBlinkingClosure(mNodeName))
    }

    /**
     * postValue is used so the result can be delivered from any thread.
     */
    override fun responseSuccess(cmd: String, obj: Any?) {
        when (cmd) {
            "putNetworkFile" -> {
                mPut.postValue(true)
            }
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        when (cmd) {
            "putNetworkFile" -> {
                // The value is true only when code is -1 and the message contains the Gson lenient
                // hint. Any other code, other text, or a null message gives false.
                mPut.value = code == -1 && message?.contains("Use JsonReader.setLenient(true)") ?: false
            }
        }
    }

    /**
     * Version parts are compared left to right as integers; a non-numeric part throws
     * NumberFormatException. For "1.2.10" against "1.2.9", index 2 gives 10 > 9, so the result is
     * true.
     */
    fun checkUpdateAvailable(newVersion: String, oldVersion: String): Boolean {
        val targetVersions = newVersion.split(".") // newVersion
        val currentVersions = oldVersion.split(".") // oldVersion
        if (currentVersions.isEmpty()) {
            return false //should not update
        }

        for ((index, item) in targetVersions.withIndex()) {
            if (currentVersions.size > index) {
                val target = item.toInt()
                val current = currentVersions[index].toInt()
                if (target > current) {
                    //找到了有新版本直接返回可以更新
                    return true
                } else if (target < current) {
                    //当前版本比目标版本要高,不更新
                    return false
                }
            } else {
                //条件成立，说明可以更新
                return item.toInt() != 0
            }
        }

        // Reached when all shared parts are equal and the target is not longer. "1.2" against
        // "1.2.5" gives false.
        return false
    }

    /**
     * Returns a copy cut off before the first zero byte. [0x41, 0x42, 0x00, 0x43] becomes [0x41,
     * 0x42], an array without a zero is copied whole, and a leading zero gives an empty array.
     */
    fun replaceZero(bytes: ByteArray): ByteArray {
        var length = 0
        for (b in bytes) {
            if (b == 0x00.toByte()) {
                break
            }
            length++
        }
        val newArray = ByteArray(length)
        System.arraycopy(bytes, 0, newArray, 0, length)
        return newArray
    }
}
