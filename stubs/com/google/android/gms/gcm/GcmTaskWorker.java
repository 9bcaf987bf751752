// Part of the Google Play services GCM stand-in: the WorkManager worker that runs a scheduled
// GcmTaskService's onRunTask (the service is created in this process, as GCM's binding would).
package com.google.android.gms.gcm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class GcmTaskWorker extends Worker {
    static final String KEY_SERVICE = "gcm.service";

    public GcmTaskWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        GcmTaskService service;
        try {
            service = (GcmTaskService) Class.forName(getInputData().getString(KEY_SERVICE)).newInstance();
        } catch (ReflectiveOperationException e) {
            return Result.failure();
        }
        service.attachForTask(getApplicationContext());
        service.onCreate();
        int result;
        try {
            result = service.onRunTask(new TaskParams());
        } finally {
            service.onDestroy();
        }
        return result == GcmNetworkManager.RESULT_SUCCESS ? Result.success() : Result.retry();
    }
}
