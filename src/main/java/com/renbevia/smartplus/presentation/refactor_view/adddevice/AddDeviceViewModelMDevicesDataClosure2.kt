/*
 * Supplies an empty MutableLiveData holding a flag, a triple of two strings and an optional
 * Bluetooth device, and a string.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import android.bluetooth.BluetoothDevice

import androidx.lifecycle.MutableLiveData

internal object AddDeviceViewModelMDevicesDataClosure2 : () -> MutableLiveData<Triple<Boolean, Triple<String, String, BluetoothDevice?>, String>> {
    override fun invoke(): MutableLiveData<Triple<Boolean, Triple<String, String, BluetoothDevice?>, String>> {
        // Each call builds a separate instance that starts with no value.
        return MutableLiveData<Triple<Boolean, Triple<String, String, BluetoothDevice?>, String>>()
    }
}
