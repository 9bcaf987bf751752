/*
 * Stateless RxJava error handler that logs each received throwable's localized message at Timber
 * debug level.
 */
package com.renbevia.smartplus.presentation.view.welcome

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object DeviceTypeErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.d("Error= " + error.localizedMessage)
    }
}
