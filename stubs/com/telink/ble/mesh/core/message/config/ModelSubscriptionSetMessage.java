// Stand-in for the Telink BLE mesh SDK: Config Model Subscription Add / Delete, which makes a node
// listen, or stop listening, to a group address.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class ModelSubscriptionSetMessage extends MeshMessage {
    public static final int OPCODE_ADD = 0x801B;
    public static final int OPCODE_DELETE = 0x801C;

    public static final int MODE_ADD = 0;
    public static final int MODE_DELETE = 1;

    public final int elementAddress;
    public final int groupAddress;
    public final int modelId;

    public ModelSubscriptionSetMessage(int nodeAddress, int mode, int elementAddress, int groupAddress, int modelId) {
        super(nodeAddress, mode == MODE_ADD ? OPCODE_ADD : OPCODE_DELETE);
        this.elementAddress = elementAddress;
        this.groupAddress = groupAddress;
        this.modelId = modelId;
        responseOpcode = ModelSubscriptionStatusMessage.OPCODE;
        responseMax = 1;
    }
}
