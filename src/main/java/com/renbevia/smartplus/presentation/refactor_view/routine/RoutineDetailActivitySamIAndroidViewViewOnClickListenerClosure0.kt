/*
 * Adapts a Kotlin (View) -> Unit function to View.OnClickListener, passing each clicked view
 * straight through.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.view.View

class RoutineDetailActivitySamIAndroidViewViewOnClickListenerClosure0(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        function(view)
    }
}
