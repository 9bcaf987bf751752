/*
 * Wraps the MeshService singleton. start initialises it with the context and the MeshCore instance
 * and sets the flag read by isServiceStart and isConnected; destroy clears both.
 */
package com.evbenia.meshenginelib.core

import android.content.Context
import com.evbenia.meshenginelib.telinkbase.model.MeshInfo
import com.telink.ble.mesh.foundation.MeshConfiguration
import com.telink.ble.mesh.foundation.MeshService

object MeshServiceHelper {
    private var serviceStart = false

    fun start(context: Context) {
        MeshService.getInstance().init(context, MeshCore.getInstance())
        serviceStart = true
    }

    fun destroy() {
        MeshService.getInstance().clear()
        serviceStart = false
    }

    fun isServiceStart(): Boolean = serviceStart

    // proxy node connected
    fun isConnected(): Boolean = serviceStart && MeshService.getInstance().isProxyLogin

    // makes meshInfo the current network and sets the mesh service up for it
    fun updateMesh(meshInfo: MeshInfo) {
        // The network is attached to MeshCore before the service is set up with its keys, IV
        // index, sequence number and local address.
        MeshCore.getInstance().attach(meshInfo)
        MeshService.getInstance().setupMeshNetwork(MeshConfiguration().apply {
            networkKey = meshInfo.networkKey
            appKey = meshInfo.appKey
            ivIndex = meshInfo.ivIndex
            sequenceNumber = meshInfo.sequenceNumber
            localAddress = meshInfo.localAddress
        })
    }

    fun autoConnect() {
        MeshService.getInstance().autoConnect()
    }
}
