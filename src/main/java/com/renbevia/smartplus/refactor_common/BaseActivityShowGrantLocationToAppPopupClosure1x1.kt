/*
 * Runnable that, when run, shows the given popup window over rootView at top gravity with zero x
 * and y offsets.
 */
package com.renbevia.smartplus.refactor_common

import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow

internal class BaseActivityShowGrantLocationToAppPopupClosure1x1(
	private val window: PopupWindow,
	private val rootView: ViewGroup,
) : Runnable {
	override fun run() {
		window.showAtLocation(rootView, Gravity.TOP, 0, 0)
	}
}
