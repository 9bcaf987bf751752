/*
 * Builds the targets a routine task can choose from the mesh engine, groups first and then single
 * devices. Each target gets a device type from its component types, and that type decides which
 * controls the task detail screen shows.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import com.renbevia.smartplus.data.DeviceType
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.meshmanagement.MeshEngineManager

class RoutineTaskViewModel(application: Application) : AndroidViewModel(application) {

    // Every room, then every device, as a task a routine can hold
    fun getAllDevices(): List<RoutineTaskBean> {
        val engine = MeshEngineManager.shared.mEngine
        // A group's type comes from the component types of all its members pooled together, so a
        // single member with 7 makes the whole group HSL.
        val rooms = engine.allGroups.map { room ->
            newTask(room, true, engine.getGroupComponent(room).flatMap { engine.getComponentType(it) })
        }
        val devices = engine.allDevices.map { device ->
            newTask(device, false, engine.getComponentType(device))
        }
        return rooms + devices
    }

    private fun newTask(name: String, isGroup: Boolean, componentTypes: List<Int>): RoutineTaskBean {
        // The checks run in order, so the first match wins. A list holding 8 and 5 gives CTL, any
        // list holding 7 gives HSL, and an empty list gives switch.
        val deviceType = when {
            componentTypes.contains(7) -> DeviceType.DEVICE_TYPE_HSL
            componentTypes.contains(8) -> DeviceType.DEVICE_TYPE_CTL
            componentTypes.contains(5) -> DeviceType.DEVICE_TYPE_LIGHT_DIMMABLE
            else -> DeviceType.DEVICE_TYPE_SWITCH
        }
        // New tasks start white with a cct of 2700; the other fields keep RoutineTaskBean's
        // defaults.
        return RoutineTaskBean(
            deviceName = name,
            isGroup = isGroup,
            color = Color.WHITE,
            cct = 2700,
            deviceType = deviceType
        )
    }
}
