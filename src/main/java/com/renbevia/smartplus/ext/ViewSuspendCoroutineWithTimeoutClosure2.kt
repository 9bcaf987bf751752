package com.renbevia.smartplus.ext

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until [block] resumes the continuation and returns its result.
 */
class ViewSuspendCoroutineWithTimeoutClosure2<T>(
    internal val block: (CancellableContinuation<T>) -> Unit,
) : suspend (CoroutineScope) -> T {

    override suspend fun invoke(scope: CoroutineScope): T =
        suspendCancellableCoroutine { continuation -> block(continuation) }
}
