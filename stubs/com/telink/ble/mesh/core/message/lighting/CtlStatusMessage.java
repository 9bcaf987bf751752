// Stand-in for the Telink BLE mesh SDK: Light CTL Status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class CtlStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x8260;

    public final int presentLightness;
    public final int presentTemperature;
    public final int targetLightness;
    public final int targetTemperature;
    public final int remainingTime;

    public CtlStatusMessage(int presentLightness, int presentTemperature, int targetLightness, int targetTemperature, int remainingTime) {
        this.presentLightness = presentLightness;
        this.presentTemperature = presentTemperature;
        this.targetLightness = targetLightness;
        this.targetTemperature = targetTemperature;
        this.remainingTime = remainingTime;
    }
}
