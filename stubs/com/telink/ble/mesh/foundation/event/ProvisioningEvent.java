// Stand-in for the Telink BLE mesh SDK: outcome of provisioning one device into the network.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class ProvisioningEvent extends Event<String> {
    public static final String EVENT_TYPE_PROVISION_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS";
    public static final String EVENT_TYPE_PROVISION_FAIL = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL";

    private final byte[] deviceUUID;
    private final int unicastAddress;
    private final byte[] deviceKey;
    private final String desc;

    public ProvisioningEvent(Object sender, String type, byte[] deviceUUID, int unicastAddress, byte[] deviceKey, String desc) {
        super(sender, type);
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
        this.deviceKey = deviceKey;
        this.desc = desc;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public String getDesc() {
        return desc;
    }
}
