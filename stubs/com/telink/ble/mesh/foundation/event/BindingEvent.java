// Stand-in for the Telink BLE mesh SDK: outcome of binding the application key to a new node,
// with the SIG models the node reported in its composition data.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

import java.util.List;

public class BindingEvent extends Event<String> {
    public static final String EVENT_TYPE_BIND_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS";
    public static final String EVENT_TYPE_BIND_FAIL = "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL";

    private final int meshAddress;
    private final List<Integer> models;
    private final String bleName;

    public BindingEvent(Object sender, String type, int meshAddress, List<Integer> models, String bleName) {
        super(sender, type);
        this.meshAddress = meshAddress;
        this.models = models;
        this.bleName = bleName;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public List<Integer> getModels() {
        return models;
    }

    public String getBleName() {
        return bleName;
    }
}
