/*
 * Merges two BLE scanners and an OTA presenter behind one observer-based assistant. CypressEngine
 * reports mesh devices by UUID only, while BleWrapper's onMeshDeviceFound adds the
 * BluetoothDevice. Such a device reaches observers only once both have reported its UUID, paired
 * through mCypressDeviceList, which startScan clears. Observers register through
 * observeAssistantChanged into four index-aligned lists, and every broadcast skips owners whose
 * lifecycle is DESTROYED. For OTA, startOTAUpgrade hands this object to AddDeviceOtaPresenter as
 * its view. The presenter then calls back onDeviceConnect, deviceConnected and upgradeProgress,
 * and a disconnect tears the presenter down and replaces it.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Build

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ble.BleWrapper
import com.renbevia.smartplus.ble.BleWrapperUiCallbacks
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.LogUtil
import com.telink.ota.fundation.StatusCode

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CypressEngineBLEAssistant : MeshEngineBLEAssistant(), BleWrapperUiCallbacks.BleScanCallback, AddDeviceOtaPresenter.IView, BleWrapperUiCallbacks.InitializationCallback,LifecycleOwner {
    /**
     * Returned by getLifecycle so the assistant can pass itself as the owner when it registers
     * with CypressEngine in init.
     */
    private val mLifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    private var mOtaViewModel = AddDeviceOtaPresenter()

    companion object {
        // Lazily created single instance, so the init block registers with CypressEngine only
        // once.
        val shared: CypressEngineBLEAssistant by lazy {
            CypressEngineBLEAssistant()
        }
    }

    var mBleWrapper = BleWrapper(SmartPlusApplication.Companion.appContext)
    /**
     * mObservers and the three handler lists are parallel: index i in each belongs to the same
     * owner, so every add or removal must touch all four.
     */
    private val mObservers: MutableList<LifecycleOwner> = mutableListOf()
    private val mScanDeviceChangedList: MutableList<((status: BleScanStatus, device: LEDBleDevice?) -> Unit)?> = mutableListOf()
    private val mOTAUpgradeChangedList: MutableList<((status: BLEOTAStatus, progress: Int, statusCode: StatusCode) -> Unit)?> = mutableListOf()
    private val mDialogMessageChangedList: MutableList<(() -> Unit)?> = mutableListOf()
    // Devices seen by only one of the two scanners, keyed by UUID and tagged with the scanner that saw them
    private val mCypressDeviceList: MutableList<Triple<BluetoothDevice?, UUID, String>> = mutableListOf()

    init {
        mBleWrapper.setUiInitializationCallback(this)
        CypressEngine.mInstance.observeEngineChanged(this, null, null, null) { device, devicename, uuid ->
            LogUtil.d("Cypress搜到设备 $devicename -> $uuid ")
            // Pairs by UUID string with an entry left by onMeshDeviceFound; only those entries
            // carry a BluetoothDevice.
            var foundInfo = mCypressDeviceList.find {  uuid.toString() ==  (it.second.toString()) && it.third == "bleWrapperFound" }
            if (foundInfo != null) {
                val foundDevice = foundInfo.first
                if (foundDevice != null) {
                    // Type and category come from the name independently: a name containing "-G"
                    // gives GOOGLE_UNPROVISIONED, and one containing "T-" gives TELINK, so
                    // "T-Lamp-G" gets both.
                    var mDeviceType = BLEDeviceType.MESH_UNPROVISIONED
                    var deviceCategory = BLEDeviceCategory.CYPRESS
                    if (foundDevice.name != null){
                        if (foundDevice.name.contains("-G")) {
                            mDeviceType = BLEDeviceType.GOOGLE_UNPROVISIONED
                        }
                    }
                    if (foundDevice.name?.contains("T-") == true) {
                        deviceCategory = BLEDeviceCategory.TELINK
                    }
                    deviceFoundCallBack(BleScanStatus.IN_SUCCESS, LEDBleDevice(name = foundDevice.name, uuid = uuid, address = foundDevice.address, device = foundDevice, type = mDeviceType, deviceCategory = deviceCategory))
                }
            } else {
                // No BleWrapper report yet, so the UUID is stored without a device for
                // onMeshDeviceFound to complete later.
                mCypressDeviceList.add(Triple(null,uuid, "cypressFound"))
            }
        }

    }


    override fun observeAssistantChanged(
        targetObject: LifecycleOwner,
        onDeviceFound: ((status: BleScanStatus, device: LEDBleDevice?) -> Unit)?,
        upgradeStatusHandler: ((status: BLEOTAStatus, progress: Int, statusCode: StatusCode) -> Unit)?,
        dialogMessageHandler: (() -> Unit)?
    ) {
        // A second registration of the same owner is ignored and its first handlers stay. Null
        // handlers become no-op lambdas so the lists keep equal length.
        if (!mObservers.contains(targetObject)) {
            mObservers.add(targetObject)
            mScanDeviceChangedList.add(onDeviceFound ?: { _, _ -> })
            mOTAUpgradeChangedList.add(upgradeStatusHandler ?: { _, _, _ -> })
            mDialogMessageChangedList.add(dialogMessageHandler ?: {})
        } else {
            LogUtil.i("targetObject $targetObject is already observed")
        }
    }

    override fun removeObserver(targetObject: LifecycleOwner) {
        CypressEngine.mInstance.removeObserver(targetObject)
        // Walks backwards so removeAt does not shift indexes not yet visited. Every DESTROYED
        // owner is purged, whichever targetObject was passed, and a targetObject that is not yet
        // destroyed stays.
        for (i in mObservers.size - 1 downTo 0) {
            if (mObservers[i].lifecycle.currentState == Lifecycle.State.DESTROYED) {
                LogUtil.e("remove Observer")
                mObservers.removeAt(i)
                mDialogMessageChangedList.removeAt(i)
                mOTAUpgradeChangedList.removeAt(i)
                mScanDeviceChangedList.removeAt(i)
            }
        }
    }

    override fun startScan() {
        // Runs on the main dispatcher in the engine's job. The pairing list is cleared first so
        // UUIDs from an earlier scan cannot match new reports.
        CypressEngine.mInstance.job.launch(Dispatchers.Main) {
            mCypressDeviceList.clear()
            mBleWrapper.setUiBleScanCallback(this@CypressEngineBLEAssistant)
            CypressEngine.mInstance.startScanMeshDevice()
            // CypressEngine starts scanning 500 ms before BleWrapper does.
            delay(500)
            mBleWrapper.startScanning(updateJson)
        }
    }

    override fun stopScan(needAutoConnect: Boolean?) {
        CypressEngine.mInstance.job.launch(Dispatchers.Main) {
            // The callback is detached first, so BleWrapper results arriving during the 500 ms
            // before stopScanning are not forwarded.
            mBleWrapper.setUiBleScanCallback(null)
            CypressEngine.mInstance.stopScanMeshDevice()
            delay(500)
            mBleWrapper.stopScanning()
        }
    }

    /**
     * True from startOTAUpgrade or a connect until progress reaches 100 or the link drops; it
     * decides whether a disconnect is reported as IN_ERROR.
     */
    private var isInUpgrade = false
    override fun startOTAUpgrade(fileName: String, ledBleDevice: LEDBleDevice, versionCode:ByteArray?) {
        isInUpgrade = true
        // The view is set before the device is chosen and the upgrade is started, so presenter
        // callbacks reach this object.
        mOtaViewModel.setView(this)
        mOtaViewModel.selectedDevice(ledBleDevice.device)
        mOtaViewModel.startUpgradeLight(File(fileName))

    }
    override fun stopOTAUpgrade() {
        mOtaViewModel.abortOtaUpdate()
        mOtaViewModel.disconnect()
        mOtaViewModel.closeDevice()
        mOtaViewModel.cleanupDevicePicker()
        // A fresh presenter has no view or device; startOTAUpgrade must run again before it
        // reports anything.
        mOtaViewModel = AddDeviceOtaPresenter()
    }

    /**
     * BleWrapperUiCallbacks
     */

    override fun onBleDeviceFound(device: BluetoothDevice, deviceName: String?) {
        // Forwarded at once as HOME_KIT_UNPROVISIONED, without UUID pairing; a null name becomes
        // "unKnow".
        deviceFoundCallBack(BleScanStatus.IN_SUCCESS, LEDBleDevice(name = deviceName?:"unKnow", address = device.address, type = BLEDeviceType.HOME_KIT_UNPROVISIONED, deviceCategory = BLEDeviceCategory.CYPRESS, device = device))
    }

    override fun onBleDevicesBatchResult(devices: List<BluetoothDevice>) {
        // Each device in the batch is forwarded unpaired as MESH_UNPROVISIONED.
        devices.forEach { device ->
            deviceFoundCallBack(BleScanStatus.IN_SUCCESS, LEDBleDevice(device.name, address = device.address, type = BLEDeviceType.MESH_UNPROVISIONED, deviceCategory = BLEDeviceCategory.CYPRESS, device = device))
        }
    }

    override fun onMeshDeviceFound(uuid: UUID, name: String, device: BluetoothDevice) {
        LogUtil.e("蓝牙搜到设备 $name -> $uuid -> ${device.address}")
        var mDeviceType = BLEDeviceType.MESH_UNPROVISIONED
        var deviceCategory = BLEDeviceCategory.CYPRESS
        // Same name rules as in the CypressEngine handler in init.
        if (name.contains("-G") ) {
            mDeviceType = BLEDeviceType.GOOGLE_UNPROVISIONED
        }
        if (name.contains("T-") ) {
            deviceCategory = BLEDeviceCategory.TELINK
        }
        // Forwards only when CypressEngine already reported this UUID, using the device and name
        // from this call.
        var foundInfo = mCypressDeviceList.find {  uuid.toString() ==  (it.second.toString()) && it.third == "cypressFound" }
        if (foundInfo != null) {
            deviceFoundCallBack(BleScanStatus.IN_SUCCESS, LEDBleDevice(name = name, address = device.address, uuid = uuid, device = device, type = mDeviceType, deviceCategory = deviceCategory))
        } else {
            // Stores the device so a later CypressEngine report of this UUID can forward it.
            mCypressDeviceList.add(Triple(device,uuid, "bleWrapperFound"))
        }
    }

    override fun onProvisionedDeviceFound(name: String) {
    }

    override fun onScanFailed() {
    }

    override fun onBleEnabled() {
    }

    override fun onBleDisabled() {
    }
    /**
     * BleWrapperUiCallbacks
     */

    /**
     * Update Callbacks
     */
    private fun upGradeChanged(status: BLEOTAStatus, progress: Int) {
        // Every OTA update is sent with StatusCode.STARTED, whatever the status.
        for (i in 0 until mObservers.size) {
            val targetObject = mObservers[i]
            val notification = mOTAUpgradeChangedList[i]
            if (targetObject.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                notification?.invoke(status, progress, StatusCode.STARTED)
            }
        }
    }

    private fun showResetDialog() {
        for (i in 0 until mObservers.size) {
            val targetObject = mObservers[i]
            val notification = mDialogMessageChangedList[i]
            if (targetObject.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                notification?.invoke()
            }
        }
    }


    fun deviceFoundCallBack(status: BleScanStatus, device: LEDBleDevice? = null) {
        for (i in 0 until mObservers.size) {
            val targetObject = mObservers[i]
            val notification = mScanDeviceChangedList[i]
            if (targetObject.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                notification?.invoke(status, device)
            }
        }
    }
    /**
     * Update Callbacks
     */

    /**
     * AddDeviceOtaPresenter.IView
     */
    override fun onDeviceDisconnect(mPickedDeviceGatt: BluetoothGatt?) {
        mPickedDeviceGatt?.disconnect()
    }


    override fun showErrorMessage(stringId: Int, name: String?, addr: String?) {

    }

    override fun deviceNeedReset() {
        showResetDialog()
    }

    override fun upgradeProgress(progress: String?) {
        // The progress text is parsed with toInt: "100" clears isInUpgrade and reports IN_SUCCESS.
        // Other numbers report IN_PROGRESS, null reports 0, and a non-numeric string makes toInt
        // throw.
        if (progress != null && 100 == progress.toInt()) {
            isInUpgrade = false
            upGradeChanged(BLEOTAStatus.IN_SUCCESS, progress.toInt())
        } else {
            upGradeChanged(BLEOTAStatus.IN_PROGRESS, progress?.toInt()?:0)
        }
    }

    override fun upgradeCancel() { }

    override fun onDeviceConnect(device: BluetoothDevice?, mGattCallback: AddDeviceOtaPresenter.GattCallback?): BluetoothGatt? {
        device?: return null
        // On API 23 and later the LE transport is requested explicitly; older devices use the
        // overload without a transport.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(SmartPlusApplication.Companion.appContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.connectGatt(SmartPlusApplication.Companion.appContext, false, mGattCallback)
        }
    }

    override fun deviceConnected(progress: Boolean?) {

        // True marks the upgrade active and starts the OTA transfer. False or null reports
        // IN_ERROR only if an upgrade was running, then stopOTAUpgrade discards the presenter.
        if (progress == true) {
            LogUtil.e("ble connect")
            isInUpgrade = true
            mOtaViewModel.initiateOtaUpdate()
        } else {
            LogUtil.e("ble disconnect")
            if (isInUpgrade) {
                upGradeChanged(BLEOTAStatus.IN_ERROR, 0)
            }
            isInUpgrade = false
            stopOTAUpgrade()
        }
    }

    /**
     * AddDeviceOtaPresenter.IView
     */

}
