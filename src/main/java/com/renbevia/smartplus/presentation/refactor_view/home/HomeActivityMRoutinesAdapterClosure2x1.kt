/*
 * Takes a RoutineBean and passes it unchanged to the activity's performRoutine method.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import com.renbevia.smartplus.data.RoutineBean

internal class HomeActivityMRoutinesAdapterClosure2x1(
    private val activity: HomeActivity
) : (RoutineBean) -> Unit {
    override fun invoke(it: RoutineBean) {
        activity.performRoutine(it)
    }

}
