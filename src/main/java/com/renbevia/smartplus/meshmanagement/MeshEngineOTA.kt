package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LifecycleOwner

/**
 * Firmware update of mesh nodes: read a node's version, run the update with progress, and tell the
 * observers (lists kept in parallel, one entry per observer).
 */
abstract class MeshEngineOTA {
    protected val mOTAObservers: MutableList<LifecycleOwner> = mutableListOf()
    protected val mOtaUpgradeStatusHandlerList: MutableList<(status: Int, percent: Int) -> Unit> = mutableListOf()
    protected val mDeviceVersionReceiverList: MutableList<(device: BluetoothDevice?, bleName: String, version: ByteArray?) -> Unit> = mutableListOf()
    protected val mOtaDevConnHandlerList: MutableList<(status: Int) -> Unit> = mutableListOf()

    // node being updated, and whether the update waits for its connection
    var updateNode: String = ""
    var isConnecting = false
    var shouldConnectNode = false

    open fun connectComponent(componentName: String) {
        updateNode = componentName
    }

    abstract fun startOtaUpgrade(componentName: String, fileName: String, bleName: String)

    abstract fun stopOtaUpgrade()

    abstract fun observeOTAChanged(
        observer: LifecycleOwner,
        otaUpgradeStatusHandler: ((Int, Int) -> Unit)?,
        deviceVersionReceiver: ((BluetoothDevice?, String, ByteArray?) -> Unit)?,
        otaDeviceConnectionHandler: ((Int) -> Unit)?
    )

    abstract fun removeObserver(targetObject: LifecycleOwner)
}
