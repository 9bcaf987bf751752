/*
 * Checks a firmware server for a newer version of a mesh device model, downloads the firmware
 * file, and forwards OTA start and stop requests to the shared mesh engine. checkOtaUpgrade posts
 * a Triple to mCheckOtaUpgrade whose URL can be passed to downloadFirmwareFile. That method posts
 * OtaDevice status updates to mDownloadProgress and hands the response body to DownloadFileBlock
 * on the IO dispatcher. startOtaUpgrade can then take the downloaded file's path. Both network
 * calls run in viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.OtaDevice
import com.renbevia.smartplus.data.repository.Api2Service
import com.renbevia.smartplus.data.repository.ApiResponse
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.TestConstants
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class FirmwareUpdateViewModel(application: Application) : AndroidViewModel(application) {

    val mCheckOtaUpgrade: MutableLiveData<Triple<Boolean, String, String>> by lazy { MutableLiveData<Triple<Boolean, String, String>>() } //Boolean - update available, String - device model, String - firmware URL or error message
    val mDownloadProgress: MutableLiveData<OtaDevice> by lazy { MutableLiveData<OtaDevice>() }

    /**
     * Replaced on every downloadFirmwareFile call, so only the most recent download job stays
     * reachable here, for example to cancel it.
     */
    var downLoadManager: Job? = null

    fun getAllDevices(): List<String> {
        return MeshEngineManager.shared.mEngine.allDevices
    }

    fun checkDeviceNameVersionNumber(nodeName: String) {
        MeshEngineManager.shared.mOTAEngine.connectComponent(nodeName)
    }

    fun startOtaUpgrade(nodeName: String, destinationPath: String, bleName: String) {
        Timber.d("OTA_STAT:- nodeName: $nodeName  FilePath: $destinationPath  BleName: $bleName")
        MeshEngineManager.shared.mOTAEngine.startOtaUpgrade(nodeName, destinationPath, bleName)
    }

    fun stopOtaUpgrade() {
        MeshEngineManager.shared.mOTAEngine.stopOtaUpgrade()
    }

    fun checkOtaUpgrade(deviceModel: String, deviceVersion: String) {
        viewModelScope.launch {
            val response = try {
                ApiResponse(Api2Service.api.checkFirmwareUpdate())
            } catch (e: Exception) {
                ApiResponse<String>(e)
            }
            // Any other code, including what the exception wrapper carries, posts a negative
            // result with empty strings.
            if (response.code == 200) {
                val firmwareVersion = Utility.getVersionFromResponse(response.body, deviceModel)
                // An empty version posts "Unknown Error" as the third element, which lets
                // observers tell it apart from a plain "no update", whose message is empty.
                if (firmwareVersion.isNotEmpty()) {
                    val firmwareUrl = Utility.getFirmwareUrlFromResponse(response.body, deviceModel)
                    FileWrite.instance.save("FirmwareUpdate deviceName[$deviceModel] oldV=$deviceVersion newV=$firmwareVersion", FileWrite.Level.INFO)
                    Timber.d("oldV=$deviceVersion newV=$firmwareVersion")
                    // A version part that is not numeric makes the comparison throw, and that is
                    // treated as no update.
                    val updateAvailable = try { checkUpdateAvailable(firmwareVersion, deviceVersion) } catch (e: NumberFormatException) { false }
                    // The test flag reports an update even when the version comparison says there
                    // is none.
                    if (updateAvailable || TestConstants.isMeshUpdateTest()) {
                        Timber.d("Update available")
                        mCheckOtaUpgrade.postValue(Triple(true, deviceModel, firmwareUrl))
                    } else {
                        mCheckOtaUpgrade.postValue(Triple(false, "", ""))
                    }
                } else
                    mCheckOtaUpgrade.postValue(Triple(false, "", "Unknown Error"))
            } else
                mCheckOtaUpgrade.postValue(Triple(false, "", ""))
        }
    }

    fun downloadFirmwareFile(deviceModel: String, firmwareUrl: String) {
        Timber.d("Download firmware Url:" + firmwareUrl)
        val file = Utility.getFirmwareDestFile(deviceModel)
        // Download status: 1 = downloading, 2 = finished, 3 = failed
        mDownloadProgress.postValue(OtaDevice(deviceModel, 0, 1, file.absolutePath))
        // Posts the failed status for any exception that escapes the launched block, such as one
        // thrown while writing the file.
        val handler = CoroutineExceptionHandler { _, _ -> mDownloadProgress.postValue(OtaDevice(deviceModel, 0, 3, file.absolutePath)) }
        downLoadManager = viewModelScope.launch(handler) {
            val response = try {
                ApiResponse(Api2Service.downLoadTaskApi.download(firmwareUrl))
            } catch (e: Exception) {
                ApiResponse<ResponseBody>(e)
            }
            if (response.code == 200) {
                LogUtil.e("下载成功")
                downloadFile(deviceModel, file, response.body!!)
            } else {
                LogUtil.e("下载失败")
                mDownloadProgress.postValue(OtaDevice(deviceModel, 0, 3, file.absolutePath))
            }
        }
    }

    /**
     * Writing the body is blocking I/O, so it is moved off the main thread to Dispatchers.IO.
     */
    private suspend fun downloadFile(deviceName: String, file: File, body: ResponseBody) = withContext(Dispatchers.IO) {
        DownloadFileBlock(this@FirmwareUpdateViewModel, file, body, deviceName).run()
    }

    fun updateCheckedOn(deviceName: String) {
        // The query and the updates run on the calling thread, and every stored device with this
        // name gets the same timestamp.
        var deviceItems: List<ProvisionedDeviceEntity> = AppDatabase.instance.provisionedDeviceDao.getDevicesFromName(deviceName)
        var string = getApplication<Application>().resources.getString(R.string.firmware_checked_on)
        for (deviceItem in deviceItems) {
            // US builds store a labelled, formatted date
            if ("usProd".contains("us")) {
                deviceItem.firmwareCheckedOn = string + " " + SimpleDateFormat("MMM dd, yyyy HH:mm").format(Date())
            } else
                deviceItem.firmwareCheckedOn = Date().toString()
            AppDatabase.instance.provisionedDeviceDao.updateProvisionedDevice(deviceItem)
        }
    }

    /**
     * Compares dot-separated numeric parts from left to right, and the first part that differs
     * decides. For example, new "1.2.10" against old "1.2.9" gives 10 > 9, so true. New "1.2.1"
     * against old "1.2" reaches index 2 past the old parts and returns true because 1 != 0. New
     * "1.2.0" against old "1.2" returns false.
     */
    private fun checkUpdateAvailable(newVersion: String, oldVersion: String): Boolean {
        val newVersionNumbers = newVersion.split("\\.".toRegex()).toTypedArray()
        val oldVersionNumbers = oldVersion.split("\\.".toRegex()).toTypedArray()
        if (oldVersionNumbers.isNullOrEmpty())
            return false
        // Extra parts in the old version are never read, so new "1.2" against old "1.2.5" ends the
        // loop and returns false.
        for (i in newVersionNumbers.indices) {
            if (oldVersionNumbers.size <= i)
                return newVersionNumbers[i].toInt() != 0
            else {
                val newVersionNumber = newVersionNumbers[i].toInt()
                val oldVersionNumber = oldVersionNumbers[i].toInt()
                if (newVersionNumber > oldVersionNumber) {
                    return true
                } else if (newVersionNumber < oldVersionNumber) {
                    return false
                }
            }
        }
        return false
    }
}
