// Stand-in for the Telink BLE mesh SDK: Config Model Subscription Status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelSubscriptionStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x801F;

    /** 0: success */
    public final int status;
    public final int elementAddress;
    public final int address;
    public final int modelId;

    public ModelSubscriptionStatusMessage(int status, int elementAddress, int address, int modelId) {
        this.status = status;
        this.elementAddress = elementAddress;
        this.address = address;
        this.modelId = modelId;
    }
}
