/*
 * Callable that finishes the activity held by its outer closure instance when invoked.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

internal class RoutineDetailActivityInitViewClosure3x1(private val outer: RoutineDetailActivityInitViewClosure3) : Function0<Unit> {

    override operator fun invoke() {
        outer.activity.finish()
    }

}
