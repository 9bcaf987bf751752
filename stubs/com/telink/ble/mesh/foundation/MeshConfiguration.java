// Stand-in for the Telink BLE mesh SDK: the network the mesh service works in.
package com.telink.ble.mesh.foundation;

public class MeshConfiguration {
    public byte[] networkKey;
    public byte[] appKey;
    public int ivIndex;
    public int sequenceNumber;
    /** unicast address of this phone (the provisioner) */
    public int localAddress;
}
