/*
 * Turns touch and color events from a DiamondPickerControl into presenter calls for the fragment's
 * room. onTouchStart sets the tracking flag and starts presenter tracking. Every move sends the
 * color with the room name and the fragment's lightnessPercent at once, and a selection made
 * during a touch sends it again after 100 ms. onTouchEnd copies the stored hue into the fragment,
 * restarts the color-picker timer and stops presenter tracking.
 */
package com.renbevia.smartplus.presentation.view.room

import android.os.Handler
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import timber.log.Timber

class MasterControlFragmentInitListenerClosure internal constructor(private val fragment: MasterControlFragment) : DiamondPickerControl.OnColorChangeListener {
    /**
     * Last hue angle from colorToAngle, truncated to Int; it reaches the fragment only when
     * onTouchEnd copies it into deviceLastHue.
     */
    var hueVal: Int = 0
    private var mIsTrackingStarted: Boolean = false

    override fun onColorMoved(color: Int, saturation: Int) {
        // Moves during a touch also reset the fragment's mLastClickTime to 0.
        if (mIsTrackingStarted) {
            fragment.mLastClickTime = 0
        }

        fragment.mRoomPresenter.checkAndCalculateColor(color, saturation, (fragment.activity as RoomActivity).getRoomName(), fragment.lightnessPercent)

        hueVal = fragment.colorToAngle(color).toInt()
        fragment.deviceLastSaturation = saturation
    }

    override fun onColorSelected(color: Int, saturation: Int) {
        // Selections outside a touch are ignored and neither send the color nor store hue or
        // saturation.
        if (mIsTrackingStarted) {

            Handler().postDelayed({
                fragment.mRoomPresenter.checkAndCalculateColor(color, saturation, (fragment.activity as RoomActivity).getRoomName(), fragment.lightnessPercent)
            }, 100)


            hueVal = fragment.colorToAngle(color).toInt()
            fragment.deviceLastSaturation = saturation
        }
    }

    override fun onTouchStart() {

        mIsTrackingStarted = true

        Timber.i("TouchDown")
        fragment.mRoomPresenter.startTracking()
    }

    override fun onTouchEnd() {
        mIsTrackingStarted = false

        Timber.i("TouchUp")
        fragment.deviceLastHue = hueVal

        // A running color-picker countdown is cancelled and isTimerActive cleared before the new
        // timer is started.
        if (fragment.isTimerActiveColorPicker) {
            fragment.countDownTimerColorPicker.cancel()
            fragment.isTimerActive = false
        }

        fragment.startTimerColorPicker()
        fragment.mRoomPresenter.stopTracking()
    }
}
