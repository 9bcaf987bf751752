// Stand-in for the Telink BLE mesh SDK: Light HSL Set (acknowledged) / Set Unacknowledged.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class HslSetMessage extends MeshMessage {
    public static final int OPCODE = 0x8276;
    public static final int OPCODE_UNACK = 0x8277;

    /** each 0..65535 */
    public final int lightness;
    public final int hue;
    public final int saturation;
    public final int transitionTime;
    public final int delay;

    /**
     * No transaction identifier is kept, though a Light HSL Set carries one on air.
     */
    public HslSetMessage(int destinationAddress, int lightness, int hue, int saturation, boolean ack, int rspMax, int transitionTime, int delay) {
        super(destinationAddress, ack ? OPCODE : OPCODE_UNACK);
        this.lightness = lightness;
        this.hue = hue;
        this.saturation = saturation;
        this.transitionTime = transitionTime;
        this.delay = delay;
        if (ack) {
            responseOpcode = HslStatusMessage.OPCODE;
            responseMax = rspMax;
        }
    }
}
