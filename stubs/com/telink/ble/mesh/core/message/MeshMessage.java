// Stand-in for the Telink BLE mesh SDK: a message sent into the mesh to a node or a group address.
// An acknowledged message names the status opcode it waits for and how many answers it expects.
package com.telink.ble.mesh.core.message;

public class MeshMessage {
    public static final int OPCODE_INVALID = -1;

    protected int destinationAddress;
    protected int opcode;
    protected int responseOpcode = OPCODE_INVALID;
    protected int responseMax = 0;

    public MeshMessage(int destinationAddress, int opcode) {
        this.destinationAddress = destinationAddress;
        this.opcode = opcode;
    }

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getOpcode() {
        return opcode;
    }

    public int getResponseOpcode() {
        return responseOpcode;
    }

    public int getResponseMax() {
        return responseMax;
    }

    public void setResponseMax(int responseMax) {
        this.responseMax = responseMax;
    }

    public boolean isReliable() {
        return responseOpcode != OPCODE_INVALID;
    }
}
