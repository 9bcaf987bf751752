// Stand-in for the Telink BLE mesh SDK: Config Key Refresh Phase Status (phase 0: normal operation).
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class KeyRefreshPhaseStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x8017;

    public final int status;
    public final int netKeyIndex;
    public final int phase;

    public KeyRefreshPhaseStatusMessage(int status, int netKeyIndex, int phase) {
        this.status = status;
        this.netKeyIndex = netKeyIndex;
        this.phase = phase;
    }
}
