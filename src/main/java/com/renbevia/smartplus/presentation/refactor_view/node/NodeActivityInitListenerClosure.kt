/*
 * Receives hue and saturation events from a DiamondPickerControl and turns them into color
 * commands for the node named by the activity. Each move or select event records the latest
 * values. A move or select reaches the view model only between onTouchStart and the coroutine
 * launched by onTouchEnd. At touch end, after a 300 ms pause, the last recorded color is sent once
 * more, logged to file and saved as hue and saturation. All view model calls use the activity's
 * node name and lightness percent.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import androidx.lifecycle.lifecycleScope

import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class NodeActivityInitListenerClosure(private val activity: NodeActivity) :
    DiamondPickerControl.OnColorChangeListener {

    /**
     * Set by onTouchStart and cleared by onTouchEnd; while false, move and select events are only
     * recorded locally.
     */
    private var mIsTrackingStarted = false
    /**
     * mColor, lastSaturation and hueVal hold the latest picker values; onTouchEnd reads them after
     * its delay for the final send and save.
     */
    var mColor = 0
    var lastSaturation = 0
    var hueVal = 0

    override fun onColorMoved(color: Int, saturation: Int) {
        activity.lifecycleScope.launch {
            mColor = color
            lastSaturation = saturation
            if (mIsTrackingStarted) {
                activity.mViewModel.checkAndCalculateColor(
                    color,
                    saturation,
                    activity.mNodeName,
                    activity.lightnessPercent
                )
                // Hue angle is refreshed on moves only while tracking.
                hueVal = Utility.colorToAngle(color).toInt()
            }
        }
    }

    override fun onColorSelected(color: Int, saturation: Int) {
        activity.lifecycleScope.launch {
            mColor = color
            lastSaturation = saturation
            if (mIsTrackingStarted) {
                activity.mViewModel.checkAndCalculateColor(
                    color,
                    saturation,
                    activity.mNodeName,
                    activity.lightnessPercent
                )
            }
            // Unlike onColorMoved, the hue angle is refreshed even when not tracking.
            hueVal = Utility.colorToAngle(color).toInt()
        }
    }

    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        activity.mViewModel.startTracking()
    }

    override fun onTouchEnd() {
        // When showErrorMessage returns false, tracking ends with no final send, log or save.
        if (!activity.showErrorMessage()) {
            mIsTrackingStarted = false
            activity.mViewModel.stopTracking()
            return
        }
        activity.lifecycleScope.launch {
            mIsTrackingStarted = false
            Timber.i("TouchUp")
            // let the last move/select updates settle before sending the final value
            delay(300)
            FileWrite.instance.save(
                activity.mNodeName + " switch HSL[mColor - " + mColor +
                        ",saturation - " + lastSaturation + ", lightness - " +
                        activity.lightnessPercent + "]"
            )
            activity.mViewModel.checkAndCalculateColor(
                mColor,
                lastSaturation,
                activity.mNodeName,
                activity.lightnessPercent
            )
            // Runs after the final color is sent; stopTracking comes last.
            activity.mViewModel.saveHueValue(activity.mNodeName, hueVal, lastSaturation)
            activity.mViewModel.stopTracking()
        }
    }
}
