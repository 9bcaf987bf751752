// Stand-in for the Telink BLE mesh SDK: Light HSL Status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class HslStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x8278;

    public final int lightness;
    public final int hue;
    public final int saturation;
    public final int remainingTime;

    public HslStatusMessage(int lightness, int hue, int saturation, int remainingTime) {
        this.lightness = lightness;
        this.hue = hue;
        this.saturation = saturation;
        this.remainingTime = remainingTime;
    }
}
