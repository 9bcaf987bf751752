// Stand-in for Google Play services GCM (com.google.android.gms.gcm.Task): what a task to schedule
// carries; GcmNetworkManager hands it on to WorkManager.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_ANY = 2;

    final String tag;
    final String serviceName;
    final int requiredNetwork;
    final boolean requiresCharging;
    final boolean updateCurrent;

    Task(String tag, String serviceName, int requiredNetwork, boolean requiresCharging, boolean updateCurrent) {
        this.tag = tag;
        this.serviceName = serviceName;
        this.requiredNetwork = requiredNetwork;
        this.requiresCharging = requiresCharging;
        this.updateCurrent = updateCurrent;
    }
}
