/*
 * Click handler that stops with a short toast when the activity reports an empty name; otherwise
 * it asks the activity's view model to handle preset info with the argument 3 and a follow-up
 * object built around this handler.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.view.View
import android.widget.Toast
import com.renbevia.smartplus.R

internal class RoutineDetailActivityInitViewClosure3(internal val activity: RoutineDetailActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        if (activity.nameIsEmpty()) {
            Toast.makeText(
                activity, activity.getString(R.string.preset_name_not_provided), Toast.LENGTH_SHORT
            ).show()
            return
        }
        activity.mViewModel.handlePresetInfo(
            3, RoutineDetailActivityInitViewClosure3x1(this)
        )
    }
}
