/*
 * Presenter for a room screen that sends lighting commands (on/off, brightness, HSL colour, colour
 * temperature) for a group or device over the mesh and mirrors the new state to a per-device
 * record through the update-by-ID interactor. Some values are also written to the local database.
 * setView must run before any proxy-status callback, because mView is lateinit and reading it
 * earlier throws. onViewVisible registers this presenter as proxy-status delegate and sets up the
 * command-state listener, and onViewDestroyed removes both. The save methods resolve a room name
 * to its component device names, turn each name into an ID, and send one JSON update per non-empty
 * ID.
 */
package com.renbevia.smartplus.presentation.view.room

import android.bluetooth.BluetoothDevice

import com.google.gson.JsonObject
import com.renbevia.smartplus.domain.intractor.room.RoomMeshInteractor
import com.renbevia.smartplus.domain.intractor.room.RoomUpdateDeviceWithIDInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import javax.inject.Inject

import timber.log.Timber

class RoomPresenter @Inject
constructor(
  private val roomUpdateDeviceWithIDInteractor: RoomUpdateDeviceWithIDInteractor,
  private val roomNodeMeshInteractor: RoomMeshInteractor,
) : RoomContract.Presenter,
  MeshNavigator.ProxyStatusDelegate,
  RoomUpdateDeviceWithIDInteractor.RoomUpdateDeviceWithIDInteractorCallback {

  @Inject
  lateinit var mMeshNavigator: MeshNavigator
  // Text returned by getCloudDevicesData and searched by getDeviceSpecificURL; it starts empty.
  private var mDevicesData: String
  private lateinit var mView: RoomContract.View

  init {
    mDevicesData = ""
    // Routes results of every updateDeviceWithID call to onUpdateDeviceWithIDSuccess or
    // onUpdateDeviceWithIDFailure below.
    roomUpdateDeviceWithIDInteractor.callback = this
  }

  override fun setView(view: RoomContract.View) {
    mView = view
  }

  // A colour of 0 counts as "nothing to send": no mesh call is made and false is returned. Any
  // other value sends the HSL triple to the group and returns true.
  override fun checkAndCalculateColor(color: Int, saturation: Int, groupAddress: String?, lightness: Int): Boolean {
    if (color != 0) {
      roomNodeMeshInteractor.setHSLColour(groupAddress, color, saturation, lightness)
      return true
    }
    return false
  }

  override fun changeCTLValue(
    ctlValue: Int,
    groupAddress: String?,
    brightnessLevel: Int,
  ): Boolean {
    // Same contract as checkAndCalculateColor: a CTL value of 0 sends nothing and returns false.
    if (ctlValue != 0) {
      roomNodeMeshInteractor.setCCTColor(groupAddress, ctlValue, brightnessLevel)
      return true
    }
    return false
  }

  override fun applyPresetColorToTheme(
    groupAddress: String?,
    hue: Int,
    sat: Int,
    brightness: Int,
  ) {
    // Goes straight through the navigator rather than the room interactor.
    mMeshNavigator.setHslColororPreset(groupAddress, hue, sat, brightness)
  }

  override fun startTracking() {
    roomNodeMeshInteractor.startTracking()
  }

  override fun stopTracking() {
    roomNodeMeshInteractor.stopTracking()
  }

  fun getComponents(toGroupName: String?): Array<String> {
    val components: Array<String> = roomNodeMeshInteractor.getGroupComponent(toGroupName)
    Timber.d("size of components array = %d", components.size)
    return components
  }

  override fun onViewDestroyed() {
    // Undoes what onViewVisible set up, so callbacks stop reaching a destroyed view.
    mMeshNavigator.removeProxyStatusDelegate(this)
    mMeshNavigator.unRegisterGroupListener()
    roomNodeMeshInteractor.removeCommandStateListener()
  }

  override fun onViewVisible() {
    mMeshNavigator.setProxyStatusDelegate(this)
    // Asks for the current proxy status right away, so the indicator is filled without waiting for
    // a change.
    mMeshNavigator.sendProxyStatus()
    roomNodeMeshInteractor.setUpCommandStateListener()
  }

  override fun setONandOFF(roomName: String?, state: Boolean) {
    roomNodeMeshInteractor.setOnOff(roomName, state)
  }

  override fun onChangeBrightness(roomName: String?, brightness: Int) {
    // The database row is keyed by room name here, and the database is written before the mesh
    // command is sent. toShort keeps only the low 16 bits, so a value such as 100 passes
    // unchanged.
    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(roomName, brightness)
    roomNodeMeshInteractor.changeBrightness(roomName, brightness.toShort())
  }

  override fun onDeleteGroup(groupName: String?): Boolean =
    roomNodeMeshInteractor.deleteGroup(groupName)


  override fun onRenameComponent(toGroupName: String?, newGroupName: String): Boolean {
    return roomNodeMeshInteractor.renameComponent(toGroupName, newGroupName)
  }

  override fun getCloudDevicesData(): String = mDevicesData


  override fun getDeviceSpecificURL(device: BluetoothDevice): String {
    // Finds the firmware URL for this device's advertised name inside mDevicesData.
    return Utility.getFirmwareUrlFromResponse(mDevicesData, device.name)
  }

  // Get the group brightness percentage, 100 if the device is unknown.
  fun getGroupBrightness(mGroupName: String?): Int {
    val deviceList = AppDatabase.getInstance().deviceDao.getDevicesWithId(mGroupName)
    return if (deviceList.isNotEmpty()) {
      // Only the first device returned for the name is used to read the group brightness.
      val group = AppDatabase.getInstance().deviceDao.getGroupBrigtness(deviceList[0].deviceId)
      group
    } else {
      100
    }
  }

  fun getDeviceType(component: String): Byte {
    return roomNodeMeshInteractor.getComponentType(component)
  }

  override fun saveOnOffState(mRoomName: String?, state: Boolean, ifGroupType: Boolean) {
    // For a group, each component device gets its own power update. Otherwise the room name itself
    // is treated as a device name. Names that yield an empty ID are skipped.
    if (ifGroupType) {
      val componentList: Array<String> = roomNodeMeshInteractor.getGroupComponent(mRoomName)
      if (componentList.isNotEmpty()) {
        for (deviceName in componentList) {
          val deviceId: String = Utility.getDeviceIDFromName(deviceName)
          if (deviceId.isNotEmpty()) {
            val inputObject = JsonObject()
            inputObject.addProperty("power", state)
            roomUpdateDeviceWithIDInteractor.updateDeviceWithID(deviceId, inputObject)
          }
        }
      }
    } else {
      val deviceID: String = Utility.getDeviceIDFromName(mRoomName)
      if (deviceID.isNotEmpty()) {
        val inputObject = JsonObject()
        inputObject.addProperty("power", state)
        roomUpdateDeviceWithIDInteractor.updateDeviceWithID(deviceID, inputObject)
      }
    }
  }

  override fun saveBrightnessValue(mRoomName: String?, brightness: Int?) {
    val componentList: Array<String> = roomNodeMeshInteractor.getGroupComponent(mRoomName)
    // Every component with a non-empty ID is also switched on. An empty component list sends
    // nothing.
    for (deviceName in componentList) {
      val deviceId: String = Utility.getDeviceIDFromName(deviceName)
      if (deviceId.isNotEmpty()) {
        val inputObject = JsonObject()
        inputObject.addProperty("power", Constants.KEY_SWITCH_ON)
        inputObject.addProperty("brightness", brightness)

        // The !! throws if brightness is null, but only once a component with a non-empty ID is
        // reached.
        AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceId, brightness!!)
        roomUpdateDeviceWithIDInteractor.updateDeviceWithID(deviceId, inputObject)
      }
    }
  }

  override fun saveHueValue(mRoomName: String?, hue: Int?, saturation: Int?) {
    val componentList: Array<String> = roomNodeMeshInteractor.getGroupComponent(mRoomName)
    for (deviceName in componentList) {
      val deviceId: String = Utility.getDeviceIDFromName(deviceName)
      if (deviceId.isNotEmpty()) {
        val inputObject = JsonObject()
        inputObject.addProperty("power", Constants.KEY_SWITCH_ON)
        // Marks hue as the last colour mode so the stored record tells HUE apart from TEMPERATURE.
        // Gson stores a null hue or saturation as JSON null.
        inputObject.addProperty("hue", hue)
        inputObject.addProperty("lastColorMode", "HUE")
        inputObject.addProperty("saturation", saturation)
        roomUpdateDeviceWithIDInteractor.updateDeviceWithID(deviceId, inputObject)
      }
    }
  }

  override fun saveTemperatureValue(mRoomName: String?, temperature: Int?) {
    val componentList: Array<String> = roomNodeMeshInteractor.getGroupComponent(mRoomName)
    for (deviceName in componentList) {
      val deviceId: String = Utility.getDeviceIDFromName(deviceName)
      if (deviceId.isNotEmpty()) {
        val inputObject = JsonObject()
        inputObject.addProperty("power", Constants.KEY_SWITCH_ON)
        inputObject.addProperty("temperature", temperature)
        inputObject.addProperty("lastColorMode", "TEMPERATURE")

        //Update temperature
        AppDatabase.getInstance().deviceDao.updateGroupTemperature(deviceId, temperature!!)
        roomUpdateDeviceWithIDInteractor.updateDeviceWithID(deviceId, inputObject)
      }
    }
  }

  override fun saveSaturationValue(mRoomName: String?, saturation: Int?) {
    val componentList: Array<String> = roomNodeMeshInteractor.getGroupComponent(mRoomName)
    for (deviceName in componentList) {
      val deviceId: String = Utility.getDeviceIDFromName(deviceName)
      if (deviceId.isNotEmpty()) {
        val inputObject = JsonObject()
        inputObject.addProperty("power", Constants.KEY_SWITCH_ON)
        inputObject.addProperty("saturation", saturation)
        roomUpdateDeviceWithIDInteractor.updateDeviceWithID(deviceId, inputObject)
      }
    }
  }

  override fun onProxyStatus(state: NetworkIndicatorState?) {
    // Delegate callback from the navigator, forwarded to the view that setView supplied.
    mView.onProxyStatus(state)
  }

  override fun onNetworkIndicatorClick() {
    roomNodeMeshInteractor.connectToNetwork()
  }

  override fun getProxyState() {
    // Pulls the interactor's current proxy state instead of waiting for the delegate callback.
    mView.onProxyStatus(roomNodeMeshInteractor.getCurrentProxyState())
  }

  override fun getDeviceCountInAccount(): Int {
    return mMeshNavigator.getAllDevices().size
  }

  override fun onViewCreated() {
  }

  // Update results are only logged; nothing is retried and the view is not told.
  override fun onUpdateDeviceWithIDSuccess() {
    Timber.e("Success")
  }

  override fun onUpdateDeviceWithIDFailure() {
    Timber.e("Failure")

  }
}
