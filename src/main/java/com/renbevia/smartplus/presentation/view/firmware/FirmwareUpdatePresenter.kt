/*
 * Checks for, downloads and installs firmware for mesh devices, relaying each step to a view.
 * After onViewCreated registers the OTA listener, checkDeviceNameVersionNumber asks the interactor
 * to connect a node; the interactor answers through deviceVersionReceived with the device's model
 * and version. These feed checkOtaUpgrade, which compares them with the server's list and tells
 * the view whether an update exists and where to fetch it. downloadFirmwareFile reports download
 * progress, startOtaUpgrade hands the file to the interactor, and progress returns through
 * otaUpgradeStatus. setView must run before any interactor callback arrives, because mView is
 * lateinit.
 */
package com.renbevia.smartplus.presentation.view.firmware

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic

import com.renbevia.smartplus.data.repository.ApiService
import com.renbevia.smartplus.domain.intractor.firmware.FirmwareMeshInteractor
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.DownloadTask
import com.renbevia.smartplus.utils.Utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

import okhttp3.ResponseBody

import timber.log.Timber

class FirmwareUpdatePresenter @Inject constructor(
    private val client: ApiService,
    private val firmwareMeshInteractor: FirmwareMeshInteractor

) : FirmwareUpdateContract.Presenter, FirmwareMeshInteractor.FirmwareMeshInteractorCallBack {
    override fun onViewVisible() {

    }


    private var mOtaNodeName: String? = null
    private var mOtaNodePath: String? = null
    private var disposable: Disposable? = null
    @Inject
    lateinit var downloadTask: DownloadTask


    // Views
    private lateinit var mView: FirmwareUpdateContract.View

    /**
     * Fetches the server's firmware list on the IO scheduler and handles the result on the main
     * thread, comparing the entry for this model with the version the device reported.
     */
    private fun checkOtaUpgrade(name: String, version: String) {
        disposable = client.checkFirmwareUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: String ->
                val oldVersion = version
                val newVersion = Utility.getVersionFromResponse(t, name)
                val url = Utility.getFirmwareUrlFromResponse(t, name)
                Timber.d("oldV=" + oldVersion + " newV=" + newVersion)
                // The server's version is the first argument, so a positive result means the
                // server holds a newer build.
                if (checkUpdateAvailable(newVersion, oldVersion) > 0) {
                    Timber.d("Update available")
                    mView.showUpdateAvailable(true, name, url)
                } else {
                    // When no update is found, the view receives a null name and an empty URL.
                    mView.showUpdateAvailable(false, null, "")
                }
            }, { e: Throwable? ->
                Timber.d("oldV=" + version + " Error= " + e!!.localizedMessage)
                // A failed request is shown the same way as "no update", so the view cannot tell
                // the two apart.
                mView.showUpdateAvailable(false, null, "")
            })
    }

    /**
     * Returns the interactor's component-type byte for this device name.
     */
    fun getDeviceType(deviceName: String): Byte {
        return this.firmwareMeshInteractor.getComponentType(deviceName)
    }

    companion object {
        private fun saveToDisk(deviceName: String, body: ResponseBody?): String? {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val filePath: File = Utility.getFirmwareDestFile(deviceName)
                try {
                    Timber.d("File Size=" + body?.contentLength())
                    inputStream = body?.byteStream()
                    outputStream = FileOutputStream(filePath)
                    val data = ByteArray(4096)
                    var count: Int? = inputStream?.read(data)
                    var progress = 0
                    while (count != -1) {
                        outputStream.write(data, 0, count!!)
                        count = inputStream?.read(data)
                        progress += count!!
                        Timber.d("Progress: $progress/${body?.contentLength()} >>>> " + progress.toFloat()/body!!.contentLength())
                    }
                    outputStream.flush()
                    Timber.d("File saved successfully!")
                    return filePath.absolutePath
                } catch (e: IOException) {
                    e.printStackTrace()
                    Timber.d("Failed to save the file!")
                    return null
                } finally {
                    if (inputStream != null) {
                        inputStream.close()
                    }
                    if (outputStream != null) {
                        outputStream.close()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Timber.d("Failed to save the file!")
                return null
            }
        }
    }

    init {
        // Registers this presenter so that interactor events reach deviceVersionReceived,
        // otaUpgradeStatus and otaDeviceNotConnected.
        firmwareMeshInteractor.callback = this
    }

    override fun setView(view: FirmwareUpdateContract.View) {
        this.mView = view
    }

    override fun onViewCreated() {
        // Pairs with unRegisterOTAUpgradeListener in onViewDestroyed.
        firmwareMeshInteractor.setOtaUpgradeListener()
    }

    @SuppressLint("CheckResult")
    override fun downloadFirmwareFile(deviceModel: String, firmwareUrl: String) {
        Timber.d("Download firmware Url:$firmwareUrl")
        // Show Progress for 0
        mView.downloadProgress(0, 1, downloadTask.getFirmware())
        downloadTask.createObservable(firmwareUrl, deviceModel, "Mesh_Firmware")
            .subscribe(
                { progress: Int? ->
                    if (progress == 100) {
                        // Show Progress As Download completed
                        mView.downloadProgress(
                            progress!!,
                            2,
                            downloadTask.getFirmware()
                        )
                    } else {
                        // Show Download In Progress
                        mView.downloadProgress(
                            progress!!,
                            1,
                            downloadTask.getFirmware()
                        )
                    }
                }
            ) { t: Throwable? ->
                // Show Download Failure
                mView.downloadProgress(0, 3, downloadTask.getFirmware())
            }
    }

    /**
     * Stops OTA events from reaching this presenter once the view is gone.
     */
    override fun onViewDestroyed() {
        firmwareMeshInteractor.unRegisterOTAUpgradeListener()
    }

    /**
     * Compares dot-separated numeric versions one chunk at a time and returns the sign of the
     * first chunk that differs. For example, "1.2.10" against "1.2.9" gives 1 because 10 > 9, and
     * "1.2" against "1.2.0" gives 0.
     */
    private fun checkUpdateAvailable(deviceVersion: String, responseVersion: String): Int {
        if (deviceVersion === responseVersion) {
            return 0
        }
        // version1 and version2 hold the start index of the current chunk in each string.
        var version1 = 0
        var version2 = 0
        var nextDotPos1: Int
        var nextDotPos2: Int
        var result: Int
        do {
            nextDotPos1 = deviceVersion.indexOf('.', version1)
            nextDotPos2 = responseVersion.indexOf('.', version2)
            val substring =
                if (nextDotPos1 < 0) deviceVersion.substring(version1) else deviceVersion.substring(
                    version1,
                    nextDotPos1
                )
            // A chunk that is not an integer throws NumberFormatException.
            val chunk1 = substring.toInt()
            val chunk2 = if (nextDotPos2 < 0) responseVersion.substring(version2) else responseVersion.substring(
                version2,
                nextDotPos2
            )
            result = chunk1.compareTo(chunk2.toInt())
            // When no further dot exists, the position is -1, so the index becomes 0; this ends
            // the loop.
            version1 = nextDotPos1 + 1
            version2 = nextDotPos2 + 1
        } while (result == 0 && version1 > 0 && version2 > 0)
        // The shared chunks are equal, so the longer string wins only if its remainder holds a
        // nonzero digit. In "1.2" against "1.2.0", version1 is 0 and version2 is 4, and the
        // remainder "0" gives 0.
        if (result == 0) {
            if (version1 > version2) {
                return if (containsNonZeroValue(deviceVersion, version1)) {
                    1
                } else {
                    0
                }
            } else if (version1 < version2) {
                return if (containsNonZeroValue(responseVersion, version2)) {
                    -1
                } else {
                    0
                }
            }
        }
        return result
    }

    /**
     * Scans from the given index for any character other than '0' or '.', so trailing parts such
     * as ".0.0" count as zero.
     */
    private fun containsNonZeroValue(deviceVersion: String, version: Int): Boolean {
        for (i in version until deviceVersion.length) {
            val c = deviceVersion[i]
            if (c != '0' && c != '.') {
                return true
            }
        }
        return false
    }

    override fun checkDeviceNameVersionNumber(nodeName: String) {
        //device version received on this callBack
        firmwareMeshInteractor.connectComponent(nodeName)
    }

    /**
     * Keeps the node name and file path and delegates to the interactor; progress comes back
     * through otaUpgradeStatus.
     */
    override fun startOtaUpgrade(nodeName: String, destinationPath: String) {
        Timber.d("OTA_STAT:- nodeName: $nodeName  FilePath: $destinationPath")
        mOtaNodeName = nodeName
        mOtaNodePath = destinationPath
        firmwareMeshInteractor.startOtaUpgrade(nodeName, destinationPath)
    }

    override fun stopOtaUpgrade(): Int {
        return firmwareMeshInteractor.stopOtaUpgrade()
    }

    /**
     * Returns the node names the interactor knows of, as opposed to the stored list below.
     */
    override fun getAllDevices(): List<String> {
        return this.firmwareMeshInteractor.getAllDevice()
    }

    override fun getAllDevicesFromDatabase(): List<String> {
        // The DAO returns its list directly, so the query runs on the caller's thread. Names
        // appear in DAO order, and duplicates are kept.
        val nodeNames: MutableList<String> = ArrayList<String>()
        val appDatabase = AppDatabase.getInstance()
        val deviceDao = appDatabase.provisionedDeviceDao
        val listProvisionedDevices: List<ProvisionedDeviceEntity> = deviceDao.allProvisionedDevices
        for (device in listProvisionedDevices) {
            nodeNames.add(device.deviceName)
        }
        return nodeNames
    }

    /**
     * Stamps every stored row whose name matches. US builds get the view's prefix text followed by
     * a default-locale "MMM dd, yyyy HH:mm" time, while other builds store Date().toString() with
     * no prefix.
     */
    override fun updateCheckedOn(deviceName: String) {
        val appDatabase = AppDatabase.getInstance()
        val deviceDao = appDatabase.provisionedDeviceDao
        val listProvisionedDevices: List<ProvisionedDeviceEntity> =
            deviceDao.getDevicesFromName(deviceName)

        val baseString = mView.getPreTextOfCheckedOn()
        for (provisionedDevice in listProvisionedDevices) {
            if (Utility.isUSBuild()) {
                // Apply different date formatting if USA
                provisionedDevice.firmwareCheckedOn = baseString + " " + SimpleDateFormat("MMM dd, yyyy HH:mm").format(
                    Date()
                )
            } else {
                provisionedDevice.firmwareCheckedOn = Date().toString()
            }
            val appDatabase3 = AppDatabase.getInstance()
            appDatabase3.provisionedDeviceDao.updateProvisionedDevice(provisionedDevice)
        }
    }

    /**
     * Passes the interactor's raw status byte and percentage to the view unchanged.
     */
    override fun otaUpgradeStatus(status: Byte, percentComplete: Int) {
        mView.onOtaUpgradeStatus(status, percentComplete)
    }


    /**
     * Decodes the name characteristic as an ASCII model string and the version characteristic with
     * the version converter; the model then acts as the key into the server response. Both
     * characteristics must be non-null, because !! throws otherwise.
     */
    override fun deviceVersionReceived(
        device: BluetoothDevice?,
        name: BluetoothGattCharacteristic?,
        version: BluetoothGattCharacteristic?
    ) {
        val deviceModel: String = Utility.convertAsciiBytestoString(name!!.value)
        val deviceVersion: String = Utility.convertversionBytestoString(version!!.value)
        checkOtaUpgrade(deviceModel, deviceVersion)
    }

    /**
     * The status byte is ignored, and the view is only told that the connection failed.
     */
    override fun otaDeviceNotConnected(status: Byte) {
        mView.deviceConnectionFailed()
    }

}
