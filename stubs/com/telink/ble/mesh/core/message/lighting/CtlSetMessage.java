// Stand-in for the Telink BLE mesh SDK: Light CTL Set (acknowledged) / Set Unacknowledged.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class CtlSetMessage extends MeshMessage {
    public static final int OPCODE = 0x825E;
    public static final int OPCODE_UNACK = 0x825F;

    /** 0..65535 */
    public final int lightness;
    /** Kelvin */
    public final int temperature;
    public final int deltaUV;
    public final int transitionTime;
    public final int delay;

    /**
     * No transaction identifier is kept, though a Light CTL Set carries one on air.
     */
    public CtlSetMessage(int destinationAddress, int lightness, int temperature, int deltaUV, boolean ack, int rspMax, int transitionTime, int delay) {
        super(destinationAddress, ack ? OPCODE : OPCODE_UNACK);
        this.lightness = lightness;
        this.temperature = temperature;
        this.deltaUV = deltaUV;
        this.transitionTime = transitionTime;
        this.delay = delay;
        if (ack) {
            responseOpcode = CtlStatusMessage.OPCODE;
            responseMax = rspMax;
        }
    }
}
