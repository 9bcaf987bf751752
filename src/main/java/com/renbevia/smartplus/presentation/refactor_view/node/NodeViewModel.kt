/*
 * View model for the node screen that turns UI values into mesh engine commands and into local
 * database or cloud updates. Lightness and level percentages are halved and floored at 1 before
 * they reach the shared mesh engine. Renames and temperature saves work through device IDs parsed
 * from component names. Cloud deletion reports back through the ITCManagerCallback methods this
 * class implements.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.app.Application
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

class NodeViewModel(application: Application) : AndroidViewModel(application),
    ITCManagerCallback {

    val mSwitchOnOff: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    var type:Int = -1
    fun saveHueValue(roomName: String, hue: Int, saturation: Int) {

    }



    /**
     * Returns false and sends nothing when color is 0. Otherwise only the hue is taken from color,
     * and saturationPercent is passed on unchanged.
     */
    fun checkAndCalculateColor(
        color: Int,
        saturationPercent: Int,
        groupName: String,
        lightnessPercent: Int
    ): Boolean {
        if (color == 0) {
            return false
        }
        val hslArray = FloatArray(3)
        ColorUtils.colorToHSL(color, hslArray)
        // For example, 100 gives 50, and 1 gives 0, which is raised to 1, so a zero level is never
        // sent.
        var b: Int = (0.5 * lightnessPercent).toInt()
        if (b < 1)
            b = 1
        MeshEngineManager.shared.mEngine.setHSL(groupName, hslArray[0].toInt(), saturationPercent, b)
        return true
    }

    fun startTracking() {
        MeshEngineManager.shared.mEngine.startTracking()
    }

    fun stopTracking() {
        MeshEngineManager.shared.mEngine.stopTracking()
    }

    fun saveTemperatureValue(roomName: String, temperature: Int) {
        // The lambda runs once the engine reports the group's components, and names without a
        // device ID are skipped.
        MeshEngineManager.shared.mEngine.getGroupComponent(roomName) { _, components ->
            for (name in components) {
                val id = Utility.getDeviceIDFromName(name)
                if (id.isNotEmpty()) {
                    // The payload is built, but only the local database gets updated
                    val jsonObj = JsonObject()
                    jsonObj.addProperty("power", Constants.KEY_SWITCH_ON)
                    jsonObj.addProperty("temperature", temperature)
                    jsonObj.addProperty("lastColorMode", "TEMPERATURE")
                    AppDatabase.instance.deviceDao.updateGroupTemperature(id, temperature)
                }
            }
        }
    }

    fun updateDeviceName(oldName: String?, newName: String?, meshName: String?) {
        // Nothing is written when oldName yields no device ID. Otherwise the stored group name
        // becomes meshName.
        val deviceId = Utility.getDeviceIDFromName(oldName)
        if (deviceId.isNotEmpty())
            AppDatabase.instance.deviceDao.updateGroupName(deviceId, meshName)
    }

    fun changeDeviceNameInDatabase(mNodeName: String, reNameDevice: String) {
        // Each provisioned record with the old name is renamed and saved one at a time, and an
        // empty list changes nothing.
        val deviceList =
            AppDatabase.instance.provisionedDeviceDao.getDevicesFromName(
                mNodeName
            )
        for (device in deviceList) {
            device.deviceName = reNameDevice
            AppDatabase.instance.provisionedDeviceDao.updateProvisionedDevice(
                device
            )
        }
    }

    fun deleteDeviceFromCloud(deviceName: String) {
        val deviceList = AppDatabase.instance.deviceDao.getDevicesWithId(deviceName)
        if (deviceList.isNotEmpty())
            // Only the first matching record is deleted, with this view model as the callback for
            // the result.
            ThinCloudManager.deleteDevice(deviceList[0].deviceId, this)
    }

    fun setOnOff(componentName: String, value: Boolean) {
        MeshEngineManager.shared.mEngine.setOnOff(componentName, value)
    }

    fun onWheelSelected(name: String, levelPercent: Int) {
        // This is the same halving as the color path: 50 becomes 25, and 0 becomes 1.
        var v = (0.5 * levelPercent).toInt()
        if (v < 1)
            v = 1
        MeshEngineManager.shared.mEngine.setBrightness(name, v)
    }

    fun changeCTLValue(temperature: Int, groupName: String, lightnessPercent: Int): Boolean {
        // A temperature of 0 sends no command and returns false.
        if (temperature != 0) {
            var b = (0.5 * lightnessPercent).toInt()
            if (b < 1)
                b = 1
            MeshEngineManager.shared.mEngine.setCTL(groupName, b, temperature)
            return true
        }
        return false
    }

    fun saveOnOffState(roomName: String, state: Boolean, isGroupCommand: Boolean) {

    }

    override fun responseError(cmd: String, code: Int, message: String?) {

    }

    override fun responseSuccess(cmd: String, obj: Any?) {

    }

}
