// Stand-in for the Telink BLE mesh SDK: Generic OnOff Set (acknowledged) / Set Unacknowledged.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffSetMessage extends MeshMessage {
    public static final int OPCODE = 0x8202;
    public static final int OPCODE_UNACK = 0x8203;

    public final int onOff;
    public final int transitionTime;
    public final int delay;

    /**
     * No transaction identifier is kept, though a Generic OnOff Set carries one on air.
     */
    public OnOffSetMessage(int destinationAddress, int onOff, boolean ack, int rspMax, int transitionTime, int delay) {
        super(destinationAddress, ack ? OPCODE : OPCODE_UNACK);
        this.onOff = onOff;
        this.transitionTime = transitionTime;
        this.delay = delay;
        if (ack) {
            responseOpcode = OnOffStatusMessage.OPCODE;
            responseMax = rspMax;
        }
    }
}
