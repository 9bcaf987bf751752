// Stand-in for Firebase JobDispatcher's Trigger (not served): when a job may run, in seconds from its
// scheduling (WorkManager starts it once the window opens).
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad execution window");
        }
        return new Trigger(windowStart);
    }
}
