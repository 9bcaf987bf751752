// Stand-in for the Telink BLE mesh SDK: Config Key Refresh Phase Get.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class KeyRefreshPhaseGetMessage extends MeshMessage {
    public static final int OPCODE = 0x8015;

    public final int netKeyIndex;

    public KeyRefreshPhaseGetMessage(int nodeAddress, int netKeyIndex) {
        super(nodeAddress, OPCODE);
        this.netKeyIndex = netKeyIndex;
        responseOpcode = KeyRefreshPhaseStatusMessage.OPCODE;
        responseMax = 1;
    }
}
