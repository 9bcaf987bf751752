package com.renbevia.smartplus.ext

import kotlinx.coroutines.CoroutineScope

class ViewLaunchAndRepeatOnLifecycleClosure1x1(
    private val outer: ViewLaunchAndRepeatOnLifecycleClosure
) : suspend (CoroutineScope) -> Unit {

    // Runs the caller's block with the given scope as receiver.
    override suspend fun invoke(scope: CoroutineScope) = outer.block.invoke(scope)
}
