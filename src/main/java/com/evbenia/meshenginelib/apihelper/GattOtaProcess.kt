/*
 * Drives a single firmware transfer. It registers one listener for link and OTA events, then asks
 * the mesh service to connect to the device. Once the link is up, beforeTransfer decides whether
 * startGattOta writes the firmware. Progress events update the stored percentage and reach
 * onProgress. A connect failure, an OTA success or an OTA failure ends the run through onEnd and
 * removes the listener, and stop() can cancel it at any point.
 */
package com.evbenia.meshenginelib.apihelper

import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.listenUntil
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.GattOtaEvent
import com.telink.ble.mesh.foundation.event.MeshEvent

// one firmware transfer over a direct GATT link to the device with this device UUID
internal class GattOtaProcess(
        private val deviceUUID: ByteArray,
        private val firmware: ByteArray,
        private val onProgress: (Int) -> Unit,
        private val onEnd: (success: Boolean, progress: Int) -> Unit) {

    private var listener: EventListener<String>? = null
    /**
     * The last percentage seen, handed to onEnd so that a failure reports how far the transfer
     * got; it stays 0 if the link never came up.
     */
    private var progress = 0

    // beforeTransfer runs once the device is linked: it calls proceed() to write the firmware, or stops
    fun start(beforeTransfer: (proceed: () -> Unit) -> Unit = { it() }) {
        // The listener is in place before connectDevice is called, so events raised by that call
        // find a receiver.
        listener = MeshCore.getInstance().listenUntil(MeshEvent.EVENT_TYPE_GATT_CONNECTED, MeshEvent.EVENT_TYPE_GATT_CONNECT_FAIL,
                GattOtaEvent.EVENT_TYPE_OTA_PROGRESS, GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, GattOtaEvent.EVENT_TYPE_OTA_FAIL) { event ->
            when (event.type) {
                MeshEvent.EVENT_TYPE_GATT_CONNECTED -> {
                    beforeTransfer { MeshService.getInstance().startGattOta(firmware) }
                    false
                }
                GattOtaEvent.EVENT_TYPE_OTA_PROGRESS -> {
                    progress = (event as GattOtaEvent).progress
                    onProgress(progress)
                    false
                }
                else -> {
                    // Only OTA_SUCCESS counts as success; a GATT connect failure and an OTA
                    // failure both report false.
                    onEnd(event.type == GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, progress)
                    true
                }
            }
        }
        MeshService.getInstance().connectDevice(deviceUUID)
    }

    /**
     * Cancels the transfer and detaches the listener without calling onEnd, so callers must clear
     * their own state.
     */
    fun stop() {
        MeshService.getInstance().stopGattOta()
        listener?.let { MeshCore.getInstance().removeEventListener(it) }
        listener = null
    }
}
