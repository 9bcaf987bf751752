// Stand-in for the Telink BLE mesh SDK: an acknowledged message is finished, with all the
// answers it waited for or after its timeout.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class ReliableMessageProcessEvent extends Event<String> {
    public static final String EVENT_TYPE_MSG_PROCESS_COMPLETE = "com.telink.ble.mesh.EVENT_TYPE_MSG_PROCESS_COMPLETE";

    private final int opcode;
    private final int destination;
    private final int rspMax;
    private final int rspCount;

    public ReliableMessageProcessEvent(Object sender, int opcode, int destination, int rspMax, int rspCount) {
        super(sender, EVENT_TYPE_MSG_PROCESS_COMPLETE);
        this.opcode = opcode;
        this.destination = destination;
        this.rspMax = rspMax;
        this.rspCount = rspCount;
    }

    public int getOpcode() {
        return opcode;
    }

    public int getDestination() {
        return destination;
    }

    public boolean isSuccess() {
        return rspCount >= rspMax;
    }

    public int getRspCount() {
        return rspCount;
    }
}
