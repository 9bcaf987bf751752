/*
 * Listens to the diamond color picker and forwards color changes to the presenter only while a
 * touch is in progress. onTouchStart and onTouchEnd toggle the tracking flag and start or stop
 * presenter tracking, so color callbacks outside a touch are ignored. Each move sends the color,
 * saturation and the screen's current lightness right away. A selection posts the send 100 ms
 * later and copies the chosen color, saturation, hue angle and lightness onto the PresetAdd
 * screen. hueVal and lastSaturation keep the last values seen.
 */
package com.renbevia.smartplus.presentation.view.preset

import android.os.Handler
import android.util.Log
import android.widget.SeekBar

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.utils.Utility

import timber.log.Timber

class PresetAddInitListenerClosure(private val presetAdd: PresetAdd) :
    DiamondPickerControl.OnColorChangeListener {

    /**
     * True only between onTouchStart and onTouchEnd; it gates both color callbacks.
     */
    private var mIsTrackingStarted: Boolean = false
    var hueVal: Int = 0
    var lastSaturation: Int = 0


    override fun onColorMoved(color: Int, saturation: Int) {
        if (mIsTrackingStarted) {
            presetAdd.presetPresenter.checkAndCalculateColor(
                color,
                saturation,
                presetAdd.lightnessPercent
            )

            // The hue angle from Utility.colorToAngle is truncated by toInt, so an angle of 120.7
            // is stored as 120.
            hueVal = Utility.colorToAngle(color).toInt()
            lastSaturation = saturation

        }
    }

    override fun onColorSelected(color: Int, saturation: Int) {
        if (mIsTrackingStarted) {

            presetAdd.let {

                // No lightness chosen yet: take the current seek bar value
                if (it.lightnessPercent == 0) {
                    it.lightnessPercent = it.findViewById<SeekBar>(R.id.seekBarPreset).progress
                }

                // The Handler is bound to the calling thread's Looper, and the send runs 100 ms
                // later. Color and saturation are captured now, but lightnessPercent is read from
                // presetAdd only when the block runs.
                Handler().postDelayed({
                    presetAdd.presetPresenter.checkAndCalculateColor(
                        color,
                        saturation,
                        presetAdd.lightnessPercent
                    )
                }, 100L)
            }

            hueVal = Utility.colorToAngle(color).toInt()
            lastSaturation = saturation
            // Stores the final selection on the screen's fields; percent takes the lightness as it
            // is at this moment.
            presetAdd.colorChanged = color
            presetAdd.lastSaturationChanged = saturation
            presetAdd.hueValChanged = hueVal
            presetAdd.percent = presetAdd.lightnessPercent
            Log.d(
                "##Color selected",
                "Color : $color Saturation : $saturation Lightness : ${presetAdd.lightnessPercent} hueVal :$hueVal"
            )
            Log.e(
                "##Color selected",
                "Color : ${presetAdd.colorChanged} Saturation : ${presetAdd.lastSaturationChanged} Lightness : ${presetAdd.percent} hueVal :${presetAdd.hueValChanged}"
            )
        }

    }

    /**
     * Tracking starts before any move is forwarded, and the presenter is told to start tracking as
     * well.
     */
    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        presetAdd.presetPresenter.startTracking()
    }

    /**
     * Clearing the flag makes any color callback that arrives after touch-up a no-op.
     */
    override fun onTouchEnd() {
        mIsTrackingStarted = false
        Timber.i("TouchUp")
        presetAdd.presetPresenter.stopTracking()
    }
}
