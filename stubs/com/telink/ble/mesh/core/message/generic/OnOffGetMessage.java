// Stand-in for the Telink BLE mesh SDK: Generic OnOff Get.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffGetMessage extends MeshMessage {
    public static final int OPCODE = 0x8201;

    public OnOffGetMessage(int destinationAddress, int rspMax) {
        super(destinationAddress, OPCODE);
        responseOpcode = OnOffStatusMessage.OPCODE;
        responseMax = rspMax;
    }
}
