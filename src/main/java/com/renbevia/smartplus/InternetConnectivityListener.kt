/*
 * Callback told whether an internet connection is now available or lost.
 */
package com.renbevia.smartplus

interface InternetConnectivityListener {
    fun onInternetConnectionChange(isConnected: Boolean);
}
