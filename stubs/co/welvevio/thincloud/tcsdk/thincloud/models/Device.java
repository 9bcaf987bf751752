// Stand-in for the ThinCloud SDK (not served): a cloud device (a light or a room) with its custom state.
package co.welvevio.thincloud.tcsdk.thincloud.models;

import com.google.gson.JsonObject;

public class Device {
    private String deviceId;
    private String devicetypeId;
    private String physicalId;
    private JsonObject custom;
    private String createdAt;

    public String deviceId() { return deviceId; }

    public String devicetypeId() { return devicetypeId; }

    public Device devicetypeId(String devicetypeId) { this.devicetypeId = devicetypeId; return this; }

    public String physicalId() { return physicalId; }

    public Device physicalId(String physicalId) { this.physicalId = physicalId; return this; }

    public JsonObject custom() { return custom; }

    public Device custom(JsonObject custom) { this.custom = custom; return this; }

    public String createdAt() { return createdAt; }
}
