/*
 * Drives group lights through the shared mesh engine, keeps group brightness and temperature in
 * the local device database, and reports the putNetworkFile outcome through LiveData. Brightness,
 * colour and temperature senders share one rule: the 0–100 percent is halved into a mesh dimming
 * level with a floor of 1. Group lookups go from a group name to component names, then from each
 * component name to a device id through Utility. Whatever is in type when a putNetworkFile
 * callback arrives is echoed as the Int in the mDelete pair.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.app.Application
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility

class RoomViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {
    /**
     * Last width set by generateIndicatorParameter; it stays 0 until that runs.
     */
    var indicatorWidth = 0
    var type = 0

    var groupName = ""

    /**
     * First element tells whether the putNetworkFile error was the lenient-JSON case; the second
     * is type. postValue lets the callbacks run on any thread.
     */
    val mDelete: MutableLiveData<Pair<Boolean, Int>> by lazy { MutableLiveData<Pair<Boolean, Int>>() }
    val mSwitchOnOff: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    fun getComponents(groupName: String): Array<String> {
        return MeshEngineManager.shared.mEngine.getGroupComponent(groupName).toTypedArray()
    }


    override fun responseSuccess(cmd: String, obj: Any?) {
        if (cmd == "putNetworkFile") {
            mDelete.postValue(Pair(false, type))
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        if (cmd == "putNetworkFile") {
            // Only code -1 with a message asking for lenient JSON reading posts true; every other
            // error posts false, and so does a null message.
            if (code == -1 && message?.contains("Use JsonReader.setLenient(true)") == true) {
                mDelete.postValue(Pair(true, type))
            } else {
                mDelete.postValue(Pair(false, type))
            }

        }
    }

    fun getGroupBrightness(deviceName: String): Int {
        val list = AppDatabase.getInstance().deviceDao.getDevicesWithId(deviceName)
        // Only the first device matching the name is used; with no match the result is 100.
        if (list.isNotEmpty()) {
            val brightNess =
                AppDatabase.getInstance().deviceDao.getGroupBrigtness(list.get(0).deviceId)
            return brightNess
        }
        return 100

    }

    fun isColorLightAvailableInGroup(devices: Array<String>): String {
        var temperatureCount = 0
        var colorCount = 0
        devices.forEach {
            val componentType = MeshEngineManager.shared.mEngine.getComponentType(it)
            // Only components whose type list holds 7 or 8 are counted; names containing TibeaTW
            // count as temperature, all others as colour.
            if (componentType.contains(8) || componentType.contains(
                    7
                )
            ) {
                if (it.contains("TibeaTW")) {
                    temperatureCount++;
                } else {
                    colorCount++;
                }

            }

        }
        // Any colour component wins: one TibeaTW and one other counted light give colour_device,
        // and only TibeaTW ones give temperature_device.
        if (temperatureCount > 0 && colorCount == 0) {
            return "temperature_device"
        } else if (colorCount > 0) {
            return "colour_device"
        }
        return "none"
    }

    fun isLightAvailableInGroup(devices: Array<String>): Boolean {
        devices.forEach {
            val componentType = MeshEngineManager.shared.mEngine.getComponentType(it)

            LogUtil.e("light type->" + componentType)
            // Returns on the first component with type 5, 7 or 8, so later components are neither
            // checked nor logged.
            if (componentType.contains(5) || componentType.contains(8) || componentType.contains(
                    7
                )
            ) {
                return true
            }

        }
        return false
    }

    fun changeCTLValue(temperature: Int, groupName: String, lightnessPercent: Int): Boolean {
        if (temperature == 0) return false
        // The percent is halved and truncated for the mesh: 100 gives 50, while 1 gives 0, which
        // is raised to the floor of 1.
        var dimming = (lightnessPercent * 0.5).toInt()
        if (dimming < 1)
            dimming = 1
        MeshEngineManager.shared.mEngine.setCTL(groupName, dimming, temperature)
        return true
    }

    fun checkAndCalculateColor(
        color: Int,
        saturationPercent: Int,
        groupName: String,
        lightnessPercent: Int
    ): Boolean {
        // A color of 0 counts as no colour: nothing is sent and false is returned.
        if (color != 0) {
            val hsv: FloatArray = FloatArray(3)
            // colorToHSL fills hue, saturation and lightness. Only index 0 is used: the hue in
            // degrees, from 0 up to 360, truncated. Saturation comes from saturationPercent.
            ColorUtils.colorToHSL(color, hsv)
            var dimming = (lightnessPercent * 0.5).toInt()
            if (dimming < 1)
                dimming = 1
            MeshEngineManager.shared.mEngine.setHSL(
                groupName,
                hsv[0].toInt(),
                saturationPercent,
                dimming
            )

            return true
        }
        return false
    }

    fun startTracking() {
        MeshEngineManager.shared.mEngine.startTracking()
    }

    fun stopTracking() {
        MeshEngineManager.shared.mEngine.stopTracking()
    }

    fun saveTemperatureValue(roomName: String, temperature: Int) {
        // The group's component names arrive in the callback; each name that maps to a non-empty
        // device id gets its stored group temperature updated.
        MeshEngineManager.shared.mEngine.getGroupComponent(roomName)
        { meshCommand, list ->
            list.forEach {
                val deviceId = Utility.getDeviceIDFromName(it)
                if (deviceId.isNotEmpty()) {
                    val mJsonObject = JsonObject()
                    mJsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    mJsonObject.addProperty("temperature", temperature)
                    mJsonObject.addProperty(
                        "lastColorMode",
                        "TEMPERATURE"
                    )
                    AppDatabase.getInstance().deviceDao.updateGroupTemperature(deviceId, temperature)
                }
            }

        }
    }

    fun saveHueValue(roomName: String, hue: Int, saturation: Int) {
        MeshEngineManager.shared.mEngine.getGroupComponent(roomName)
        { meshCommand, list ->
        }
    }

    fun setONandOFF(componentName: String, value: Boolean) {
        MeshEngineManager.shared.mEngine.setOnOff(componentName, value)
    }

    fun saveOnOffState(roomName: String, state: Boolean, isGroupCommand: Boolean) {

    }

    fun saveBrightnessValue(roomName: String, brightness: Int) {
        // Stores the undivided percent for each device id, which getGroupBrightness reads back
        // through the first matching device.
        MeshEngineManager.shared.mEngine.getGroupComponent(roomName)
        { meshCommand, list ->
            list.forEach {
                val deviceId = Utility.getDeviceIDFromName(it)
                if (deviceId.isNotEmpty()) {
                    val mJsonObject = JsonObject()
                    mJsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    mJsonObject.addProperty("brightness", brightness)
                    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceId, brightness)
                }
            }

        }
    }

    fun onChangeBrightness(componentName: String, levelPercent: Int) {
        // The database keeps the full percent under componentName, while the mesh gets the halved
        // level: 60 is stored and 30 is sent.
        AppDatabase.getInstance().deviceDao.updateGroupBrigtness(componentName, levelPercent)
        var dimming = (levelPercent * 0.5).toInt()
        if (dimming < 1)
            dimming = 1
        MeshEngineManager.shared.mEngine.setBrightness(componentName, dimming)

    }

    fun generateIndicatorParameter(
        tabsWidth: Int,
        tabCount: Int,
        indicatorParams: FrameLayout.LayoutParams
    ): FrameLayout.LayoutParams {
        // Integer division: 1080 px over 2 tabs gives 540, remainders are dropped, and a tabCount
        // of 0 throws ArithmeticException. The passed params are changed in place.
        indicatorWidth = tabsWidth / tabCount
        indicatorParams.width = indicatorWidth
        return indicatorParams
    }
}
