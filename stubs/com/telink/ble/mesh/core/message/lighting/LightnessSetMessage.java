// Stand-in for the Telink BLE mesh SDK: Light Lightness Set (acknowledged) / Set Unacknowledged.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class LightnessSetMessage extends MeshMessage {
    public static final int OPCODE = 0x824C;
    public static final int OPCODE_UNACK = 0x824D;

    /** 0..65535 */
    public final int lightness;
    public final int transitionTime;
    public final int delay;

    /**
     * No transaction identifier is kept, though a Light Lightness Set carries one on air.
     */
    public LightnessSetMessage(int destinationAddress, int lightness, boolean ack, int rspMax, int transitionTime, int delay) {
        super(destinationAddress, ack ? OPCODE : OPCODE_UNACK);
        this.lightness = lightness;
        this.transitionTime = transitionTime;
        this.delay = delay;
        if (ack) {
            responseOpcode = LightnessStatusMessage.OPCODE;
            responseMax = rspMax;
        }
    }
}
