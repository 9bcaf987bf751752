package com.renbevia.smartplus.presentation.view.setting.transfer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.preference.PreferenceManager

import com.renbevia.smartplus.SmartPlusApplication

import timber.log.Timber

/**
 * Sending side of the network transfer (TransferNetworkFragment): connects to the selected phone,
 * where [AcceptThread] listens, sends it this phone's mesh network name and tells the
 * [Transferable] when it is done.
 */
class ConnectThread(
    private val device: BluetoothDevice?,
    private val bluetoothAdapter: BluetoothAdapter?,
    private val transferable: Transferable
) : Runnable {

    override fun run() {
        try {
            bluetoothAdapter?.cancelDiscovery()
            device!!.createRfcommSocketToServiceRecord(AcceptThread.SERVICE_UUID).use { socket ->
                socket.connect()
                val meshName = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                    .getString("NETWORK_NAME", "")
                socket.outputStream.write("$meshName\n".toByteArray())
                socket.outputStream.flush()
                // wait until the receiver has read it and closed the connection
                socket.inputStream.read()
            }
        } catch (e: Exception) {
            Timber.e(e, "Network transfer failed")
        }
        transferable.onTransferDone()
    }
}
