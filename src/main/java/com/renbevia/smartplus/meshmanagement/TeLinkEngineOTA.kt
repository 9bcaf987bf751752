/*
 * Runs firmware over-the-air upgrades for mesh nodes and reports progress and device versions to
 * registered lifecycle owners. The BLE name picks between two stacks: MeshOTAHelper directly, or a
 * network export and import followed by a delayed CyMeshOtaManager start. Every library callback
 * ends in onOTAUpgradeStatus or a version receiver, which walk the inherited observer list and its
 * three handler lists by shared index. Those four lists must stay the same length and order, so
 * observeOTAChanged and removeObserver always add or remove at the same position in all of them.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.cypress.le.mesh.meshcore.MeshNativeHelper
import com.evbenia.meshenginelib.apihelper.ICyMeshDataEncryptionDecryption
import com.evbenia.meshenginelib.apihelper.MeshOTAHelper
import com.evbenia.meshenginelib.apihelper.OnOtaEventCallback
import com.evbenia.meshenginelib.manager.CyMeshOtaManager
import com.evbenia.meshenginelib.manager.MeshDeviceManager
import com.evbenia.meshenginelib.manager.MeshVersionRequestManager
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo
import com.google.gson.Gson
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.io.File

class TeLinkEngineOTA : MeshEngineOTA() {

    /**
     * Set only on the Cypress path, after a successful import, and replaced on each such start, so
     * stopOtaUpgrade can cancel only the most recent pending start; a no-argument Handler posts to
     * the looper of the thread that created it.
     */
    var delayHandler: Handler? = null

    override fun startOtaUpgrade(componentName: String, fileName: String, bleName: String) {
        // When no node matches componentName, the method returns without reporting any status to
        // observers.
        val mMeshDevice: NodeInfo? = MeshDeviceManager.getDeviceByName(componentName)
        if (mMeshDevice != null) {
            // A name containing either marker takes the Telink path, e.g. "T-Bulb" or
            // "SigMesh-01"; any other name, such as "Lamp", goes to the Cypress branch.
            if (bleName.contains("T-") || bleName.contains(
                    /* other = */ "SigMesh"
                )
            ) {
                LogUtil.e("startOtaUpgrade -> Telink")
                FileWrite.getInstance().save("startOtaUpgrade -> Telink", FileWrite.Level.INFO)
                // readBytes loads the whole image into memory and throws if the file can't be
                // read, before any status reaches observers.
                MeshOTAHelper.startOta(
                    mMeshDevice,
                    File(fileName).readBytes()
                ) { type, i ->
                    when (type) {
                        // The library's value is forwarded unchanged as the percent complete.
                        MeshOTAHelper.EventType.PROGRESS -> {
                            onOTAUpgradeStatus(
                                MeshOTAState.OTA_UPGRADE_STATUS_IN_PROGRESS.value,
                                i
                            )
                        }

                        MeshOTAHelper.EventType.SUCCESS -> {
                            FileWrite.getInstance()
                                .save("Telink FirmwareUpdateSuccess", FileWrite.Level.INFO)
                            onOTAUpgradeStatus(
                                MeshOTAState.OTA_UPGRADE_STATUS_COMPLETED.value,
                                100
                            )
                        }

                        // A failure is reported with the DISCONNECTED status and the library's
                        // value rather than a fixed 0.
                        MeshOTAHelper.EventType.FAILED -> {
                            FileWrite.getInstance()
                                .save("Telink FirmwareUpdateError", FileWrite.Level.INFO)
                            onOTAUpgradeStatus(
                                MeshOTAState.OTA_UPGRADE_STATUS_DISCONNECTED.value,
                                i
                            )
                        }

                        else -> { }
                    }
                }
            } else {
                LogUtil.e("startOtaUpgrade -> Cypress")
                // The current engine's network is exported and imported into the Cypress engine
                // before upgrading; an empty export string ends the flow without notifying
                // observers.
                MeshEngineManager.shared.mEngine.exportNetworkFile { type, str ->
                    if (str.isNotEmpty()) {
                        CypressEngine.mInstance.importNetworkFile(
                            str
                        ) { type1, state ->
                            LogUtil.d("ota start for the state is $state")
                            FileWrite.getInstance()
                                .save("startOtaUpgrade -> Cypress", FileWrite.Level.INFO)
                            // Only state 0 counts as a successful import; any other state reports
                            // DISCONNECTED with 0 percent.
                            if (state == 0) {
                                delayHandler = Handler()
                                // The upgrade starts 7000 ms after a successful import;
                                // stopOtaUpgrade can drop it during that wait.
                                delayHandler?.postDelayed({
                                    CyMeshOtaManager.startOta(
                                        componentName,
                                        File(fileName).readBytes(),
                                        object : ICyMeshDataEncryptionDecryption {
                                            // Encryption and decryption both delegate to the
                                            // native helper with the key and length they are
                                            // given, logging the result as a JSON number array
                                            // through Gson.
                                            override fun encryption(key: String, data: ByteArray, length: Int): ByteArray {
                                                val bs = MeshNativeHelper.meshClientOTADataEncrypt(key, data, length)
                                                val g = Gson()
                                                LogUtil.e(g.toJson(bs))
                                                return bs
                                            }

                                            override fun decryption(key: String, data: ByteArray, length: Int): ByteArray {
                                                val bs = MeshNativeHelper.meshClientOTADataDecrypt(key, data, length)
                                                val g = Gson()
                                                LogUtil.e(g.toJson(bs))
                                                return bs
                                            }
                                        },
                                        object : OnOtaEventCallback {
                                            override fun onProcess(cur: Int, maxSize: Int) {
                                                // Percent is computed in float, e.g. cur 512 of
                                                // maxSize 2048 gives 25.0 and reports 25; with
                                                // maxSize 0 the float is NaN or Infinity, which
                                                // toInt turns into 0 or Int.MAX_VALUE.
                                                val f = cur / maxSize.toFloat() * 100
                                                LogUtil.e("OTAonProcess---> $f")
                                                onOTAUpgradeStatus(
                                                    MeshOTAState.OTA_UPGRADE_STATUS_IN_PROGRESS.value,
                                                    f.toInt()
                                                )
                                            }
                                            override fun onSuccess() {
                                                FileWrite.getInstance().save(
                                                    "Cypress FirmwareUpdateSuccess",
                                                    FileWrite.Level.INFO
                                                )
                                                LogUtil.e("OTAonSuccess--->Success")
                                                onOTAUpgradeStatus(
                                                    MeshOTAState.OTA_UPGRADE_STATUS_COMPLETED.value,
                                                    100
                                                )
                                            }
                                            // The reason text is only logged; observers get
                                            // DISCONNECTED with 0 percent.
                                            override fun onFailed(reason: String) {
                                                FileWrite.getInstance()
                                                    .save("Cypress FirmwareUpdateError", FileWrite.Level.INFO)
                                                LogUtil.e("OTAonFailed---> $reason")
                                                onOTAUpgradeStatus(
                                                    MeshOTAState.OTA_UPGRADE_STATUS_DISCONNECTED.value,
                                                    0
                                                )
                                            }
                                        })

                                }, 7000)
                            } else {
                                onOTAUpgradeStatus(
                                    MeshOTAState.OTA_UPGRADE_STATUS_DISCONNECTED.value,
                                    0
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Both stacks are stopped whichever one was started, and removeCallbacksAndMessages(null)
     * discards a Cypress start still waiting in its delay.
     */
    override fun stopOtaUpgrade() {
        delayHandler?.removeCallbacksAndMessages(null)
        MeshOTAHelper.stopOta()
        CyMeshOtaManager.stopOta()
    }
    override fun observeOTAChanged(
        observer: LifecycleOwner,
        otaUpgradeStatusHandler: ((Int, Int) -> Unit)?,
        deviceVersionReceiver: ((BluetoothDevice?, String, ByteArray?) -> Unit)?,
        otaDeviceConnectionHandler: ((Int) -> Unit)?
    ) {
        // An owner already registered is ignored along with its new handlers, so the first
        // registration's handlers stay in effect.
        if (!mOTAObservers.contains(observer)) {
            mOTAObservers.add(observer)
            // Null handlers become no-op lambdas so each of the four lists gets exactly one entry
            // and indices stay aligned.
            mOtaUpgradeStatusHandlerList.add(otaUpgradeStatusHandler ?: { i, il ->   /*Nothing*/})
            mDeviceVersionReceiverList.add(deviceVersionReceiver ?: { di, meshName, version ->  /*Nothing*/})
            mOtaDevConnHandlerList.add(otaDeviceConnectionHandler ?: { i -> /*Nothing*/ })
        }
    }
    override fun removeObserver(targetObject: LifecycleOwner) {
        // Iterates backward so removeAt does not shift entries not yet visited, removing every
        // DESTROYED owner and the handlers at the same index.
        for (i in mOTAObservers.size - 1 downTo 0) {
            val observer = mOTAObservers[i]
            if (observer.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                LogUtil.e("remove Observer")
                mOTAObservers.removeAt(i)
                mOtaUpgradeStatusHandlerList.removeAt(i)
                mDeviceVersionReceiverList.removeAt(i)
                mOtaDevConnHandlerList.removeAt(i)
            }
        }
    }
    /**
     * After the base connect, a version request is issued and its single answer is fanned out to
     * every registered receiver.
     */
    override fun connectComponent(componentName: String) {
        super.connectComponent(componentName)
        MeshVersionRequestManager.getDeviceVersion(componentName) { success, version, meshID, meshName ->
            LogUtil.d("received TL device version $success   $meshID      $meshName")
            for (i in mOTAObservers.indices) {
                val receiverHandler = mDeviceVersionReceiverList[i]
                // Success reaches only owners not yet destroyed, while a failure below is sent to
                // every receiver regardless of lifecycle state.
                if (success) {
                    val observer = mOTAObservers[i]
                    if (observer.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                        receiverHandler.invoke(null, meshName, version)
                    }
                } else {
                    // On failure meshID selects which two-byte marker array from the companion is
                    // passed in place of a version.
                    val ota_verFailed =
                        when (meshID) {
                            "timeout" -> FAILED_TIME_OUT_BYTE_ARRAY
                            else -> FAILED_ORDINARY_BYTE_ARRAY
                        }
                    receiverHandler.invoke(null, meshName, ota_verFailed)
                }
            }
        }
    }
    /** Notify the status of OTA by the callback function.  */
    private fun onOTAUpgradeStatus(status: Int, percentComplete: Int) {
        // Handlers are looked up by the observer's index, which holds only while the lists stay
        // aligned.
        for (i in mOTAObservers.indices) {
            val observer = mOTAObservers[i]
            val statusHandler = mOtaUpgradeStatusHandlerList[i]
            if (observer.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                statusHandler.invoke(status, percentComplete)
            }
        }
    }
    /**
     * Holds the two failure marker arrays and a shared instance created on first access by lazy,
     * which by default synchronizes that first creation.
     */
    companion object {

        val FAILED_TIME_OUT_BYTE_ARRAY = byteArrayOf(0xFF.toByte(), 0xFF.toByte())

        val FAILED_ORDINARY_BYTE_ARRAY = byteArrayOf(0xFF.toByte(), 0xFE.toByte())

        // lazily created shared instance
        val shared: TeLinkEngineOTA by lazy {
            TeLinkEngineOTA()
        }

    }

}
