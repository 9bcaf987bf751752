/*
 * Lists nearby Bluetooth devices found by discovery and, when one is tapped, starts a connection
 * on a background thread while a non-cancelable progress dialog is shown. A broadcast receiver,
 * registered when the activity is created and unregistered in onDestroyView, passes each found
 * device and the shared arrayOfFoundBTDevices list to the presenter. The presenter's view callback
 * onDeviceFound then tells the RecyclerView adapter that a row was added at the end. Discovery
 * runs while the fragment is resumed, and the scan button clears the list and starts it again.
 */
package com.renbevia.smartplus.presentation.view.setting.transfer

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import timber.log.Timber

class TransferNetworkFragment : Fragment(), TransferNetworkContract.View, View.OnClickListener,
    TransferDeviceListAdapter.DeviceSelectDelegate, Transferable {

    @Inject
    lateinit var transferNetworkPresenter: TransferNetworkPresenter

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private lateinit var mBluetoothReceiver: BroadcastReceiver
    /**
     * The same list is handed to the adapter and to the presenter, and it is only ever cleared in
     * place.
     */
    private var arrayOfFoundBTDevices = ArrayList<BluetoothDevice?>()
    private var dialog: AlertDialog? = null
    /**
     * Each of these getters looks the view up again on every access, so they work only while the
     * fragment has a view; requireView throws otherwise.
     */
    private val rvTransferDeviceList: RecyclerView get() = requireView().findViewById(R.id.rvTransferDeviceList)
    private val img_scan_devices: ImageView get() = requireView().findViewById(R.id.img_scan_devices)
    private val progress_search_device: ProgressBar get() = requireView().findViewById(R.id.progress_search_device)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_transfer_network, container, false)

    /**
     * The presenter's view is set before the receiver is registered and before the scan button can
     * be tapped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initListener()
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so the presenter exists by the time initViews uses
        // it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    private fun initViews() {
        transferNetworkPresenter.setView(this)
        rvTransferDeviceList.layoutManager = LinearLayoutManager(activity)
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        displayListOfFoundDevices()
        val adapter = TransferDeviceListAdapter(arrayOfFoundBTDevices, this)
        rvTransferDeviceList.adapter = adapter
    }

    private fun initListener() {
        img_scan_devices.setOnClickListener(this)
    }

    private fun displayListOfFoundDevices() {
        // The spinner is shown at once because onResume starts discovery right after the views are
        // set up.
        showSearchDevice(false)
        mBluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (BluetoothDevice.ACTION_FOUND == action) {
                    // Get the BluetoothDevice object from the Intent
                    val device: BluetoothDevice =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    transferNetworkPresenter.onDeviceFound(device, arrayOfFoundBTDevices)
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                    Timber.d("Done searching")
                    showSearchDevice(true)
                    // An empty list after a finished run means nothing was found, for example when
                    // the scan button cleared the list and no device answered.
                    if (arrayOfFoundBTDevices.size == 0) {
                        Toast.makeText(
                            activity,
                            "No New Devices Found",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            activity,
                            "Searching Finished",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // The receiver is registered on the activity, so it outlives this view unless
        // onDestroyView unregisters it.
        activity?.registerReceiver(mBluetoothReceiver, filter)
    }

    /**
     * Passing true gives the idle state, with the scan icon shown and the spinner hidden, and
     * passing false gives the searching state.
     */
    private fun showSearchDevice(value: Boolean) {
        if (value) {
            img_scan_devices.show()
            progress_search_device.hide()
        } else {
            img_scan_devices.gone()
            progress_search_device.show()

        }
    }

    override fun onDeviceFound(list: ArrayList<BluetoothDevice?>) {
        // This assumes the new device is already the last element, so the third device found (size
        // 3) is announced as an insert at index 2.
        rvTransferDeviceList.adapter?.notifyItemInserted(arrayOfFoundBTDevices.size - 1)
    }

    override fun onResume() {
        super.onResume()
        // If the device has no Bluetooth adapter, mBluetoothAdapter is null and discovery is
        // simply skipped here and in onPause.
        mBluetoothAdapter?.startDiscovery()
    }

    override fun onPause() {
        super.onPause()
        mBluetoothAdapter?.cancelDiscovery()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(mBluetoothReceiver)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_scan_devices -> {
                // Clear all devices
                arrayOfFoundBTDevices.clear()
                // A full refresh is used because every row was removed at once.
                rvTransferDeviceList.adapter?.notifyDataSetChanged()
                mBluetoothAdapter?.startDiscovery()
                showSearchDevice(false)
            }
        }
    }

    override fun onDeviceClick(device: BluetoothDevice?, position: Int) {
        Timber.d("${device?.address} selected")
        // The dialog is shown on the main thread first, and then the connection runs on its own
        // thread with this fragment passed as the Transferable.
        onTransferStarted()
        /* Connects to the selected device on a new thread */
        Thread(ConnectThread(device, mBluetoothAdapter, this)).start()
    }

    override fun onTransferStarted() {
        // Each call builds a new dialog and replaces the stored reference, so onTransferDone
        // dismisses only the latest one.
        dialog = dialogProgress()
        dialog?.show()
    }

    override fun onTransferDone() {
        dialog?.dismiss()
    }

    private fun dialogProgress(): AlertDialog {
        // The dialog is non-cancelable, so the user cannot dismiss it; within this fragment it
        // closes only through onTransferDone.
        return AlertDialog.Builder(activity)
            .setMessage(R.string.msg_transfer_network)
            .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_progress_view, null, false))
            .setCancelable(false)
            .create()
    }

    companion object {
        fun newInstance(): Fragment {
            return TransferNetworkFragment()
        }
    }
}
