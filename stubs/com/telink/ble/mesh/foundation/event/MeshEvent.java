// Stand-in for the Telink BLE mesh SDK: the proxy link to the mesh came up or went down, or a direct
// GATT link to one device (for reading it or updating its firmware) came up or failed.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class MeshEvent extends Event<String> {
    public static final String EVENT_TYPE_LOGIN = "com.telink.ble.mesh.EVENT_TYPE_LOGIN";
    public static final String EVENT_TYPE_DISCONNECTED = "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED";
    public static final String EVENT_TYPE_GATT_CONNECTED = "com.telink.ble.mesh.EVENT_TYPE_GATT_CONNECTED";
    public static final String EVENT_TYPE_GATT_CONNECT_FAIL = "com.telink.ble.mesh.EVENT_TYPE_GATT_CONNECT_FAIL";

    private final int proxyAddress;

    public MeshEvent(Object sender, String type, int proxyAddress) {
        super(sender, type);
        this.proxyAddress = proxyAddress;
    }

    public int getProxyAddress() {
        return proxyAddress;
    }
}
