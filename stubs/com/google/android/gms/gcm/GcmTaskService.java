// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GcmTaskService): the service whose
// onRunTask runs each time a scheduled task is due; GcmTaskWorker (WorkManager) runs it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void attachForTask(Context context) {
        attachBaseContext(context);
    }
}
