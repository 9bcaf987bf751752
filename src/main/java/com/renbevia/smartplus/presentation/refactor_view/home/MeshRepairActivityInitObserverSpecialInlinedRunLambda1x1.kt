/*
 * Updates the mesh status indicator on a MeshRepairActivity from one integer status, as a
 * Runnable. The status sets the icon colour, the label text and whether the proxy indicator
 * accepts taps, with the activity as its click listener. Connected shows green, clears the tap
 * handling and then tells the activity's view model. Connecting shows yellow and also clears tap
 * handling. A connect error, or any value matching none of the three states, shows red with the
 * reconnect label and makes the indicator tappable. Because it touches views, it must run on the
 * main thread.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil

/** A [Runnable] to update UI to indicate current mesh status
 *
 * @property activity The instance of [MeshRepairActivity]
 * @property status The state of the mesh, indicate the current mesh status
 *
 * */
internal class MeshRepairActivityInitObserverSpecialInlinedRunLambda1x1(private val activity: MeshRepairActivity, private val status: Int) : Runnable {

    override fun run() {

        // Logs every status at error level, including values no branch below names.
        LogUtil.e("network status:$status")

        // The status is compared against each MeshState value; an integer that matches none of
        // them reaches the else branch.
        when (status) {
            MeshState.CONNECT_SUCCESS.value -> {
                activity.findViewById<ImageView>(R.id.img_status_indicator)
                    .setImageResource(R.drawable.network_indicator_green)

                val txtConnectStatus: TextView = activity.findViewById(R.id.btn_status_indicator)
                txtConnectStatus.text = activity.getString(R.string.label_connected)
                // Clearing the listener does not make the view unclickable, so the next line is
                // needed for taps to do nothing while connected.
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false


                // Only the success branch informs the view model, and only after the indicator
                // shows the connected state.
                activity.mViewModel.onNetworkConnectSuccessfully()

            }
            MeshState.CONNECT_ERROR.value -> {
                val txtConnectStatus: TextView = activity.findViewById(R.id.btn_status_indicator)
                txtConnectStatus.text = activity.getString(R.string.label_reconnect)
                activity.findViewById<ImageView>(R.id.img_status_indicator)
                    .setImageResource(R.drawable.network_indicator_red)


                // Taps on the indicator now reach the activity's onClick; this call already marks
                // the view clickable, which the next line repeats.
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(activity)
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = true

            }
            MeshState.CONNECTING.value -> {
                val txtConnectStatus: TextView = activity.findViewById(R.id.btn_status_indicator)
                txtConnectStatus.text = activity.getString(R.string.label_connecting)
                activity.findViewById<ImageView>(R.id.img_status_indicator)
                    .setImageResource(R.drawable.network_indicator_yellow)


                // Same tap handling as when connected: both the listener and clickability are
                // cleared while a connection is in progress.
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false


            }
            else -> {
                // Same result as CONNECT_ERROR, so any unlisted status is shown as red with the
                // reconnect label.
                val txtConnectStatus: TextView = activity.findViewById(R.id.btn_status_indicator)
                txtConnectStatus.text = activity.getString(R.string.label_reconnect)
                activity.findViewById<ImageView>(R.id.img_status_indicator)
                    .setImageResource(R.drawable.network_indicator_red)

                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(activity)
                activity.findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = true

            }
        }
    }
}
