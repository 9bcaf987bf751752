/*
 * Turns mesh engine events into notifications for app-level listeners. The init block sets up the
 * engine and subscribes this object to scan and OTA event types. Each scan hit is sorted into a
 * device record from its advertisement data, and accepted records are pushed to registered
 * observers. Observers live in three lists indexed together (lifecycle owner, scan callback,
 * upgrade callback), so every add and remove must touch all three at the same index. Firmware
 * upgrades run through an unprovisioned-device OTA manager, whose callbacks are passed on to each
 * observer whose lifecycle has not reached DESTROYED.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import android.os.ParcelUuid
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evbenia.meshenginelib.MeshEngineConfig
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.manager.OnUnProvisionOtaCallback
import com.evbenia.meshenginelib.manager.UnProvisionOtaManager
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.AppTools
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite
import com.telink.ble.mesh.core.ble.MeshScanRecord
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.event.ScanEvent
import com.telink.ota.fundation.StatusCode
import java.nio.ByteBuffer
import java.util.UUID

class TeLinkEngineBLEAssistant : MeshEngineBLEAssistant(), EventListener<String> {
    private val TAG = "TeLink"
    private val OTA_KEY = ByteArray(16)

    /**
     * Index i here and in the two callback lists below belongs to the same observer, which is why
     * removals call removeAt with one shared index.
     */
    private val mObservers: MutableList<LifecycleOwner> = mutableListOf()
    private val mScanDeviceChangedList: MutableList<((assistantType:BleScanStatus,device: LEDBleDevice?) -> Unit)> = mutableListOf()
    private val mOTAUpgradeChangedList: MutableList<((state: BLEOTAStatus, progress: Int,msg: StatusCode) -> Unit)> = mutableListOf()

    companion object {

        // These are the standard Bluetooth mesh Proxy and Provisioning service UUIDs, compared
        // against the service UUIDs listed in an advertisement.
        private val PROXY_SERVICE_UUID = ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb")
        private val PROVISION_SERVICE_UUID= ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb")

        // The lazy delegate delays the init block, with its engine setup and listener
        // registration, until first access; by default it is synchronized, so that work runs once.
        val shared: TeLinkEngineBLEAssistant by lazy {
            TeLinkEngineBLEAssistant()
        }

        // Returns null for any advertisement the scan list should not show. The order matters: a
        // provisioning-service advertisement is accepted first and a proxy one is rejected, and
        // only devices advertising neither reach the manufacturer-data check.
        fun toDualDevice(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray): DualDevice? {
            val record: MeshScanRecord = MeshScanRecord.parseFromBytes(scanRecord) ?: return null

            val deviceName = record.deviceName?.trim { it <= ' ' }

            val uuids = record.serviceUuids
            if (uuids != null) {
                if (uuids.contains(PROVISION_SERVICE_UUID)) {
                    val dualDevice=DualDevice(device,deviceName,rssi,scanRecord)
                    dualDevice.deviceType = BLEDeviceType.MESH_UNPROVISIONED
                    val uuidBytes = record.getServiceData(PROVISION_SERVICE_UUID)
                    // The service data must hold at least 16 bytes for the device UUID, or the
                    // device is dropped even though the provisioning service was seen; any bytes
                    // past 16 are ignored by the copy.
                    if (uuidBytes == null || uuidBytes.size < 16) {
                        return null
                    }
                    val uuid = ByteArray(16)
                    System.arraycopy(uuidBytes, 0, uuid, 0, 16)
                    dualDevice.deviceUUID = uuid

                    return dualDevice
                } else if (uuids.contains(PROXY_SERVICE_UUID)) {
                    // A proxy advertisement is dropped here without looking at its manufacturer
                    // data.
                    return null
                }
            }

            // Apple company identifier, used by HomeKit accessories
            val manufacturerData = record.getManufacturerSpecificData(0x004c)
            // Index 2 and indices 3 to 8 are read, so at least 9 bytes are used although 15 are
            // required. Only six bytes are copied into the 16-byte array, so the last ten stay
            // zero.
            if (manufacturerData != null && manufacturerData.size >= 15) {
                val uuid6 = ByteArray(16)
                // Example: a zero at index 2 gives HOME_KIT_PROVISIONED and the device is dropped
                // below, while any non-zero value gives HOME_KIT_UNPROVISIONED and the device is
                // returned.
                val provisioned = manufacturerData[2] == 0.toByte()
                System.arraycopy(manufacturerData, 3, uuid6, 0, 6)

                val kitDevice = DualDevice(device,deviceName,rssi,scanRecord)

                kitDevice.deviceType = if(provisioned)BLEDeviceType.HOME_KIT_PROVISIONED else BLEDeviceType.HOME_KIT_UNPROVISIONED
                kitDevice.deviceUUID = uuid6

                return if(provisioned) {
                    LogUtil.d("filtered Homekit device----> $deviceName cache name-----> ${device.name}")
                    null
                } else{
                    kitDevice
                }
            }

            return null
        }
    }

    /**
     * Runs on first access to shared, so the engine is initialised before any listener is added.
     * Of the five event types registered, performed acts only on device-found.
     */
    init {
        TLMeshEngine.init(SmartPlusApplication.appContext,MeshEngineConfig())

        MeshCore.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT",this)
        MeshCore.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND",this)

        MeshCore.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL",this)
        MeshCore.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS",this)
        MeshCore.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS",this)
    }

    /**
     * An owner is registered once, and a repeat call only logs, keeping the first handlers. Null
     * handlers become no-op lambdas so the lists stay aligned with mObservers.
     * dialogMessageHandler is not stored.
     */
    override fun observeAssistantChanged(targetObject: LifecycleOwner,onDeviceFound:((assistantType:BleScanStatus,device: LEDBleDevice?) -> Unit)?,upgradeStatusHandler:((state: BLEOTAStatus, progress: Int,msg: StatusCode) -> Unit)?,dialogMessageHandler:(() -> Unit)?){
        if(!mObservers.contains(targetObject)){
            mObservers.add(targetObject)
            mScanDeviceChangedList.add(onDeviceFound?:fun(_: BleScanStatus, _: LEDBleDevice?) {})
            mOTAUpgradeChangedList.add(upgradeStatusHandler?:fun(_: BLEOTAStatus, _: Int,_: StatusCode) {})
        }else{
            LogUtil.i("targetObject $targetObject is already observed")
        }
    }

    /**
     * Iterating backwards keeps removeAt from shifting indices still to be visited. Removal is
     * decided by lifecycle state alone, so every DESTROYED owner is removed and the argument is
     * not compared.
     */
    override fun removeObserver(targetObject: LifecycleOwner){
        for (i in mObservers.indices.reversed()) {
            val observerItemValue: LifecycleOwner = mObservers[i]
            if (observerItemValue.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                LogUtil.e("remove Observer")
                mObservers.removeAt(i)
                mScanDeviceChangedList.removeAt(i)
                mOTAUpgradeChangedList.removeAt(i)
            }
        }
    }

    /**
     * Results arrive later through performed as device-found events.
     */
    override fun startScan() {
        (TLMeshEngine.getInstance() as MeshEngine).startScanMeshDevice()
    }

    override fun stopScan(needToAutoConnect: Boolean?) {
        TLMeshEngine.getInstance().stopScanMeshDevice(needToAutoConnect)
    }

    /**
     * The firmware file is read twice, once for the logged size and once for the payload. A null
     * uuid or an unreadable file throws at the !! operators before startOta runs.
     */
    override fun startOTAUpgrade(fileName: String, ledBleDevice: LEDBleDevice, versionCode: ByteArray?) {
        UnProvisionOtaManager.apply {
            LogUtil.e("start OTA uuid->${ledBleDevice.uuid}  byteLength ->${AppTools.readFirmware(fileName)?.size} Whether to compare version numbers ${versionCode == null}")
            startOta(ledBleDevice.uuid!!, AppTools.readFirmware(fileName)!!, versionCode, object : OnUnProvisionOtaCallback{
                override fun onStart(deviceVersion: String, cloudVersion: String) {
                    FileWrite.instance.save("readDevice version ->$deviceVersion , readCloudVersion ->$cloudVersion")
                }

                override fun onEnd(success: Boolean, msg: StatusCode) {
                    LogUtil.e("upgrade on end isSuccess->$success message->$msg")
                    if(success){
                        // Progress is 100 on both success and failure, so observers must use the
                        // state to tell the two apart.
                        upGradeChanged(BLEOTAStatus.IN_SUCCESS,100,msg)
                    }else{
                        upGradeChanged(BLEOTAStatus.IN_ERROR,100,msg)
                    }
                }

                override fun onProgress(progress: Int) {
                    // Every progress update is tagged StatusCode.STARTED whatever the manager's
                    // actual state.
                    upGradeChanged(BLEOTAStatus.IN_PROGRESS,progress,StatusCode.STARTED)
                }
            })
        }


    }

    override fun stopOTAUpgrade() {
        UnProvisionOtaManager.stopOta()
    }

    /**
     * ByteBuffer writes big-endian by default, so the most significant eight bytes come first;
     * getUUIDFromBytes reverses this layout.
     */
    private fun getBytesFromUUID(uuid: UUID): ByteArray {
        val bb = ByteBuffer.wrap(ByteArray(16))
        bb.putLong(uuid.mostSignificantBits)
        bb.putLong(uuid.leastSignificantBits)
        return bb.array()
    }

    /**
     * Reads the first 16 bytes big-endian. An array shorter than 16 throws
     * BufferUnderflowException, and extra bytes are ignored.
     */
    private fun getUUIDFromBytes(bytes: ByteArray): UUID {
        val byteBuffer = ByteBuffer.wrap(bytes)
        val high = byteBuffer.long
        val low = byteBuffer.long
        return UUID(high, low)
    }

    /**
     * Relies on mOTAUpgradeChangedList being aligned with mObservers. Destroyed owners that
     * removeObserver has not yet purged are skipped, not removed.
     */
    private fun upGradeChanged(state: BLEOTAStatus, progress:Int, message:StatusCode){
        for (i in 0 until mObservers.size) {
            val observer = mObservers[i]
            val event = mOTAUpgradeChangedList[i]
            val isSameObserver = observer.lifecycle.currentState != Lifecycle.State.DESTROYED
            if (isSameObserver && event != null) {
                event(state,progress,message)
            }
        }
    }

    /**
     * A null event falls to the else branch and is ignored.
     */
    override fun performed(event: Event<String>?) {
        when (event?.type) {
            "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND" -> {
                // Smart-casts so the advertising device can be read; a device-found event that is
                // not a ScanEvent would throw ClassCastException.
                event as ScanEvent
                val advertisingDevice = event.advertisingDevice
                val device = advertisingDevice.device!!
                val rssi = advertisingDevice.rssi
                val scanRecord = advertisingDevice.scanRecord
                // A null result, such as from a proxy node, a provisioned accessory or short
                // service data, means no observer is notified.
                val telinkDevice = toDualDevice(device,rssi,scanRecord)

                telinkDevice?.apply {
                    for (i in 0 until mObservers.size) {
                        val observer = mObservers[i]
                        val event = mScanDeviceChangedList[i]
                        val isSameObserver = observer.lifecycle.currentState != Lifecycle.State.DESTROYED
                        if (!isSameObserver) {
                            continue
                        }
                        // A device with no cached system name ends the whole loop for this event,
                        // not just the current observer.
                        if(advertisingDevice.device.name == null){
                            return@apply
                        }
                        // The parsed advertisement name wins over the cached name. A name
                        // containing "-G" (for example "Lamp-G1") replaces the parsed type with
                        // GOOGLE_UNPROVISIONED. The category is TELINK only when the cached name
                        // contains "T-", otherwise CYPRESS.
                        val localName = telinkDevice.localName ?: advertisingDevice.device.name
                        val isHomeKit = localName.contains("-G")
                        Log.e("CypressEngine","TeLink搜到设备${telinkDevice.device.name} 解析名称得到的 ${telinkDevice.localName}")
                        // nameUUIDFromBytes derives a name-based (MD5) UUID from the raw id bytes,
                        // so the same advertised bytes always map to the same UUID; the raw bytes
                        // are passed along as well.
                        if (event != null) {
                            event(
                                BleScanStatus.IN_SUCCESS,
                                LEDBleDevice(
                                    localName,
                                    UUID.nameUUIDFromBytes(telinkDevice.deviceUUID),
                                    telinkDevice.deviceUUID,
                                    advertisingDevice.device.address,
                                    if(isHomeKit)BLEDeviceType.GOOGLE_UNPROVISIONED else telinkDevice.deviceType,
                                    if(advertisingDevice.device.name.contains("T-"))BLEDeviceCategory.TELINK else BLEDeviceCategory.CYPRESS,
                                    advertisingDevice.device!!
                                )
                            )
                        }
                    }
                }
            }
            "com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT" -> {
            }
            else -> Unit
        }
    }

}
