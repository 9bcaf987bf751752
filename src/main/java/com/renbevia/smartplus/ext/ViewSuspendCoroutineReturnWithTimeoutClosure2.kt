/*
 * Turns a callback-style block into a suspend call: invoking it hands block a cancellable
 * continuation, suspends until that continuation resumes, then writes the value into the shared
 * AtomicReference for the caller.
 */
package com.renbevia.smartplus.ext

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until [block] resumes the continuation and stores the result in [finalValue].
 */
class ViewSuspendCoroutineReturnWithTimeoutClosure2<T>(
    internal val finalValue: AtomicReference<T?>,
    internal val block: (CancellableContinuation<T>) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the continuation resumes with an exception or the coroutine is cancelled, set is
        // never reached and finalValue keeps its earlier value.
        finalValue.set(suspendCancellableCoroutine { continuation -> block(continuation) })
    }
}
