/*
 * Single-method callback whose implementer opens the Google Home or Alexa app.
 */
package com.renbevia.smartplus.presentation.components

interface ICallBackFromHttpClient {

    fun openGoogleHomeOrAlexaApplication()

}
