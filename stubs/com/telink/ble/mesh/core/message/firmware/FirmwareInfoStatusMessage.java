// Stand-in for the Telink BLE mesh SDK: Firmware Update Information Status: the firmware version of
// the node and the product name it advertises with.
package com.telink.ble.mesh.core.message.firmware;

import com.telink.ble.mesh.core.message.StatusMessage;

public class FirmwareInfoStatusMessage extends StatusMessage {
    public static final int OPCODE = 0xB602;

    public final byte[] firmwareVersion;
    public final String productName;

    public FirmwareInfoStatusMessage(byte[] firmwareVersion, String productName) {
        this.firmwareVersion = firmwareVersion;
        this.productName = productName;
    }
}
