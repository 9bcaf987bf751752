// Stand-in for the Telink BLE mesh SDK: the content of a status message a node sends back.
package com.telink.ble.mesh.core.message;

public abstract class StatusMessage {
}
