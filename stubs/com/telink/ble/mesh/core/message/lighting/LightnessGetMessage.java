// Stand-in for the Telink BLE mesh SDK: Light Lightness Get.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class LightnessGetMessage extends MeshMessage {
    public static final int OPCODE = 0x824B;

    public LightnessGetMessage(int destinationAddress, int rspMax) {
        super(destinationAddress, OPCODE);
        responseOpcode = LightnessStatusMessage.OPCODE;
        responseMax = rspMax;
    }
}
