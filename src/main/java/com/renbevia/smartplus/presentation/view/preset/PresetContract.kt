/*
 * Defines the two-way contract for the preset screen. The View receives brightness and
 * proxy-status updates, while the Presenter takes color, temperature, on/off and touch-tracking
 * requests plus lifecycle hooks from the view.
 */
package com.renbevia.smartplus.presentation.view.preset

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

class PresetContract {

    interface Presenter : BasePresenter<View> {
        fun changeCTLValue(temperature: Int, lightnessPercent: Int): Boolean
        fun checkAndCalculateColor(color: Int, saturationPercent: Int, lightnessPercent: Int): Boolean
        fun applyingPresetValue()
        fun applyPresetColorToTheme(hue: Int, saturationPercent: Int, lightness: Int)
        fun onViewCreated()
        fun onViewVisible()
        fun onViewDestroyed()
        /**
         * startTracking and stopTracking bracket one touch on the color picker;
         * PresetAddInitListenerClosure calls them on touch down and touch up.
         */
        fun startTracking()
        fun stopTracking()
        fun onWheelSelected(position: Int)
        fun setOnOff(nodeName: String?, value: Boolean)
    }

    interface View : BaseView {
        fun onReceivedBrightness(deviceName: String?, target: Short, present: Short, remainingTime: Int)
        fun onProxyStatus(state: NetworkIndicatorState?)
    }
}
