/*
 * Builds the routines adapter with an empty list and a HomeActivityMRoutinesAdapterClosure2x1
 * bound to the same activity as its second argument.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesHorizontalAdapter

internal class HomeActivityMRoutinesAdapterClosure2(
    private val activity: HomeActivity
) : () -> RoutinesHorizontalAdapter {
    override fun invoke(): RoutinesHorizontalAdapter {
        return RoutinesHorizontalAdapter(ArrayList(), HomeActivityMRoutinesAdapterClosure2x1(activity))
    }

}
