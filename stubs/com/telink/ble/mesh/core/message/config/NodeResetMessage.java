// Stand-in for the Telink BLE mesh SDK: Config Node Reset, which makes a node leave the network.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class NodeResetMessage extends MeshMessage {
    public static final int OPCODE = 0x8049;

    public NodeResetMessage(int nodeAddress) {
        super(nodeAddress, OPCODE);
        responseOpcode = NodeResetStatusMessage.OPCODE;
        responseMax = 1;
    }
}
