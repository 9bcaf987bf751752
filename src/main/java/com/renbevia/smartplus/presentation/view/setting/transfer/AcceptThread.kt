package com.renbevia.smartplus.presentation.view.setting.transfer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket

import com.renbevia.smartplus.presentation.view.setting.Acceptable

import java.io.IOException
import java.util.UUID

import timber.log.Timber

/**
 * Receiving side of the network transfer (JoinNetworkFragment): listens for one Bluetooth
 * connection from the phone that sends the network ([ConnectThread]), reads the mesh network name
 * it sends and hands it to the [Acceptable].
 */
class AcceptThread(private val bluetoothAdapter: BluetoothAdapter?, private val acceptable: Acceptable) : Runnable {

    @Volatile
    private var listeningSocket: BluetoothServerSocket? = null

    @Volatile
    private var cancelled = false

    /** Stops listening; a blocked accept then ends without calling [Acceptable.onAcceptFailed]. */
    fun cancel() {
        cancelled = true
        try {
            listeningSocket?.close()
        } catch (e: IOException) {
            Timber.e(e, "Could not close the listening socket")
        }
    }

    override fun run() {
        try {
            val serverSocket = bluetoothAdapter!!.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID)
            listeningSocket = serverSocket
            // If cancel() ran before the socket was stored, its close missed it; closing here
            // makes accept() end at once.
            if (cancelled) serverSocket.close()
            acceptable.onAcceptStarted()
            // use closes the server socket after the first connection, so only one sender is ever
            // accepted.
            val socket = serverSocket.use { it.accept() }
            // A sender that closes without a full line gives null, which counts as a failed
            // transfer.
            val meshName = socket.use { it.inputStream.bufferedReader().readLine() }
                ?: throw IOException("No network name received")
            acceptable.onAcceptDone(meshName)
        } catch (e: Exception) {
            Timber.e(e, "Network transfer not received")
            // A null adapter lands here too, through the !! above.
            if (!cancelled) acceptable.onAcceptFailed()
        }
    }

    companion object {
        const val SERVICE_NAME = "SmartPlusNetworkTransfer"
        val SERVICE_UUID: UUID = UUID.fromString("6b3c1a52-3d1e-4f0b-9a57-2f1d8c0e5a11")
    }
}
