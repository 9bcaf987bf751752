/*
 * Declares one callback, googleHomeOpen, for implementers to receive.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

interface ICallBackFroGoogleHome {
    fun googleHomeOpen()
}
