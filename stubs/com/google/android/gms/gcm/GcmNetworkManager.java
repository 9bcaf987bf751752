// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GcmNetworkManager): schedules by
// handing each task on to WorkManager as unique periodic work (name = tag + service), which runs
// the service's onRunTask through GcmTaskWorker.
package com.google.android.gms.gcm;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private final Context mContext;

    private GcmNetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        // Each call builds a new manager around the application context, unlike Google Play
        // services, which hands back one shared instance. Only that context is kept, so separate
        // instances act the same.
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        // Only periodic tasks are handled: a OneoffTask, which Google Play services would
        // schedule, fails here with a ClassCastException.
        PeriodicTask periodic = (PeriodicTask) task;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(task.requiredNetwork == Task.NETWORK_STATE_ANY
                        ? NetworkType.NOT_REQUIRED : NetworkType.CONNECTED)
                .setRequiresCharging(task.requiresCharging)
                .build();
        Data input = new Data.Builder()
                .putString(GcmTaskWorker.KEY_SERVICE, task.serviceName)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(GcmTaskWorker.class,
                periodic.period, TimeUnit.SECONDS, periodic.flex, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(input)
                .addTag(task.tag)
                .build();
        WorkManager.getInstance(mContext).enqueueUniquePeriodicWork(uniqueName(task.tag, task.serviceName),
                task.updateCurrent ? ExistingPeriodicWorkPolicy.UPDATE : ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        WorkManager.getInstance(mContext).cancelUniqueWork(uniqueName(tag, service.getName()));
    }

    private static String uniqueName(String tag, String serviceName) {
        return "gcm:" + serviceName + ":" + tag;
    }
}
