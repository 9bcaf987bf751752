/*
 * Applies a mesh connection status code to the node screen's indicator: icon colour, label, and
 * whether the proxy area reacts to taps. Connected shows green and inert, connecting shows yellow
 * and inert, and a connect error shows red with the activity as click handler. Any other code is
 * logged and drawn like an error.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil

internal class NodeActivityInitObserverSpecialInlinedRunLambda1x1(private val activity: NodeActivity, private val status: Int) :
    Runnable {
    override fun run() {
        if (status == MeshState.CONNECT_SUCCESS.value) {
            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_green)
            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_connected)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .setOnClickListener(null)
            // setOnClickListener marks a View clickable even when given null, so clickable is
            // switched off afterwards to keep the area inert.
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .isClickable = false
        } else if (status == MeshState.CONNECT_ERROR.value) {
            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_reconnect)
            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_red)
            // The activity itself is the listener, so a tap on the area goes to its onClick.
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .setOnClickListener(activity)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .isClickable = true
        } else if (status == MeshState.CONNECTING.value) {
            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_connecting)
            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_yellow)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .setOnClickListener(null)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .isClickable = false
        } else {
            // Unknown status codes end up here and get the same red reconnect state as
            // CONNECT_ERROR.
            LogUtil.e("network status error")
            activity.findViewById<TextView>(R.id.btn_status_indicator)
                .text = activity.getString(R.string.label_reconnect)
            activity.findViewById<ImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_red)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .setOnClickListener(activity)
            activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
                .isClickable = true
        }
    }
}
