// Stand-in for the Telink BLE mesh SDK: the application side that receives every event of the mesh service.
package com.telink.ble.mesh.foundation;

public interface EventHandler {
    void onEventHandle(Event<String> event);
}
