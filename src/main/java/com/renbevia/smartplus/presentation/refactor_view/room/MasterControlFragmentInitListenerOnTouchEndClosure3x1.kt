/*
 * Suspend function run when a touch ends. It clears tracking, copies the listener's cct to the
 * fragment and cancels the colour-picker timer if it is active. After a pause it logs and sends
 * the final value, restarts the timer and stops tracking in the view model.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MasterControlFragmentInitListenerOnTouchEndClosure3x1(
    private val listener: MasterControlCctListener
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.mIsTrackingStarted = false
        listener.fragment.deviceLastCCT = listener.cctValue
        if (listener.fragment.isTimerActiveColorPicker) {
            listener.fragment.countDownTimerColorPicker?.cancel()
            listener.fragment.isTimerActive = false
        }
        // Suspends for 300 ms before the final send. deviceLastCCT is read again after the wait,
        // so the value logged and sent is whatever the fragment holds at that point.
        delay(300)
        FileWrite.getInstance().save(
            "${listener.fragment.mViewModel.groupName} " +
                    "switch CTL[cct - ${listener.fragment.deviceLastCCT} lightness - ${listener.fragment.lightnessPercent}]"
        )
        listener.fragment.mViewModel.changeCTLValue(
            listener.fragment.deviceLastCCT,
            listener.fragment.mViewModel.groupName,
            listener.fragment.lightnessPercent
        )
        listener.fragment.startTimerColorPicker(true)
        listener.fragment.mViewModel.stopTracking()
    }
}
