// Stand-in for the Cypress BLE mesh SDK (com.cypress.le.mesh.meshframework.IMeshControllerCallback),
// as this project's fork of the SDK has it: the callbacks MeshController delivers on the main thread.
package com.cypress.le.mesh.meshframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public interface IMeshControllerCallback {
    void onDeviceFound(UUID uuid, String name);

    void onProvisionComplete(UUID uuid, byte status);

    void onOnOffStateChanged(String name, byte onOff);

    void onLevelStateChanged(String name, short level);

    void onSensorStatusCb(String name, int propertyId, byte[] data);

    void onHslStateChanged(String name, short lightness, short hue, short saturation);

    void onMeshServiceStatusChanged(int status);

    void onCtlStateChanged(String name, short presentLightness, short presentTemperature,
                           short targetLightness, short targetTemperature, int remainingTime);

    void onLightnessStateChanged(String name, short target, short present, int remainingTime);

    void onNodeConnectionStateChanged(byte status, String name);

    void onOTAUpgradeStatus(byte status, int percentComplete);

    void onNetworkConnectionStatusChanged(byte transport, byte status);

    void onReceivedProxyPktFromCore(byte[] data, int length);

    void onNetworkOpenedCallback(byte status);

    void onDatabaseChanged(String meshName);

    void onComponentInfoStatus(byte status, String name, String info);

    void onOTADeviceNotConnected(byte status);

    void onDfuStatus(byte status, int currentBlock, int totalBlocks);

    void onGetLightVersionNumber(BluetoothDevice device, BluetoothGattCharacteristic name,
                                 BluetoothGattCharacteristic version);
}
