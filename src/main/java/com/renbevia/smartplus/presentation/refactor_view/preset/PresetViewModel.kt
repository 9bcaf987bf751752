/*
 * Holds the state of a preset editing screen and turns routine tasks into mesh lighting commands
 * sent through the shared mesh engine. Routines are stored in the default shared preferences under
 * routineKey, which gets the current network name appended once the engine reports it;
 * getPresetInfo is then called again. performRoutine feeds each task of a routine to
 * checkAndCalculateColor on a background coroutine, pausing between commands. presetMode picks
 * which of the two callbacks switchModelVoid runs.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.app.Application
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.DeviceType
import com.renbevia.smartplus.data.PresetBean
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.utils.Constants
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PresetViewModel(
    application: Application
): AndroidViewModel(application) {
    val addPreset = "ADD_PRESET"
    val updatePreset = "UPDATE_PRESET"
    /**
     * switchModelVoid compares against these two strings, so any other value runs neither
     * callback.
     */
    var presetMode = addPreset
    var presetBean = PresetBean(
        UUID.randomUUID().toString(),
        "",
        0,
        0,
        100,
        ArrayList()
    )
    val mList: MutableLiveData<List<RoutineBean>> by lazy { MutableLiveData() }

    var mGroupName = ""
    var presetUuid = ""
    var indicatorWidth = 0

    /**
     * Returns null while no callback has been set.
     */
    fun getPresetName(): String? {
        return presetNameCallback?.invoke()
    }

    var presetNameCallback: (() -> String)? = null

    fun getAllDevices(): List<String> {
        return MeshEngineManager.shared.mEngine.allDevices
    }

    /**
     * Until the network callback in init fires, reads and saves use this bare prefix.
     */
    var routineKey = "RoutineList_"
    init {
        MeshEngineManager.shared.mEngine
            .currentNetwork { _: MeshCommand, name: String ->
                if (name.isNotEmpty()) {
                    routineKey += name
                    // the list read before the network answered (under the bare key) is read again
                    getPresetInfo()
                }
            }
    }

    /**
     * apply() writes asynchronously and replaces whatever JSON was stored under the current
     * routineKey.
     */
    fun saveData(json: String) {
        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val editor = preferenceManager.edit()
        editor.putString(routineKey, json)
        editor.apply()
    }

    /**
     * Returns at once for an empty device name. An off task sends only switch-off. Otherwise the
     * task's lightness is halved and sent in the form the device type needs.
     */
    suspend fun checkAndCalculateColor(bean: RoutineTaskBean) {
        if (bean.deviceName.isEmpty()) return
        if (bean.isOff) {
            MeshEngineManager.shared.mEngine.setOnOff(bean.deviceName, Constants.KEY_SWITCH_OFF)
        } else {
            // Truncating halving, e.g. 80 gives 40 and 1 gives 0; the HSL, CTL and non-group
            // dimmable branches raise anything below 1 to 1.
            var lightness = (bean.lightness * 0.5).toInt()

            // Groups get their brightness first, then a 100 ms pause before the type-specific
            // command. A group of plain dimmable lights gets nothing further.
            if (bean.isGroup) {
                MeshEngineManager.shared.mEngine.setBrightness(bean.deviceName, lightness)
                delay(100)
            }

            // decide the type of lamp
            when (bean.deviceType) {
                DeviceType.DEVICE_TYPE_HSL -> {
                    val hsl = floatArrayOf(0.0F, 0.0F, 0.0F)
                    // Only the hue is taken from the colour, as whole degrees; saturation comes
                    // from the task itself.
                    ColorUtils.colorToHSL(bean.color, hsl)

                    if (lightness < 1) lightness = 1
                    MeshEngineManager.shared.mEngine.setHSL(
                        bean.deviceName,
                        hsl[0].toInt(),
                        bean.saturation,
                        lightness,
                    )
                }
                DeviceType.DEVICE_TYPE_CTL -> {
                    if (lightness < 1) lightness = 1
                    MeshEngineManager.shared.mEngine.setCTL(
                        bean.deviceName,
                        lightness,
                        bean.cct
                    )
                }
                DeviceType.DEVICE_TYPE_LIGHT_DIMMABLE -> {
                    // A group already received this brightness above, so it is not sent twice.
                    if (!bean.isGroup) {
                        if (lightness < 1) lightness = 1
                        MeshEngineManager.shared.mEngine.setBrightness(
                            bean.deviceName,
                            lightness
                        )
                    }
                }
                // Switches only turn on; the lightness is ignored.
                DeviceType.DEVICE_TYPE_SWITCH -> {
                    MeshEngineManager.shared.mEngine.setOnOff(
                        bean.deviceName,
                        Constants.KEY_SWITCH_ON
                    )
                }
            }
        }
    }

    fun getPresetInfo() {
        viewModelScope.launch(Dispatchers.IO, block = PresetViewModelGetPresetInfoClosure(this))
    }

    fun handlePresetInfo(isType: Int, presetBean: PresetBean, saveOrUpdate: () -> Unit) {
        viewModelScope.launch(
            Dispatchers.IO,
            block = PresetViewModelHandlePresetInfoClosure(this, isType, presetBean, saveOrUpdate)
        )
    }

    fun performRoutine(routine: RoutineBean) {
        // An empty task list launches no coroutine.
        if(routine.routineTaskList.isEmpty()) return

        // Tasks run in list order, each followed by a 100 ms gap, so a group task waits about 200
        // ms in all.
        viewModelScope.launch(Dispatchers.Default) {
            routine.routineTaskList.forEach {
                checkAndCalculateColor(it)
                delay(100)
            }
        }
    }

    fun onChangeBrightness(componentName: String, levelPercent: Int) {
        if (componentName.isEmpty()) return
        // Same halving as for tasks: 50 percent gives 25, and 0 or 1 percent is raised to 1.
        var lightness = (0.5 * levelPercent).toInt()

        if (lightness < 1) {
            lightness = 1
        }

        MeshEngineManager.shared.mEngine.setBrightness(componentName, lightness)
    }

    fun generateIndicatorParameter(
        tabsWidth: Int,
        tabCount: Int,
        indicatorParams: FrameLayout.LayoutParams): FrameLayout.LayoutParams {

        // Integer division: a width of 1000 over 3 tabs gives 333. A tab count of 0 throws
        // ArithmeticException. The passed params object is changed in place and returned.
        indicatorWidth = tabsWidth / tabCount
        indicatorParams.width = indicatorWidth

        return indicatorParams
    }

    fun startTracking() {
        MeshEngineManager.shared.mEngine.startTracking()
    }

    fun stopTracking() {
        MeshEngineManager.shared.mEngine.stopTracking()
    }

    /**
     * Runs addVoid in add mode and updateVoid in update mode, and neither for any other mode
     * value.
     */
    fun switchModelVoid(addVoid: () -> Unit, updateVoid: () -> Unit) {
        if (presetMode == addPreset) {
            addVoid()
        } else if (presetMode == updatePreset) {
            updateVoid()
        }
    }
}
