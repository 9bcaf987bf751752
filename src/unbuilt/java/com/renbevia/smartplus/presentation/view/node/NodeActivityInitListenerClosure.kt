/*
 * Connects a colour picker to the node presenter. While a touch is in progress, each moved or
 * selected colour goes to the presenter, and the latest hue angle and saturation are remembered.
 * When the touch ends, those values are saved through saveHueValue and tracking stops. Events that
 * arrive outside a touch are ignored.
 */
package com.renbevia.smartplus.presentation.view.node

import android.os.Handler
import android.util.Log
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.utils.Utility
import timber.log.Timber

class NodeActivityInitListenerClosure(private val activity: NodeActivity) : DiamondPickerControl.OnColorChangeListener {

    /**
     * This is true only between onTouchStart and onTouchEnd, so it gates which events reach the
     * presenter and update the stored values.
     */
    private var mIsTrackingStarted = false
    var lastSaturation = 0
    var hueVal = 0

    override fun onColorMoved(color: Int, saturation: Int) {
        if (mIsTrackingStarted) {
            activity.mNodePresenter.checkAndCalculateColor(
                color,
                saturation,
                activity.mNodeName,
                activity.lightnessPercent
            )
            // The hue is kept in whole degrees; toInt truncates, so an angle of 123.9 is stored as
            // 123.
            hueVal = Utility.colorToAngle(color).toInt()
            lastSaturation = saturation
        }
    }

    override fun onColorSelected(color: Int, saturation: Int) {
        if (mIsTrackingStarted) {
            // The send runs 100 ms later on this thread's looper. It reads lightnessPercent when
            // it runs, not when the colour was selected.
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    activity.mNodePresenter.checkAndCalculateColor(
                        color,
                        saturation,
                        activity.mNodeName,
                        activity.lightnessPercent
                    )
                }
            }, 100)
            hueVal = Utility.colorToAngle(color).toInt()
            lastSaturation = saturation
            Log.e("Color",
                "Color : $color Saturation : $saturation Lightness : ${activity.lightnessPercent}")
        }
    }

    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        activity.mNodePresenter.startTracking()
    }

    // Persists the last picked hue and saturation once the touch is released.
    override fun onTouchEnd() {
        mIsTrackingStarted = false
        Timber.i("TouchUp")
        activity.mNodePresenter.saveHueValue(
            activity.mNodeName,
            hueVal,
            lastSaturation
        )
        activity.mNodePresenter.stopTracking()
    }

}
