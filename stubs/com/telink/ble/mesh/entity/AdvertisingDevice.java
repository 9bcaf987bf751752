// Stand-in for the Telink BLE mesh SDK: one advertisement seen while scanning.
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class AdvertisingDevice {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public AdvertisingDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
