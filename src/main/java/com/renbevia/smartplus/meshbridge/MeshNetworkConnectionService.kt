/*
 * Brings the mesh network up in one of two ways. If the mesh service is not running, a status
 * listener is registered and the controller is initialised, and the network is opened only when a
 * later status change finds the service running. If the service is running but not connected, the
 * network is connected straight away. openAndConnectNetwork loads the stored network name and
 * registers the navigator listeners. It then posts the open or connect steps to the main looper
 * with one-second delays.
 */
package com.renbevia.smartplus.meshbridge

import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.GcmTaskService
import com.google.android.gms.gcm.TaskParams
import com.renbevia.smartplus.SmartPlusApplication
import timber.log.Timber

/**
 * GCM task that starts the mesh service if needed and opens and connects the stored network.
 */

class MeshNetworkConnectionService : GcmTaskService() {

    override fun onRunTask(taskParams: TaskParams?): Int {
        Timber.d("onRunTask Executed")
        val meshNavigator = (applicationContext as SmartPlusApplication).meshNavigator
        if (!meshNavigator.isMeshServiceRunning()) {
            Timber.d("Service not running")
            meshNavigator.setServiceListener(object : IServiceStatusChangeListener {
                override fun onServiceStatusChange(status: Int) {
                    // The status callback may fire for any change, so the running check is
                    // repeated here. false makes the helper open the network before connecting.
                    if (meshNavigator.isMeshServiceRunning()) {
                        openAndConnectNetwork(meshNavigator, false)
                    }
                }

            })
            meshNavigator.initialiseController()
        } else {
            Timber.d("Service already running")
            // An already connected network needs no further work.
            if (!meshNavigator.isConnectedToNetwork()) {
                openAndConnectNetwork(meshNavigator, true)
            }
        }
        // Success is reported at once, before the delayed open and connect steps have run.
        return GcmNetworkManager.RESULT_SUCCESS
    }

    /**
     * Required to open and connect to the network
     */
    private fun openAndConnectNetwork(meshNavigator: MeshNavigator, isOpened: Boolean) {
        Timber.i("Service is running ")
        // A missing preference yields an empty name.
        meshNavigator.networkName = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("NETWORK_NAME", "")
        Timber.i("networkName : " + meshNavigator.networkName)

        meshNavigator.setNetworkConnectionChange(object : MeshNavigator.OnConnectionStatusChangeListener {
            override fun onNetworkConnectionChange(connectionStatus: Int) {

            }
        })

        meshNavigator.setOnNetworkOpenListener(object : MeshNavigator.OnNetworkOpenListener {
            override fun onNetworkOpened(openStatus: Int) {
                val handler = Handler(Looper.getMainLooper())
                // Connecting is delayed 1000 ms after the open callback and runs on the main
                // thread.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        meshNavigator.connectNetwork()
                    }
                }, 1000)
            }

        })

        // Opening first gives roughly 2000 ms before connectNetwork runs: 1000 ms to openNetwork,
        // then 1000 ms after its open callback.
        if (!isOpened) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(object : Runnable {
                override fun run() {
                    meshNavigator.openNetwork(false)
                }
            }, 1000)
        } else {
            meshNavigator.connectNetwork()
        }

        // nanoTime is monotonic, not wall-clock, so it only shows relative timing.
        Timber.i("Connect Network timestatmp : " + System.nanoTime())
    }
}
