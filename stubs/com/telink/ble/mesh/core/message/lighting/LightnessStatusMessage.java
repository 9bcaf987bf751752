// Stand-in for the Telink BLE mesh SDK: Light Lightness Status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class LightnessStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x824E;

    public final int presentLightness;
    public final int targetLightness;
    public final int remainingTime;

    public LightnessStatusMessage(int presentLightness, int targetLightness, int remainingTime) {
        this.presentLightness = presentLightness;
        this.targetLightness = targetLightness;
        this.remainingTime = remainingTime;
    }
}
