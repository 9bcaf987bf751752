/*
 * mLeScanCallback passes each scan result to handleResult, which reports to the current
 * BleScanCallback. The state receiver reports to the InitializationCallback. Either callback can
 * be swapped or cleared at any time. A flag pairs registerBleReceiver with unregisterBleReceiver,
 * and startScanning stores the cloud list that handleResult checks until the next call.
 */
package com.renbevia.smartplus.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid

import java.nio.ByteBuffer
import java.util.UUID

/**
 * Bluetooth LE on Android's adapter: on/off state and its changes, and the scan that sorts what
 * advertises into unprovisioned mesh devices (mesh provisioning service with the device UUID as its
 * data), provisioned mesh devices (mesh proxy service, or a device the cloud device list names) and
 * other BLE devices (e.g. HomeKit units).
 */
@SuppressLint("MissingPermission")
class BleWrapper(private val context: Context) {

    /**
     * Null on a device without Bluetooth: enabling then does nothing, isBluetoothEnabled is false
     * and startScanning reports a failed scan.
     */
    private val mAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var mInitializationCallback: BleWrapperUiCallbacks.InitializationCallback? = null
    private var mScanCallback: BleWrapperUiCallbacks.BleScanCallback? = null
    private var mCloudDevicesJson = ""
    /**
     * Keeps register and unregister paired, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private var mIsReceiverRegistered = false

    val isBluetoothEnabled: Boolean
        get() = mAdapter?.isEnabled == true

    private val mStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields ERROR, which matches neither branch, like the turning-on and
            // turning-off states; all three are ignored.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> mInitializationCallback?.onBleEnabled()
                BluetoothAdapter.STATE_OFF -> mInitializationCallback?.onBleDisabled()
            }
        }
    }

    private val mLeScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handleResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { handleResult(it) }
            // Each device of a batch is first reported alone by handleResult, then all of them
            // together.
            mScanCallback?.onBleDevicesBatchResult(results.map { it.device })
        }

        override fun onScanFailed(errorCode: Int) {
            mScanCallback?.onScanFailed()
        }
    }

    fun setUiInitializationCallback(callback: BleWrapperUiCallbacks.InitializationCallback?) {
        mInitializationCallback = callback
    }

    fun setUiBleScanCallback(callback: BleWrapperUiCallbacks.BleScanCallback?) {
        mScanCallback = callback
    }

    fun enableBluetooth() {
        mAdapter?.enable()
    }

    fun disableBluetooth() {
        mAdapter?.disable()
    }

    fun registerBleReceiver() {
        if (!mIsReceiverRegistered) {
            context.registerReceiver(mStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            mIsReceiverRegistered = true
        }
    }

    fun unregisterBleReceiver() {
        if (mIsReceiverRegistered) {
            context.unregisterReceiver(mStateReceiver)
            mIsReceiverRegistered = false
        }
    }

    /** Scans until [stopScanning]; devices the cloud device list ([cloudDevicesJson]) names count as provisioned. */
    fun startScanning(cloudDevicesJson: String) {
        mCloudDevicesJson = cloudDevicesJson
        // Also null while Bluetooth is off.
        val scanner = mAdapter?.bluetoothLeScanner
        if (scanner == null) {
            mScanCallback?.onScanFailed()
            return
        }
        // No filters or settings are given, so every advertiser is reported until stopScan is
        // called with this same callback object.
        scanner.startScan(mLeScanCallback)
    }

    fun stopScanning() {
        mAdapter?.bluetoothLeScanner?.stopScan(mLeScanCallback)
    }

    private fun handleResult(result: ScanResult) {
        // Results that arrive while no scan callback is set are dropped.
        val callback = mScanCallback ?: return
        val device: BluetoothDevice = result.device
        val record = result.scanRecord
        val name = record?.deviceName ?: device.name
        val serviceUuids = record?.serviceUuids ?: emptyList()
        val provisioningData = record?.getServiceData(PROVISION_SERVICE_UUID)
        when {
            // This check comes first, so an unprovisioned device is not reported as provisioned;
            // data shorter than 16 bytes falls through to the checks below.
            provisioningData != null && provisioningData.size >= 16 -> {
                // ByteBuffer reads big-endian, so data bytes 00 01 … 0F give UUID
                // 00010203-0405-0607-0809-0a0b0c0d0e0f; bytes after the sixteenth are ignored.
                val buffer = ByteBuffer.wrap(provisioningData, 0, 16)
                callback.onMeshDeviceFound(UUID(buffer.long, buffer.long), name ?: "", device)
            }
            serviceUuids.contains(PROXY_SERVICE_UUID) -> callback.onProvisionedDeviceFound(name ?: "")
            // A nameless device without mesh service data is not reported at all.
            name == null -> Unit
            // A plain substring test on the raw JSON text, so the name counts wherever it appears,
            // even inside a longer value.
            mCloudDevicesJson.contains(name) -> callback.onProvisionedDeviceFound(name)
            else -> callback.onBleDeviceFound(device, name)
        }
    }

    companion object {
        /**
         * Standard 16-bit Bluetooth SIG service UUIDs on the base UUID: 0x1827 is mesh
         * provisioning and 0x1828 is mesh proxy.
         */
        private val PROVISION_SERVICE_UUID = ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb")
        private val PROXY_SERVICE_UUID = ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb")
    }
}
