/*
 * Declares a single callback for opening the Google Home step.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

interface ICallBackFroGoogleHome {
    fun googleHomeOpen()
}
