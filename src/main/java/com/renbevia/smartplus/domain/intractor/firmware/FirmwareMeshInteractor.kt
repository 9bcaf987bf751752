/*
 * Drives firmware upgrades of mesh nodes through the injected MeshNavigator: it connects to a
 * node, starts or stops the upgrade, lists devices and reads a node's component type. As the
 * navigator's OtaUpgradeListener, it forwards progress, device-version reads and not-connected
 * events to the callback. setOtaUpgradeListener must be called before an upgrade so that these
 * events arrive, and unRegisterOTAUpgradeListener stops them.
 */
package com.renbevia.smartplus.domain.intractor.firmware

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic

import com.renbevia.smartplus.meshbridge.MeshNavigator

import javax.inject.Inject

class FirmwareMeshInteractor @Inject constructor() : MeshNavigator.OtaUpgradeListener {

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    /**
     * Receives the forwarded upgrade events; while it is null, they are dropped.
     */
    var callback: FirmwareMeshInteractorCallBack? = null

    fun setOtaUpgradeListener() {
        mMeshNavigator.setOtaUpgradeListener(this)
    }

    fun unRegisterOTAUpgradeListener() {
        mMeshNavigator.unRegisterOTAUpgradeListener()
    }

    fun connectComponent(nodeName: String) {
        // The same fixed arguments 1 and 5 follow the node name on every call.
        mMeshNavigator.connectComponent(nodeName, 1, 5)
    }

    fun startOtaUpgrade(nodeName: String, destinationPath: String) {
        mMeshNavigator.startOtaUpgrade(nodeName, destinationPath)
    }

    /**
     * Returns the navigator's integer result without reading it.
     */
    fun stopOtaUpgrade(): Int {
        return mMeshNavigator.stopOtaUpgrade()
    }

    fun getAllDevice(): List<String> {
        return mMeshNavigator.allDevices
    }

    fun getComponentType(deviceName: String): Byte {
        return mMeshNavigator.getComponentType(deviceName)
    }

    /**
     * Status and percentage pass through unchanged; nothing here checks the range of the
     * percentage.
     */
    override fun onOtaUpgradeStatus(status: Byte, percentComplete: Int) {
        callback?.otaUpgradeStatus(status, percentComplete)
    }

    /**
     * Passes the raw GATT characteristics on, so the callback must read the name and version
     * values itself.
     */
    override fun onDeviceVersionRecived(
        device: BluetoothDevice?,
        name: BluetoothGattCharacteristic?,
        version: BluetoothGattCharacteristic?
    ) {
        callback?.deviceVersionReceived(device, name, version)
    }

    override fun onOTADeviceNotConnected(status: Byte) {
        callback?.otaDeviceNotConnected(status)
    }

    interface FirmwareMeshInteractorCallBack {
        fun otaUpgradeStatus(status: Byte, percentComplete: Int)
        fun deviceVersionReceived(
            device: BluetoothDevice?, name: BluetoothGattCharacteristic?,
            version: BluetoothGattCharacteristic?
        )

        fun otaDeviceNotConnected(status: Byte)
    }
}
