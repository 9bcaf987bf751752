/*
 * Scans for devices that advertise the provisioning service and remembers each one so it can be
 * provisioned later. start replaces any earlier scan, listens for found-device and timeout events,
 * and passes each device's name and derived UUID to the callback. The raw 16-byte device UUID and
 * the MAC address are kept in foundDevices, keyed by that UUID's string, where getFoundDevice
 * looks them up. Entries survive stop and are cleared only by release.
 */
package com.evbenia.meshenginelib.apihelper

import android.os.ParcelUuid
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.listenUntil
import com.telink.ble.mesh.core.ble.MeshScanRecord
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.ScanEvent
import java.util.UUID

// 搜索未组网的设备; 设备以 UUID.nameUUIDFromBytes(设备 UUID) 标识
object MeshDeviceSearchHelper {
    private const val SCAN_TIMEOUT = 60 * 1000L
    private val PROVISION_SERVICE_UUID = ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb")

    private var listener: EventListener<String>? = null
    // uuid -> (device UUID bytes, mac address) of each device seen
    private val foundDevices = mutableMapOf<String, Pair<ByteArray, String>>()

    fun release() {
        stop()
        foundDevices.clear()
    }

    fun start(cb: (name: String, uuid: UUID) -> Unit) {
        stop()
        listener = MeshCore.getInstance().listenUntil(ScanEvent.EVENT_TYPE_DEVICE_FOUND, ScanEvent.EVENT_TYPE_SCAN_TIMEOUT) { event ->
            event as ScanEvent
            // A timeout ends the listener without calling the callback.
            if (event.type == ScanEvent.EVENT_TYPE_SCAN_TIMEOUT) return@listenUntil true
            val advertisingDevice = event.advertisingDevice
            val record = MeshScanRecord.parseFromBytes(advertisingDevice.scanRecord) ?: return@listenUntil false
            val uuidBytes = record.getServiceData(PROVISION_SERVICE_UUID)
            // Advertisements with no provisioning service data, or with fewer than 16 bytes of it,
            // are skipped; longer data is cut to its first 16 bytes.
            if (uuidBytes == null || uuidBytes.size < 16) return@listenUntil false
            val deviceUUID = uuidBytes.copyOf(16)
            // A name-based (MD5, version 3) UUID of those bytes, so the same device gets the same
            // key on every scan and a repeat sighting overwrites its entry.
            val uuid = UUID.nameUUIDFromBytes(deviceUUID)
            foundDevices[uuid.toString()] = deviceUUID to advertisingDevice.device.address
            // The name comes from the advertisement first, then from the Bluetooth device, and is
            // otherwise empty.
            cb(record.deviceName ?: advertisingDevice.device.name ?: "", uuid)
            false
        }
        MeshService.getInstance().startScan(SCAN_TIMEOUT)
    }

    fun stop() {
        // stopScan runs only while a listener is held, so calling stop before start leaves the
        // service alone.
        listener?.let {
            MeshService.getInstance().stopScan()
            MeshCore.getInstance().removeEventListener(it)
        }
        listener = null
    }

    internal fun getFoundDevice(uuid: String): Pair<ByteArray, String>? = foundDevices[uuid]
}
