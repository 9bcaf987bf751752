/*
 * Receives colour-temperature events from a DiamondPickerControl and forwards them as CTL changes
 * for the activity's node. Events only update the view model while a touch is being tracked. Moves
 * also echo the value into the aet_cct text field. At touch end, after a 300 ms pause, the last
 * value is logged to file, sent again and saved as the node's temperature.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope

import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class NodeActivityInitListenerClosure2(private val activity: NodeActivity) :
    DiamondPickerControl.OnCCTChangeListener {

    private var mIsTrackingStarted = false
    /**
     * Starts at 2700 until the first move or select event; onTouchEnd sends and saves this value
     * if no event arrived.
     */
    var cctVal = 2700

    override fun onCCTMoved(cct: Int) {
        activity.lifecycleScope.launch {
            cctVal = cct
            if (mIsTrackingStarted) {
                // Only moves echo the value into the text field; onCCTSelected does not.
                activity.findViewById<AppCompatEditText>(R.id.aet_cct).setText(cctVal.toString())
                activity.mViewModel.changeCTLValue(cct, activity.mNodeName, activity.lightnessPercent)
            }
        }
    }

    override fun onCCTSelected(cct: Int) {
        activity.lifecycleScope.launch {
            cctVal = cct
            if (mIsTrackingStarted)
                activity.mViewModel.changeCTLValue(cct, activity.mNodeName, activity.lightnessPercent)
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
            // The tracking flag is cleared only once the coroutine starts, not at the moment
            // onTouchEnd runs.
            mIsTrackingStarted = false
            // let the last move/select updates settle before sending the final value
            delay(300)
            FileWrite.instance.save(
                activity.mNodeName + " switch CTL[cct - " + cctVal +
                        " lightness - " + activity.lightnessPercent + "]"
            )
            activity.mViewModel.changeCTLValue(cctVal, activity.mNodeName, activity.lightnessPercent)
            activity.mViewModel.saveTemperatureValue(activity.mNodeName, cctVal)
            activity.mViewModel.stopTracking()
        }
        // Logged right away, before the launched coroutine's delay finishes.
        Timber.i("TouchUp")
    }
}
