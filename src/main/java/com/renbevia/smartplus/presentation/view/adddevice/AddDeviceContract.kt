/*
 * Declares the contract between the add-device screen and its presenters. The screen reports scan
 * results, connection state, provisioning steps and firmware upgrade progress through View.
 * Presenter covers scanning, provisioning, naming, cloud sync and firmware URL lookup. View also
 * extends the OTA view interface from the refactor_view package, so one screen implementation
 * serves both presenters. The nested AddDeviceOtaPresenter is driven by selecting a device first
 * and then starting the upgrade with a firmware file.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

import java.io.File
import java.util.UUID

interface AddDeviceContract {

    /**
     * Members marked override restate methods inherited from AddDeviceOtaPresenter.IView; the
     * others are added by this contract.
     */
    interface View : BaseView, com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter.IView {
        fun showMessage(message: String)
        fun onDeviceFound(uuid: UUID, name: String)
        override fun showErrorMessage(stringId: Int, name: String, addr: String)
        /**
         * Takes the GATT callback the connection should report to and returns a nullable
         * BluetoothGatt.
         */
        override fun onDeviceConnect(
            device: BluetoothDevice?,
            mGattCallback: com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter.GattCallback
        ): BluetoothGatt?
        override fun deviceConnected(status: Boolean)
        override fun onDeviceDisconnect(mPickedDeviceGatt: BluetoothGatt)
        override fun upgradeCancel()
        fun sendProgressUpdateToActivity(value: Int, status: Int?, firmwarePath: String)
        fun exportMeshNetwork()
        fun deviceProvisionFailed()
        /**
         * status is the provisioning step byte; the on-provision-complete runnable maps each
         * handled value to a progress percentage.
         */
        fun onProvisionComplete(uuid: UUID, status: Byte)
        override fun upgradeProgress(progress: String)
        /**
         * Has an empty default body, so implementers need not handle it.
         */
        override fun deviceNeedReset() {}
        fun onOtaUrlFound(otaFirmwarePath: String, type: String, device: BluetoothDevice?)
    }

    interface Presenter : BasePresenter<View> {
        fun setOnOffComponent(mNodeName: String?, state: Boolean)
        fun stopScanning()
        fun testSwitchComponent(mNodeName: String?)
        fun testComponentByBlinking(mNodeName: String?)
        fun startScanningDevices()
        fun updateDeviceNameInCloud(oldName: String, newName: String, meshName: String)
        fun changeDeviceNameInDatabase(mNodeName: String, reNameDevice: String)
        fun renameComponent(oldName: String, newName: String) : Boolean
        fun connectToNetwork()
        fun getDeviceSpecificURL(device: BluetoothDevice): String
        fun downloadFirmwareFile(device: BluetoothDevice, firmwareUrl: String, typeOfFirmware: String)
        fun getCloudDevicesData(): String
        fun onCreateDevice(deviceName: String, physicalId: String)
        fun onProvisionDevice(groupName: String?, uuid: UUID?, deviceName: String?)
        fun addProvisionedDeviceToDatabase(deviceName: String)
        fun onViewDestroyed()
        fun onViewVisible()
        fun onViewCreated()
        fun onProvisionCancelled()
        fun getOtaFileUrlForAlexaFirmware(type: String, device: BluetoothDevice?)
        fun getOtaFileUrlForGoogle(type: String, device: BluetoothDevice?)
        fun getOtaFileUrlForAppleHomeKit(type: String, device: BluetoothDevice?)
        fun getOtaFileUrl(type: String, device: BluetoothDevice?)
    }

    interface AddDeviceOtaPresenter : BasePresenter<View> {

        fun selectedDevice(device: BluetoothDevice)
        fun startUpgradeLight(file: File)

    }
}
