/*
 * Forwards color-temperature events from a DiamondPickerControl to the fragment's presenter. Every
 * move sends the new value with the room name and lightnessPercent, but only moves during a touch
 * update cctValue. A selection during a touch updates it and resends it after 100 ms. onTouchEnd
 * saves cctValue to the fragment, restarts the color-picker timer with true and stops presenter
 * tracking.
 */
package com.renbevia.smartplus.presentation.view.room

import android.os.Handler
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import timber.log.Timber

class MasterControlFragmentInitListenerClosure2 internal constructor(private val fragment: MasterControlFragment) : DiamondPickerControl.OnCCTChangeListener {

    private var mIsTrackingStarted: Boolean = false
    /**
     * Before any tracked move or selection, touch end saves this 2700.
     */
    var cctValue = 2700
    override fun onCCTMoved(cct: Int) {
        if (mIsTrackingStarted) {
            cctValue = cct
        }
        fragment.mRoomPresenter.changeCTLValue(cct, (fragment.activity as RoomActivity).getRoomName(), fragment.lightnessPercent)
    }

    override fun onCCTSelected(cct: Int) {
        if (mIsTrackingStarted) {
            cctValue = cct


            Handler().postDelayed({
                fragment.mRoomPresenter.changeCTLValue(cct, (fragment.activity as RoomActivity).getRoomName(), fragment.lightnessPercent)
            }, 100)


        }
    }

    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        fragment.mRoomPresenter.startTracking()
    }

    /**
     * The tracking flag is cleared before saving, so later moves no longer change cctValue.
     */
    override fun onTouchEnd() {
        mIsTrackingStarted = false
        fragment.deviceLastCCT = cctValue
        Timber.i("TouchUp")
        if (fragment.isTimerActiveColorPicker) {
            fragment.countDownTimerColorPicker.cancel()
            fragment.isTimerActive = false
        }

        fragment.startTimerColorPicker(true)
        fragment.mRoomPresenter.stopTracking()

    }
}
