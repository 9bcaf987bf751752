/*
 * Forwards color-picker gestures from a DiamondPickerControl to the fragment's view model. Touch
 * start sets the tracking flag and starts tracking. While tracking, moves and selections send the
 * color with the current saturation and lightness. Touch end may send the last color once more and
 * restart the picker timer. mColor and hueVal carry the latest picked values from the move
 * callbacks into onTouchEnd.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class MasterControlFragmentInitListenerClosure2 internal constructor(private val fragment: MasterControlFragment) : DiamondPickerControl.OnColorChangeListener {
    var hueVal = 0
    var mColor = 0
    var mIsTrackingStarted = false

    /**
     * Each update runs in a coroutine on the fragment's lifecycle scope, so it does not run once
     * that scope is cancelled.
     */
    override fun onColorMoved(color: Int, saturation: Int) {
        fragment.lifecycleScope.launch {
            mColor = color
            fragment.deviceLastSaturation = saturation
            if (mIsTrackingStarted) {
                fragment.mLastClickTime = 0L
                fragment.mViewModel.checkAndCalculateColor(color, saturation, fragment.mViewModel.groupName, fragment.lightnessPercent)
                // Here the hue is recomputed only while tracking; onColorSelected always
                // recomputes it.
                hueVal = fragment.colorToAngle(color).toInt()
            }
        }
    }

    override fun onColorSelected(color: Int, saturation: Int) {
        fragment.lifecycleScope.launch {
            mColor = color
            fragment.deviceLastSaturation = saturation
            if (mIsTrackingStarted) {
                fragment.mViewModel.checkAndCalculateColor(color, saturation, fragment.mViewModel.groupName, fragment.lightnessPercent)
            }
            hueVal = fragment.colorToAngle(color).toInt()
        }
    }

    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        fragment.mViewModel.startTracking()
    }

    override fun onTouchEnd() {
        // When showErrorMessage returns false, tracking stops at once, with no final send and no
        // timer restart.
        if (!fragment.showErrorMessage()) {
            mIsTrackingStarted = false
            fragment.mViewModel.stopTracking()
            return
        }
        fragment.lifecycleScope.launch {
            mIsTrackingStarted = false
            Timber.i("TouchUp")
            // The stored hue is the angle from the last move or selection, not from a fresh
            // conversion of mColor.
            fragment.deviceLastHue = hueVal
            if (fragment.isTimerActiveColorPicker) {
                fragment.countDownTimerColorPicker?.cancel()
                fragment.isTimerActive = false
            }
            // The final send reads mColor and saturation after this 300 ms wait, so it uses
            // whatever the latest callback stored.
            delay(300)
            FileWrite.getInstance().save(
                "${fragment.mViewModel.groupName} " +
                        "switch HSL[mColor - $mColor," +
                        "saturation - ${fragment.deviceLastSaturation}, lightness - ${fragment.lightnessPercent}]"
            )
            fragment.mViewModel.checkAndCalculateColor(
                mColor,
                fragment.deviceLastSaturation,
                fragment.mViewModel.groupName,
                fragment.lightnessPercent
            )
            fragment.startTimerColorPicker()
            fragment.mViewModel.stopTracking()
        }
    }
}
