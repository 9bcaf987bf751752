// Stand-in for the Telink BLE mesh SDK: progress and end of a firmware transfer over a GATT link.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class GattOtaEvent extends Event<String> {
    public static final String EVENT_TYPE_OTA_PROGRESS = "com.telink.ble.mesh.EVENT_TYPE_OTA_PROGRESS";
    public static final String EVENT_TYPE_OTA_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_OTA_SUCCESS";
    public static final String EVENT_TYPE_OTA_FAIL = "com.telink.ble.mesh.EVENT_TYPE_OTA_FAIL";

    private final int progress;
    private final String desc;

    public GattOtaEvent(Object sender, String type, int progress, String desc) {
        super(sender, type);
        this.progress = progress;
        this.desc = desc;
    }

    public int getProgress() {
        return progress;
    }

    public String getDesc() {
        return desc;
    }
}
