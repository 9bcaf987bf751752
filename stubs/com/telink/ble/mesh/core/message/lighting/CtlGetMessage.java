// Stand-in for the Telink BLE mesh SDK: Light CTL Get.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class CtlGetMessage extends MeshMessage {
    public static final int OPCODE = 0x825D;

    public CtlGetMessage(int destinationAddress, int rspMax) {
        super(destinationAddress, OPCODE);
        responseOpcode = CtlStatusMessage.OPCODE;
        responseMax = rspMax;
    }
}
