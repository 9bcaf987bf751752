// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served): instead of Google Play services it
// hands each job on to WorkManager as unique work named by the job's tag; JobServiceWorker then runs the
// job's JobService once the trigger's window opens.
package com.firebase.jobdispatcher;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public final class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(Job job) {
        WorkManager.getInstance(context).enqueueUniqueWork(job.tag,
                job.replaceCurrent ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
                request(job.service.getName(), job.tag, job.recurring, job.trigger.windowStart));
    }

    void cancel(String tag) {
        WorkManager.getInstance(context).cancelUniqueWork(tag);
    }

    static OneTimeWorkRequest request(String service, String tag, boolean recurring, int windowStart) {
        Data input = new Data.Builder()
                .putString(JobServiceWorker.KEY_SERVICE, service)
                .putString(JobServiceWorker.KEY_TAG, tag)
                .putBoolean(JobServiceWorker.KEY_RECURRING, recurring)
                .putInt(JobServiceWorker.KEY_WINDOW_START, windowStart)
                .build();
        return new OneTimeWorkRequest.Builder(JobServiceWorker.class)
                .setInitialDelay(windowStart, TimeUnit.SECONDS)
                .setInputData(input)
                .build();
    }
}
