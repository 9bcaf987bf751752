/*
 * Turns a mesh connection status code into UI state in two places: the connect entry of the
 * navigation drawer and the proxy status indicator on the home screen. The code is compared
 * against MeshState values. Connected shows green and the indicator cannot be tapped. Connecting
 * shows yellow and also cannot be tapped. An error, or any code that matches no branch, shows red
 * with a reconnect label and makes the proxy indicator clickable, with the activity handling the
 * taps.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View

import com.google.android.material.navigation.NavigationView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil

// Updates the navigation menu entry and the proxy indicator for the given mesh state
internal class HomeActivityInitObserverSpecialInlinedRunLambda2x1(
    private val activity: HomeActivity,
    private val networkStatus: Int
) : Runnable {
    /**
     * This touches views, so Android requires it to run on the UI thread. Every view is looked up
     * again by id on each run.
     */
    override fun run() {
        LogUtil.e("network status:$networkStatus")

        val mNavView = activity.findViewById<NavigationView>(R.id.navigationView)
        val connectMenu = mNavView.menu.findItem(R.id.navConnect)
        // The menu item's action view must be a RelativeLayout holding the status icon and label.
        // These casts throw if the layout holds other view types.
        val mConnectMenu = connectMenu.actionView as RelativeLayout
        val networkIndicator = mConnectMenu.findViewById<View>(R.id.imageViewNetworkStatus) as ImageView
        val textViewNetworkIndicator = mConnectMenu
            .findViewById<View>(R.id.textViewNetworkStatusName) as TextView

        // Example: a code equal to MeshState.CONNECT_SUCCESS.value takes this branch, while a code
        // matching no state falls to the final else and is shown like an error.
        if (networkStatus == MeshState.CONNECT_SUCCESS.value) {
            networkIndicator.setImageResource(R.drawable.network_indicator_green)
            textViewNetworkIndicator.text = activity.getString(R.string.network_connected_to_network)

            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_green)
            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_connected)
            // Clearing the listener and clickability means taps on the indicator do nothing while
            // connected.
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
        } else if (networkStatus == MeshState.CONNECT_ERROR.value) {
            networkIndicator.setImageResource(R.drawable.network_indicator_red)
            textViewNetworkIndicator.text = activity.getString(R.string.network_unable_to_connect)

            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_reconnect)

            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_red)
            // The activity is passed as the click listener, so it must implement
            // View.OnClickListener and handles taps on the reconnect indicator.
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(activity)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = true
        } else if (networkStatus == MeshState.CONNECTING.value) {
            networkIndicator.setImageResource(R.drawable.network_indicator_yellow)
            textViewNetworkIndicator.text = activity.getString(R.string.network_searching_for_network)

            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_connecting)

            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_yellow)

            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
        } else {
            networkIndicator.setImageResource(R.drawable.network_indicator_red)
            textViewNetworkIndicator.text = activity.getString(R.string.network_unable_to_connect)

            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_reconnect)

            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_red)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(activity)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = true
        }
    }
}
