// Stand-in for the Telink BLE mesh SDK: receiver of events of the types it registered for.
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {
    void performed(Event<T> event);
}
