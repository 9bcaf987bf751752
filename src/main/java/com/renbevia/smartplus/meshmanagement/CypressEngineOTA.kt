/*
 * Bridges the mesh controller's over-the-air update flow to lifecycle-bound listeners. Requests go
 * out through CypressEngine.mMeshController, and controller events come back through the on…
 * methods. Those methods pass each event to every registered observer whose lifecycle is not
 * destroyed. Each observer and its three callbacks are kept in four parallel lists that must stay
 * aligned by index. When the network is down, connectComponent sets shouldConnectNode and starts
 * the network, and onNetworkConnectionStatusChanged finishes the connection once status 1 arrives.
 * A shared Handler runs the delayed connect and reconnect steps.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility

class CypressEngineOTA : MeshEngineOTA() {
    companion object {
        /**
         * A single instance, built on first access; by lazy synchronizes that first creation.
         */
        val shared: CypressEngineOTA by lazy {
            CypressEngineOTA()
        }
    }

    /**
     * Built with no looper argument, so posted tasks run on the thread that first creates the
     * shared instance, and that thread must have a looper.
     */
    var myHandler = Handler()

    override fun connectComponent(componentName: String) {
        LogUtil.i("connectComponent $componentName")
        updateNode = componentName
        // This flag is cleared only by a version reply or a status-2 not-connected event; while it
        // is set, a network drop (status 0) is reported to observers as a connection failure.
        isConnecting = true

        if (CypressEngine.mMeshController.isConnectedToNetwork == true) {
            val mConnectError = CypressEngine.mMeshController.connectComponent(componentName, 7.toByte())
            LogUtil.e("connectComponent ${mConnectError.toInt()}")
        } else {
            // connect to the network first; the component is connected once the network is up
            shouldConnectNode = true
            (CypressEngine.mInstance as MeshEngine).connectNetwork()
            LogUtil.e("connectComponent error")
        }
    }

    override fun startOtaUpgrade(componentName: String, fileName: String, bleName: String) {
        LogUtil.i("connectComponent: $componentName, fileName: $fileName")
        CypressEngine.mMeshController.setOTAFiles(fileName, null)
        val startOtaError = CypressEngine.mMeshController.startOtaUpgrade(componentName, 3.toByte())
        LogUtil.e("startOtaUpgrade ${startOtaError}")
    }

    override fun stopOtaUpgrade() {
        val stopOtaError = CypressEngine.mMeshController.stopOtaUpgrade()
        LogUtil.e("stopOtaUpgrade ${stopOtaError}")
    }

    // OTA callbacks

    override fun observeOTAChanged(
        observer: LifecycleOwner,
        otaUpgradeStatusHandler: ((Int, Int) -> Unit)?,
        deviceVersionReceiver: ((BluetoothDevice?, String, ByteArray?) -> Unit)?,
        otaDeviceConnectionHandler: ((Int) -> Unit)?
    ) {
        // Null callbacks are stored as no-op lambdas so the four lists keep one entry per observer
        // at the same index; an owner that is already registered keeps its first callbacks.
        if (!mOTAObservers.contains(observer)) {
            mOTAObservers.add(observer)
            mOtaUpgradeStatusHandlerList.add(otaUpgradeStatusHandler ?: { _, _ -> })
            mDeviceVersionReceiverList.add(deviceVersionReceiver ?: { _, _, _ -> })
            mOtaDevConnHandlerList.add(otaDeviceConnectionHandler ?: {  })
        }
    }

    override fun removeObserver(targetObject: LifecycleOwner) {
        // The loop walks backwards so that removing index i doesn't shift entries not yet visited;
        // it drops every destroyed owner, not only targetObject, from all four lists.
        for (i in mOTAObservers.size - 1 downTo 0) {
            if (mOTAObservers[i].lifecycle.currentState == Lifecycle.State.DESTROYED) {
                LogUtil.e("remove Observer")
                mOTAObservers.removeAt(i)
                mOtaUpgradeStatusHandlerList.removeAt(i)
                mDeviceVersionReceiverList.removeAt(i)
                mOtaDevConnHandlerList.removeAt(i)
            }
        }
    }

    fun onGetLightVersionNumber(device: BluetoothDevice?, gattDeviceName: BluetoothGattCharacteristic?, gattDeviceVersion : BluetoothGattCharacteristic?) {
        isConnecting = false
        for (i in 0 until mOTAObservers.size) { // i is index
            if (mOTAObservers[i].lifecycle.currentState != Lifecycle.State.DESTROYED // filter to make sure the target object is alive
                && device != null && gattDeviceName != null && gattDeviceVersion != null) {
                // The name characteristic's bytes are converted to a string, while the version
                // bytes are passed on raw.
                mDeviceVersionReceiverList[i].invoke(device, Utility.convertAsciiBytestoString(gattDeviceName.value), gattDeviceVersion.value)
            }
        }
    }

    fun onOTADeviceNotConnected(status: Byte) {
        // Only status 2 ends the connecting state; other statuses, such as the 0 sent on a network
        // drop, are still forwarded but leave isConnecting set.
        if (status == 2.toByte()) {
            isConnecting = false
        }
        for (i in 0 until mOTAObservers.size) { // i is index
            if (mOTAObservers[i].lifecycle.currentState != Lifecycle.State.DESTROYED) { // filter to make sure the target object is alive
                mOtaDevConnHandlerList[i].invoke(status.toInt())
            }
        }
    }

    fun onOTAUpgradeStatus(status: Byte, percentComplete: Int) {

        for (i in 0 until mOTAObservers.size) { // i is index
            if (mOTAObservers[i].lifecycle.currentState != Lifecycle.State.DESTROYED) { // filter to make sure the target object is alive
                mOtaUpgradeStatusHandlerList[i].invoke(status.toInt(), percentComplete)

                // This runs once per live observer, but removeMessages(0) clears the earlier
                // pending task (posted runnables carry code 0), so a single reconnect fires 3 s
                // after the last report.
                if (status.toInt() == MeshOTAState.OTA_UPGRADE_STATUS_COMPLETED.value) {
                    // reconnect to the mesh network after a delay once the transfer is complete
                    myHandler.removeMessages(0)
                    myHandler.postDelayed({
                        LogUtil.i("transfer complete, start to reconnect mesh network")
                        (CypressEngine.mInstance as MeshEngine).connectNetwork()
                    }, 3000)
                }
            }
        }
    }

    fun onNetworkConnectionStatusChanged(transport: Byte, status: Byte) {

        // try to connect the pending component once the controller is connected to the mesh
        if (status.toInt() == 1 && shouldConnectNode) {
            shouldConnectNode = false
            myHandler.removeMessages(0)
            myHandler.postDelayed({
                LogUtil.i("connecting component")
                CypressEngine.mMeshController.connectComponent(updateNode, 7.toByte())
            },1000)
        }
        //status == 0 mean disconnected
        if (isConnecting && status.toInt() == 0) {
            onOTADeviceNotConnected(0x00)
        }
    }
}
