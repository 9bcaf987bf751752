package com.renbevia.smartplus.domain.intractor.adddevice

import com.renbevia.smartplus.meshbridge.ICommandStateCallback
import com.renbevia.smartplus.meshbridge.MeshNavigator

import java.util.UUID

import javax.inject.Inject

import timber.log.Timber

/**
 * Interactor class responsible for `mesh` based operation required for add-device.
 *
 */
class AddDeviceMeshInteractor @Inject constructor() : ICommandStateCallback,
    MeshNavigator.OnDeviceListener {
    //region local variables
    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    var callback: AddMeshDeviceProvisionCallBack? = null

    fun setUpCommandStateListener() {
        mMeshNavigator.setCommandStateListener(this)
        mMeshNavigator.setDeviceListener(this)
    }

    fun removeCommandStateListener() {
        mMeshNavigator.setCommandStateListener(null)
        mMeshNavigator.unRegisterDeviceListener()
    }


    /**
     * Call mesh navigator method provisionDevice
     *@param groupName group name
     * @param deviceName  device name
     */
    fun provisionDevice(groupName: String?, uuid: UUID?, deviceName: String?) {
        mMeshNavigator.provisionDevice(groupName, uuid, deviceName)
    }

    /**
     * Call mesh navigator method onProvisionCancelled
     */
    fun onProvisionCancelled() {
        mMeshNavigator.onProvisionCancelled()
    }

    /**
     * Call mesh navigator method disconnectNetwork
     */
    fun disconnectNetwork() {
        mMeshNavigator.disconnectNetwork()
    }

    /**
     * Call mesh navigator method startScanningMeshDevices
     */
    fun startScanningMeshDevices() {
        mMeshNavigator.startScanningMeshDevices()
    }

    /**
     * Call mesh navigator method forceConnectNetwork
     */
    fun forceConnectNetwork() {
        mMeshNavigator.forceConnectNetwork()
    }

    fun stopScanningMeshDevices() {
        mMeshNavigator.stopScanningMeshDevices()
    }


    fun renameComponent(oldName: String, newName: String): Boolean {
        return mMeshNavigator.renameComponent(oldName, newName)
    }


    /**
     * Call mesh navigator method setOnOff
     * @param mNodeName string
     *@param keyOnOff  on off value
     */
    fun setOnOff(mNodeName: String?, keyOnOff: Boolean) {
        mMeshNavigator.setOnOff(mNodeName, keyOnOff, true, true)
    }

    /**
     * Call mesh navigator method getGroupComponent
     * @param groupName string
     *@return Mesh Group component
     */
    fun getGroupComponent(groupName: String?): Array<String> {
        return mMeshNavigator.getGroupComponent(groupName) ?: arrayOf()
    }

    /**
     * mesh navigator method on state changed
     *@param componentName string
     *@param onOff on off state
     */
    override fun onOnOffState(componentName: String?, onOff: Byte) {
        Timber.e("Device Name $componentName  $onOff")
    }

    override fun onHslState(componentName: String?, lightness: Short, hue: Short, saturation: Short) {
        Timber.e("DeviceName : $componentName $lightness $hue $saturation")
    }

    override fun onLightnessState(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        Timber.e("Device Name : $deviceName")
    }

    /**
     * method on state changed
     *@param deviceName string
     */
    override fun onCtlState(
        deviceName: String?,
        presentLightness: Short,
        presentTemperature: Short,
        targetLightness: Short,
        targetTemperature: Short,
        remainingTime: Int
    ) {
        Timber.e("Device Name : $deviceName")
    }


    /**
     * @param uuid Unique ID of mesh device
     * @param name name of the mesh device
     */
    override fun onDeviceFound(uuid: UUID?, name: String?) {
        if (callback != null) callback?.deviceFound(uuid!!, name!!)
    }

    /**
     * @param uuid Unique ID of mesh device
     * @param status provisioning status
     */
    override fun onProvisionComplete(uuid: UUID?, status: Byte) {
        if (callback != null) callback?.provisionComplete(uuid!!, status)
    }

    /**
     * if mesh devices provision get failed to current device provision
     */
    override fun deviceProvisionFailed() {
        callback?.onDeviceProvisionFailed()
    }

    interface AddMeshDeviceProvisionCallBack {
        /**
         * @param uuid Unique ID of mesh device
         * @param name name of the mesh device
         */
        fun deviceFound(uuid: UUID, name: String)

        /**
         * @param uuid Unique ID of mesh device
         * @param status provisioning status
         */
        fun provisionComplete(uuid: UUID, status: Byte)

        /**
         * if mesh devices provision get failed to current device
         */
        fun onDeviceProvisionFailed()
    }
    //endregion
}
