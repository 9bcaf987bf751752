/*
 * Defines the contract between a node screen and its presenter. The presenter takes colour,
 * temperature, brightness, on/off and rename requests keyed by node or device name. The view
 * receives the results: deletion outcome, export, proxy status and brightness readings.
 */
package com.renbevia.smartplus.presentation.view.node

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

class NodeContract {

    interface View : BaseView {
        fun deviceDeletedSuccess()
        fun deviceDeletedFailure(errorMsg: String)
        fun exportMeshNetwork()
        fun onProxyStatus(state: NetworkIndicatorState?)
        /**
         * Reports a brightness reading for a device as target and present levels plus a remaining
         * time.
         */
        fun onReceivedBrightness(deviceName: String?, target: Short, present: Short, remainingTime: Int)
    }

    interface Presenter : BasePresenter<View> {
        fun applyPresetColorToTheme(nodeName: String, hue: Int, saturationPercent: Int, lightness: Int)
        fun changeDeviceNameInDatabase(mNodeName: String, reNameDevice: String)
        /**
         * The picker listener calls this once per touch, on release, with the last hue angle and
         * saturation.
         */
        fun saveHueValue(deviceName: String?, hue: Int?, saturation: Int?)
        fun saveSaturationValue(deviceName: String?, saturation: Int?)
        fun saveBrightnessValue(deviceName: String?, brightness: Int?)
        fun saveTemperatureValue(deviceName: String?, temperature: Int?)
        fun saveOnOffState(deviceName: String?, state: Boolean)
        fun updateDeviceName(oldName: String?, newName: String?, meshName: String?)
        fun setOnOff(nodeName: String?, value: Boolean)
        fun getProxyState()
        fun onRenameComponent(oldName: String, newName: String): Boolean
        fun changeCTLValue(temperature: Int, nodeName: String, lightnessPercent: Int): Boolean
        fun onWheelSelected(name: String, position: Int)
        fun checkAndCalculateColor(color: Int, saturationPercent: Int, nodeName: String, lightnessPercent: Int): Boolean
        fun onNetworkIndicatorClick()
        fun onViewCreated()
        fun onViewDestroyed()
        fun onViewVisible()
        /**
         * The picker listeners call this on touch down and stopTracking on touch up, after saving
         * the picked value.
         */
        fun startTracking()
        fun stopTracking()
    }

}
