// Stand-in for the Telink BLE mesh SDK: Light HSL Get.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class HslGetMessage extends MeshMessage {
    public static final int OPCODE = 0x826D;

    public HslGetMessage(int destinationAddress, int rspMax) {
        super(destinationAddress, OPCODE);
        responseOpcode = HslStatusMessage.OPCODE;
        responseMax = rspMax;
    }
}
