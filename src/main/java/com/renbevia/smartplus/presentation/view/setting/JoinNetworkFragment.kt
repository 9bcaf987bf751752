/*
 * Makes the device discoverable over Bluetooth and listens for an incoming network transfer on a
 * background AcceptThread. The thread reports back through the Acceptable callbacks on this
 * fragment. Each callback posts its view changes to the UI thread. A successful transfer stores
 * the received mesh name in the default shared preferences, then shows a dialog that relaunches
 * the app. Leaving the view cancels the thread.
 */
package com.renbevia.smartplus.presentation.view.setting

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.view.setting.transfer.AcceptThread

class JoinNetworkFragment : Fragment(), Acceptable {

    /**
     * Kept so onDestroyView can cancel the listener; null until initMember runs.
     */
    private var acceptThread: AcceptThread? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation, so every view creation asks again for discoverability and starts
        // a new accept thread.
        initMember()
        return inflater.inflate(R.layout.fragment_join_network, container, false)
    }

    private fun initMember() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val discoverableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
        // Requests 2 * 60 = 120 seconds of discoverability.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 2 * 60)
        startActivity(discoverableIntent)
        // Passing this as the Acceptable makes the thread call onAcceptStarted, onAcceptDone or
        // onAcceptFailed here.
        acceptThread = AcceptThread(bluetoothAdapter, this)
        Thread(acceptThread).start()
    }

    override fun onDestroyView() {
        // Stops listening once the view is gone, because the callbacks call requireView, which
        // throws when there is no view.
        acceptThread?.cancel()
        super.onDestroyView()
    }

    override fun onAcceptStarted() {
        // View work is posted to the UI thread; if activity is null, the update is dropped.
        activity?.runOnUiThread {
            val tvConnectingHost = requireView().findViewById<TextView>(R.id.tv_connecting_for_host)
            tvConnectingHost.show()

            val waitingHost = requireView().findViewById<TextView>(R.id.tv_waiting_for_host)
            waitingHost.show()

            val transferring = requireView().findViewById<TextView>(R.id.tv_transferring_host)
            transferring.show()
        }
    }

    override fun onAcceptDone(meshName: String) {

        // Stored under NETWORK_NAME with apply, which writes asynchronously, before any UI work.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString("NETWORK_NAME", meshName).apply()

        this.activity?.runOnUiThread {
            val tv_configuring_network =
                requireView().findViewById<TextView>(R.id.tv_configuring_network)
            tv_configuring_network.show()
            val tv_transfer_success =
                requireView().findViewById<TextView>(R.id.tv_transfer_success)
            tv_transfer_success.show()
            restartAppToReflectChanges()

        }
    }

    private fun restartAppToReflectChanges() {
        this.showDialog()
    }

    /**
     * Not cancelable, so Restart is the only way to close the dialog.
     */
    private fun showDialog() {
        AlertDialog.Builder(this.activity)
            .setMessage(R.string.msg_transfer_done)
            .setNegativeButton(
                "Restart"
            ) { di, _ ->
                run {
                    di.dismiss()

                }
                // Relaunches the app from its own launch intent with CLEAR_TOP, then finishes the
                // current activity.
                val packageManager = activity!!.baseContext.packageManager
                val mStartActivity =
                    packageManager.getLaunchIntentForPackage(activity!!.baseContext.packageName)!!
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(mStartActivity)
                activity!!.finish()
            }
            .setCancelable(false)
            .create().show()
    }

    /**
     * Only a toast is shown; the view stays as it is.
     */
    override fun onAcceptFailed() {
        activity?.runOnUiThread {
            Toast.makeText(activity, "Receive failed, Please try again", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        fun newInstance(): Fragment {
            return JoinNetworkFragment()
        }
    }

}
