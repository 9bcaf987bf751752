/*
 * Connects a colour-temperature picker to the node presenter. During a touch, each moved or
 * selected temperature is sent live and remembered. On release, the remembered value is saved and
 * tracking stops.
 */
package com.renbevia.smartplus.presentation.view.node

import android.os.Handler
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import timber.log.Timber

class NodeActivityInitListenerClosure2(private val activity: NodeActivity) : DiamondPickerControl.OnCCTChangeListener {
    /**
     * If a touch ends with no move or selection, the value saved is 2700 on the first touch,
     * otherwise the value left from an earlier touch.
     */
    var cctVal = 2700

    private var mIsTrackingStarted = false
    override fun onCCTMoved(cct: Int) {
        if (mIsTrackingStarted) {
            activity.mNodePresenter.changeCTLValue(cct, activity.mNodeName, activity.lightnessPercent)
            cctVal = cct
        }
    }

    override fun onCCTSelected(cct: Int) {
        if (mIsTrackingStarted) {
            // The send is delayed by 100 ms and reads lightnessPercent only when it runs.
            val handler = Handler()
            handler.postDelayed(object : Runnable{
                override fun run() {
                    activity.mNodePresenter.changeCTLValue(cct, activity.mNodeName, activity.lightnessPercent)
                }
            }, 100)
            cctVal = cct
        }
    }

    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        activity.mNodePresenter.startTracking()
    }

    // Persists the last picked temperature once the touch is released.
    override fun onTouchEnd() {
        mIsTrackingStarted = false
        Timber.i("TouchUp")
        activity.mNodePresenter.saveTemperatureValue(activity.mNodeName, cctVal)
        activity.mNodePresenter.stopTracking()
    }
}
