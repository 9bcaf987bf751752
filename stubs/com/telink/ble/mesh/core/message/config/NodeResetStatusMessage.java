// Stand-in for the Telink BLE mesh SDK: Config Node Reset Status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class NodeResetStatusMessage extends StatusMessage {
    public static final int OPCODE = 0x804A;
}
