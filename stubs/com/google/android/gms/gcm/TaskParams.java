// Stand-in for Google Play services GCM (com.google.android.gms.gcm.TaskParams): what a run of a
// scheduled task is given.
package com.google.android.gms.gcm;

public class TaskParams {
    TaskParams() {
    }
}
