// Stand-in for the Telink BLE mesh SDK (com.telink.ble.mesh.*), not served by any registry:
// an event sent by the mesh service, identified by its type.
package com.telink.ble.mesh.foundation;

public class Event<T> {

    protected Object sender;
    protected T type;

    public Event() {
    }

    public Event(Object sender, T type) {
        this.sender = sender;
        this.type = type;
    }

    public Object getSender() {
        return sender;
    }

    public T getType() {
        return type;
    }
}
