/*
 * Click handler that ignores the clicked view and asks the shared mesh engine to connect to the
 * network.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.view.View
import com.renbevia.smartplus.meshmanagement.MeshEngineManager

internal object RoutineDetailActivityOnStatusIndicatorClickClosure : (View) -> Unit {
    override fun invoke(it: View) {
        MeshEngineManager.shared.mEngine.connectNetwork()
    }

}
