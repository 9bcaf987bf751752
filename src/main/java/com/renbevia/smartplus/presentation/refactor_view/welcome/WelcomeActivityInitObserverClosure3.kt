/*
 * Handles the welcome screen's initialization result, a Pair whose Boolean flags success and whose
 * Int is not read here. On success it opens the home screen at once. On failure it shows a generic
 * error snackbar on the window's root view, waits, then logs out, all through the activity it
 * holds.
 */
package com.renbevia.smartplus.presentation.refactor_view.welcome

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility

import kotlin.Pair

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class WelcomeActivityInitObserverClosure3(private val activity: WelcomeActivity) : Observer<Pair<Boolean, Int>> {

    override fun onChanged(pair: Pair<Boolean, Int>) {
        LogUtil.d("[ACCESS TOKEN] WelcomeActivity received mInitializeSuccess " + pair.first)

        if (pair.first) {
            if (activity.mViewModel.manuallyLogin) {
                activity.switchToHomeActivity()
            } else {
                activity.switchToHomeActivity()
            }
        } else {
            // Show an error, then log out after a short pause
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.getString(R.string.unknown_error).also {
                    Utility.snackBar(it, activity.window.decorView.rootView)
                }
                // This keeps the snackbar on screen for three seconds before logout runs; the
                // coroutine sits on lifecycleScope, so it is cancelled if the activity is
                // destroyed first.
                delay(3000)
                activity.logout()
            }
        }
    }
}
