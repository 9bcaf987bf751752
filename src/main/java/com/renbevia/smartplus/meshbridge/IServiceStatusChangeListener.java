/*
 * Listener that is notified with an integer code when a service status changes.
 */
package com.renbevia.smartplus.meshbridge;

public interface IServiceStatusChangeListener {

    void onServiceStatusChange(int status);
}
