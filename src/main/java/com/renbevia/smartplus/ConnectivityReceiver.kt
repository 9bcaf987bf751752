package com.renbevia.smartplus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renbevia.smartplus.utils.Utility

/**
 * Tells the listener set by [setConnectivityReceiverListener] whether the phone is online whenever
 * the connectivity changes (registered for ConnectivityManager.CONNECTIVITY_ACTION by BaseActivity).
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        connectivityReceiverListener?.onNetworkConnectionChanged(Utility.isConnectedToInternet(context))
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        private var connectivityReceiverListener: ConnectivityReceiverListener? = null

        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener) {
            connectivityReceiverListener = listener
        }
    }
}
