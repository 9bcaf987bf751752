// Stand-in for the Telink BLE mesh SDK: a read of a GATT characteristic of the device the phone is
// linked to, answered through its Callback.
package com.telink.ble.mesh.core.ble;

import java.util.UUID;

public class GattRequest {
    /** firmware version characteristic of the device information service */
    public static final UUID CHARACTERISTIC_FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public final UUID characteristicUUID;
    public final Callback callback;

    public GattRequest(UUID characteristicUUID, Callback callback) {
        this.characteristicUUID = characteristicUUID;
        this.callback = callback;
    }

    public interface Callback {
        void success(GattRequest request, Object value);

        void error(GattRequest request, String errorMsg);
    }
}
