// Stand-in for the Telink BLE mesh SDK: a status message received from a node.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.foundation.Event;

public class StatusNotificationEvent extends Event<String> {
    public static final String EVENT_TYPE_NOTIFICATION_MESSAGE = "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE";

    private final int src;
    private final int opcode;
    private final StatusMessage statusMessage;

    public StatusNotificationEvent(Object sender, int src, int opcode, StatusMessage statusMessage) {
        super(sender, EVENT_TYPE_NOTIFICATION_MESSAGE);
        this.src = src;
        this.opcode = opcode;
        this.statusMessage = statusMessage;
    }

    /** unicast address of the node that answered */
    public int getSrc() {
        return src;
    }

    public int getOpcode() {
        return opcode;
    }

    public StatusMessage getStatusMessage() {
        return statusMessage;
    }
}
