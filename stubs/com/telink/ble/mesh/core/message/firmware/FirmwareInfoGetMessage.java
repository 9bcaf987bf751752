// Stand-in for the Telink BLE mesh SDK: Firmware Update Information Get.
package com.telink.ble.mesh.core.message.firmware;

import com.telink.ble.mesh.core.message.MeshMessage;

public class FirmwareInfoGetMessage extends MeshMessage {
    public static final int OPCODE = 0xB601;

    public FirmwareInfoGetMessage(int nodeAddress) {
        super(nodeAddress, OPCODE);
        responseOpcode = FirmwareInfoStatusMessage.OPCODE;
        responseMax = 1;
    }
}
