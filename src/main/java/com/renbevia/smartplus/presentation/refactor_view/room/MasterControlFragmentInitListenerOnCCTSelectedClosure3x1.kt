/*
 * Suspend function that records the selected cct on the listener and, only while the listener
 * reports tracking has started, also sends it to the view model with the current group name and
 * lightness.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import kotlinx.coroutines.CoroutineScope

internal class MasterControlFragmentInitListenerOnCCTSelectedClosure3x1(
    private val listener: MasterControlCctListener,
    private val cct: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.cctValue = cct
        if (listener.mIsTrackingStarted) {
            listener.fragment.mViewModel.changeCTLValue(cct, listener.fragment.mViewModel.groupName, listener.fragment.lightnessPercent)
        }
    }
}
