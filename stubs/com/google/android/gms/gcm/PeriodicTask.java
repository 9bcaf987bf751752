// Stand-in for Google Play services GCM (com.google.android.gms.gcm.PeriodicTask): a task run every
// period seconds (within flex seconds before its end), built as the callers build it.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    final long period;
    final long flex;

    private PeriodicTask(Builder b) {
        super(b.tag, b.service.getName(), b.requiredNetwork, b.requiresCharging, b.updateCurrent);
        period = b.period;
        flex = b.flex < 0 ? b.period : b.flex;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long period;
        private long flex = -1;
        private int requiredNetwork = -1;
        private boolean requiresCharging;
        private boolean updateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long periodInSeconds) {
            this.period = periodInSeconds;
            return this;
        }

        public Builder setFlex(long flexInSeconds) {
            this.flex = flexInSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            this.requiredNetwork = requiredNetworkState;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /** Tasks outlive a reboot in WorkManager's own database anyway. */
        public Builder setPersisted(boolean isPersisted) {
            // The flag is ignored. Google Play services drops a task built with
            // setPersisted(false) when the device reboots, but here it stays scheduled.
            return this;
        }

        public PeriodicTask build() {
            if (service == null || tag == null || period <= 0) {
                throw new IllegalArgumentException("PeriodicTask needs a service, a tag and a period");
            }
            return new PeriodicTask(this);
        }
    }
}
