// Stand-in for the Telink BLE mesh SDK: Generic OnOff Status.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.StatusMessage;

public class OnOffStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x8204;

    public final int presentOnOff;
    public final int targetOnOff;
    public final int remainingTime;

    public OnOffStatusMessage(int presentOnOff, int targetOnOff, int remainingTime) {
        this.presentOnOff = presentOnOff;
        this.targetOnOff = targetOnOff;
        this.remainingTime = remainingTime;
    }
}
