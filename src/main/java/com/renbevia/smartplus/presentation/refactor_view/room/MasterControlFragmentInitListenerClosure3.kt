/*
 * Turns the diamond picker's color-temperature callbacks into fragment work. Move and select
 * events each launch a coroutine in the fragment's lifecycle scope. Touch start and touch end set
 * or clear a tracking flag and start or stop tracking on the view model.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import kotlinx.coroutines.launch
import timber.log.Timber

internal typealias MasterControlCctListener = MasterControlFragmentInitListenerClosure3

class MasterControlFragmentInitListenerClosure3 internal constructor(
    internal val fragment: MasterControlFragment
) : DiamondPickerControl.OnCCTChangeListener {
    internal var mIsTrackingStarted = false

    var cctValue: Int = 2700

    override fun onCCTMoved(cct: Int) {
        fragment.lifecycleScope.launch(block = MasterControlFragmentInitListenerOnCCTMovedClosure3x1(this, cct))
    }

    override fun onCCTSelected(cct: Int) {
        fragment.lifecycleScope.launch(block = MasterControlFragmentInitListenerOnCCTSelectedClosure3x1(this, cct))
    }

    override fun onTouchStart() {
        mIsTrackingStarted = true
        Timber.i("TouchDown")
        fragment.mViewModel.startTracking()
    }

    override fun onTouchEnd() {
        // When showErrorMessage() returns false, tracking is cleared and stopped at once.
        // Otherwise the flag stays set and the touch end is handled in a coroutine.
        if (!fragment.showErrorMessage()) {
            mIsTrackingStarted = false
            fragment.mViewModel.stopTracking()
            return
        }
        fragment.lifecycleScope.launch(block = MasterControlFragmentInitListenerOnTouchEndClosure3x1(this))
    }
}
