/*
 * Presenter for a single mesh node screen. It passes view actions (brightness, on/off, HSL and CCT
 * colour, tracking, rename, unprovision) to the mesh interactor or navigator, and saves the
 * resulting state to a remote device record and to local Room tables. It registers itself as
 * callback for both network interactors at construction, as device-state listener in onViewCreated
 * and as proxy-status delegate in onViewVisible. onViewDestroyed removes that listener, delegate
 * and command listener. Mesh events and network results come back to the screen only through
 * mView, so setView must run before any of them arrive.
 */
package com.renbevia.smartplus.presentation.view.node

import com.google.gson.JsonObject
import com.renbevia.smartplus.domain.intractor.node.NodeDeleteDeviceInteractor
import com.renbevia.smartplus.domain.intractor.node.NodeMeshInteractor
import com.renbevia.smartplus.domain.intractor.node.NodeUpdateDeviceWithIDInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility
import timber.log.Timber
import javax.inject.Inject

class NodePresenter @Inject constructor(
    private var nodeDeleteDeviceInteractor: NodeDeleteDeviceInteractor,
    private var nodeUpdateDeviceWithIDInteractor: NodeUpdateDeviceWithIDInteractor,
    private val nodeMeshInteractor: NodeMeshInteractor
) :NodeContract.Presenter, MeshNavigator.OnDeviceStateListener, MeshNavigator.ProxyStatusDelegate,
    NodeDeleteDeviceInteractor.NodeDeleteDeviceInteractorCallback,
    NodeUpdateDeviceWithIDInteractor.NodeUpdateDeviceWithIDInteractorCallback {
    /**
     * Set only by setView; any callback that reaches mView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mView: NodeContract.View

    /**
     * Field injection fills this only after the constructor runs, so the init block cannot use it;
     * its first use is in onViewCreated.
     */
    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    init {
        // Wired at construction so that delete and update results always route back to this
        // presenter, whether or not a view is attached yet.
        nodeDeleteDeviceInteractor.callback = this
        nodeUpdateDeviceWithIDInteractor.callback = this
    }

    override fun setView(view: NodeContract.View) {
        this.mView = view
    }

    override fun onViewCreated() {
        // The device-state listener goes in at creation, while the proxy delegate waits for
        // visibility; onViewDestroyed undoes both registrations together.
        mMeshNavigator.setDeviceStatusListener(this)
        nodeMeshInteractor.setUpCommandStateListener();

    }

    override fun onViewVisible() {
        mMeshNavigator.setProxyStatusDelegate(this)
    }

    override fun onViewDestroyed() {
        mMeshNavigator.unRegisterDeviceStatusListener()
        mMeshNavigator.removeProxyStatusDelegate(this)
        nodeMeshInteractor.removeCommandStateListener()
    }

    override fun onWheelSelected(name: String, progress: Int) {
        nodeMeshInteractor.changeBrightness(name, progress);

    }

    override fun setOnOff(mesh: String?, onOff: Boolean) {
        nodeMeshInteractor.setOnOff(mesh, onOff);
    }

    /**
     * No check is made here: the call is forwarded to setHslColor and the result is always true.
     */
    override fun checkAndCalculateColor(
        progress: Int,
        calculatedLight: Int,
        mNodeName: String,
        curProgress: Int
    ): Boolean {
        nodeMeshInteractor.setHslColor(mNodeName, progress, calculatedLight, curProgress);
        return true
    }

    override fun applyPresetColorToTheme(mNodeName: String,startProgress : Int,endProgress : Int,calculatedLight : Int) {
        // Unlike the other colour calls, presets go straight to the navigator instead of through
        // the mesh interactor.
        mMeshNavigator.setHslColororPreset(mNodeName, startProgress, endProgress, calculatedLight);
    }

    /**
     * Always returns true after forwarding to setCCTColor.
     */
    override fun changeCTLValue(progress: Int, mNodeName: String, curProgress: Int): Boolean {
        nodeMeshInteractor.setCCTColor(mNodeName, progress, curProgress);
        return true

    }

    override fun startTracking(){
        nodeMeshInteractor.startTracking();
    }

    override fun stopTracking(){
        nodeMeshInteractor.stopTracking();

    }

    fun unProvisionDevice(componentName: String): Boolean {
        return nodeMeshInteractor.unProvisionDevice(componentName)
    }

    override fun onRenameComponent(provisionedNode: String, newComponentName: String): Boolean {
        return nodeMeshInteractor.onRenameComponent(provisionedNode, newComponentName)
    }

    /**
     * Looks up stored devices by mesh name and deletes only the first match's deviceId; a null
     * deviceId throws here. The export starts at once, without waiting for onDeleteDeviceSuccess,
     * and nothing happens when no row matches.
     */
    fun deleteDeviceFromCloud(meshName: String) {
        val db = AppDatabase.getInstance()
        val devicesWithId = db.deviceDao.getDevicesWithId(meshName)
        if (!devicesWithId.isNullOrEmpty()) {
            nodeDeleteDeviceInteractor.deleteDevice(devicesWithId[0].deviceId!!)
            mView.exportMeshNetwork()
        }
    }

    fun getGroupBrightness(mDeviceName: String?) {
        nodeMeshInteractor.getGroupBrightness(mDeviceName)
    }

    /**
     * Relays the lightness status from the mesh unchanged, remaining-time value included, to the
     * view.
     */
    override fun onLightnessStateChanged(
        mSrc: String?,
        mTarget: Short,
        mPresent: Short,
        mRemailingTime: Int
    ) {
        mView.onReceivedBrightness(mSrc, mTarget, mPresent, mRemailingTime);
    }

    override fun changeDeviceNameInDatabase(mNodeName: String, reNameDevice: String) {
        val db = AppDatabase.getInstance()
        val provisionedDevice = db.provisionedDeviceDao.getDevicesFromName(mNodeName)
        // Every provisioned record stored under the old name is renamed and saved one by one, so
        // duplicates by name are all updated.
        provisionedDevice.forEach { device ->
            device.deviceName = reNameDevice
            AppDatabase.getInstance().provisionedDeviceDao.updateProvisionedDevice(device)
        }


    }

    /**
     * Each save method follows this pattern: resolve the cloud id from the device name, and skip
     * silently when it is empty. For example, saveOnOffState("lamp", false) sends {"power":
     * false}.
     */
    override fun saveOnOffState(deviceName: String?, state: Boolean) {
        val mDeviceID = Utility.getDeviceIDFromName(deviceName)
        if (mDeviceID.isNotEmpty()) {
            val jObject = JsonObject()
            jObject.addProperty("power", state)
            nodeUpdateDeviceWithIDInteractor.updateDeviceWithID(mDeviceID, jObject)
        }
    }

    override fun saveBrightnessValue(deviceName: String?, brightness: Int?) {
        val mDeviceID = Utility.getDeviceIDFromName(deviceName)
        if (mDeviceID.isNotEmpty()) {
            val jObject = JsonObject()
            // Brightness, hue, temperature and saturation updates all set power to
            // Constants.KEY_SWITCH_ON as well.
            jObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jObject.addProperty("brightness", brightness)
            // A null brightness throws here, before the remote update is sent, so the local and
            // remote values never diverge on null.
            AppDatabase.getInstance().deviceDao.updateGroupBrigtness(mDeviceID, brightness!!)
            nodeUpdateDeviceWithIDInteractor.updateDeviceWithID(mDeviceID, jObject)
        }
    }

    override fun saveHueValue(deviceName: String?, hue: Int?, saturation: Int?) {
        val mDeviceID = Utility.getDeviceIDFromName(deviceName)
        if (mDeviceID.isNotEmpty()) {
            val jObject = JsonObject()
            jObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jObject.addProperty("hue", hue)
            // Records which colour mode was last used; saveTemperatureValue writes "TEMPERATURE"
            // instead.
            jObject.addProperty("lastColorMode", "HUE")
            jObject.addProperty("saturation", saturation)
            nodeUpdateDeviceWithIDInteractor.updateDeviceWithID(mDeviceID, jObject)
        }
    }

    override fun saveTemperatureValue(deviceName: String?, temperature: Int?) {
        val mDeviceID = Utility.getDeviceIDFromName(deviceName)
        if (mDeviceID.isNotEmpty()) {
            val jObject = JsonObject()
            jObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jObject.addProperty("temperature", temperature)
            jObject.addProperty(
                "lastColorMode",
                "TEMPERATURE"
            )
            // Same null assertion as in saveBrightnessValue: local write first, remote request
            // only if it succeeds.
            AppDatabase.getInstance().deviceDao.updateGroupTemperature(mDeviceID, temperature!!)
            nodeUpdateDeviceWithIDInteractor.updateDeviceWithID(mDeviceID, jObject)
        }
    }

    override fun saveSaturationValue(deviceName: String?, saturation: Int?) {
        val mDeviceID = Utility.getDeviceIDFromName(deviceName)
        if (mDeviceID.isNotEmpty()) {
            val jObject = JsonObject()
            jObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jObject.addProperty("saturation", saturation)
            nodeUpdateDeviceWithIDInteractor.updateDeviceWithID(mDeviceID, jObject)
        }
    }

    /**
     * The remote record gets both the display name and the mesh name, while the local group row
     * stores only the mesh name.
     */
    override fun updateDeviceName(deviceName: String?, reNameDevice: String?, updatedDeviceName : String?) {
        val mDeviceID = Utility.getDeviceIDFromName(deviceName)
        if (mDeviceID.isNotEmpty()) {
            val jObject = JsonObject()
            jObject.addProperty("name", reNameDevice)
            jObject.addProperty("deviceMeshName", updatedDeviceName)
            nodeUpdateDeviceWithIDInteractor.updateDeviceWithID(mDeviceID, jObject)
            AppDatabase.getInstance().deviceDao.updateGroupName(mDeviceID, updatedDeviceName)

        }
    }

    /**
     * Pull-style read of the current proxy state; onProxyStatus below is the push path that hands
     * the view the same kind of value.
     */
    override fun getProxyState() {
        mView.onProxyStatus(nodeMeshInteractor.getCurrentProxyState())
    }

    override fun onNetworkIndicatorClick() {
        nodeMeshInteractor.connectToNetwork()
    }

    override fun onProxyStatus(state: NetworkIndicatorState?) {
        mView.onProxyStatus(state);
    }

    override fun onDeleteDeviceSuccess() {
        mView.deviceDeletedSuccess()
    }

    override fun onDeleteDeviceFailure(errorCode: Int, errorMsg : String) {
        // The error code is dropped; only the message reaches the view.
        mView.deviceDeletedFailure(errorMsg)
    }

    override fun onUpdateDeviceWithIDSuccess() {
        // Update results are only logged; the view is never told whether a save succeeded or
        // failed.
        Timber.e("Success")
    }

    override fun onUpdateDeviceWithIDFailure() {
        Timber.e("Failure")
    }
}
