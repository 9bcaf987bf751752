/*
 * Declares the view–presenter contract for the room screen. The view side only shows messages,
 * errors and proxy state and exports the mesh network. The presenter side takes lifecycle events,
 * group rename and delete, on/off, brightness, hue, saturation and color-temperature commands,
 * with a save call for each of these values. It also offers tracking start and stop around a drag.
 * Several commands return Boolean and take a nullable group or room name.
 */
package com.renbevia.smartplus.presentation.view.room

import android.bluetooth.BluetoothDevice
import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

interface RoomContract {
    interface View : BaseView {

        fun showMessage(message: String)
        fun onProxyStatus(state: NetworkIndicatorState?)
        fun exportMeshNetwork()
        /**
         * Takes a string resource id together with a name and an address.
         */
        fun showErrorMessage(stringId: Int, name: String, addr: String)
    }

    interface Presenter : BasePresenter<RoomContract.View> {
        fun onViewCreated()
        fun onViewVisible()
        fun onNetworkIndicatorClick()
        fun getProxyState()
        abstract fun getDeviceSpecificURL(device: BluetoothDevice): String
        abstract fun onDeleteGroup(groupName: String?): Boolean
        fun onViewDestroyed()
        fun onRenameComponent(groupName: String?, name: String): Boolean
        fun onChangeBrightness(componentName: String?, level: Int)
        /**
         * The color picker listener passes the picker color, saturation, room name and the
         * fragment's lightnessPercent, and ignores the Boolean result.
         */
        abstract fun checkAndCalculateColor(color: Int, saturationPercent: Int, groupName: String?, lightnessPercent: Int): Boolean
        fun setONandOFF(groupName: String?, value: Boolean)
        fun saveOnOffState(roomName: String?, state: Boolean, isGroupCommand: Boolean)
        fun applyPresetColorToTheme(groupName: String?, hue: Int, saturationPercent: Int, lightness: Int)
        /**
         * The temperature picker listener calls this on every move and again 100 ms after a
         * selection made during a touch.
         */
        fun changeCTLValue(temperature: Int, groupName: String?, lightnessPercent: Int) : Boolean
        fun saveBrightnessValue(roomName: String?, brightness: Int?)
        fun saveTemperatureValue(roomName: String?, temperature: Int?)
        fun saveHueValue(roomName: String?, hue: Int?, saturation: Int?)
        fun saveSaturationValue(roomName: String?, saturation: Int?)
        fun getDeviceCountInAccount(): Int
        /**
         * The picker listeners call startTracking on touch down and stopTracking on touch up, and
         * a delayed change call can still arrive after stopTracking.
         */
        fun startTracking()
        fun stopTracking()
        fun getCloudDevicesData(): String
    }
}
