// Part of the Firebase JobDispatcher stand-in: the WorkManager worker that runs a scheduled job in its
// JobService (created in this process on the main thread, as Google Play services' binding would) and, for a
// recurring job, schedules the next run.
package com.firebase.jobdispatcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;

public class JobServiceWorker extends Worker {
    static final String KEY_SERVICE = "jobdispatcher.service";
    static final String KEY_TAG = "jobdispatcher.tag";
    static final String KEY_RECURRING = "jobdispatcher.recurring";
    static final String KEY_WINDOW_START = "jobdispatcher.windowStart";

    private final CountDownLatch finished = new CountDownLatch(1);
    private final JobParameters job;
    private volatile JobService.LocalBinder binder;
    private volatile boolean needsReschedule;

    public JobServiceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        job = new JobParameters(getInputData().getString(KEY_TAG));
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String service = getInputData().getString(KEY_SERVICE);
        JobService jobService;
        try {
            jobService = (JobService) Class.forName(service).newInstance();
        } catch (ReflectiveOperationException e) {
            return Result.failure();
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            jobService.attachForJob((Application) context);
            jobService.onCreate();
            binder = (JobService.LocalBinder) jobService.onBind(new Intent(JobService.ACTION_EXECUTE).setClassName(context, service));
            binder.start(job, reschedule -> {
                needsReschedule = reschedule;
                finished.countDown();
            });
        });
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            main.post(jobService::onDestroy);
        }
        // A stopped run ends in failure whatever onStopJob returns, unlike Firebase JobDispatcher,
        // where onStopJob returning true asks for the job to be retried.
        if (isStopped()) {
            return Result.failure();
        }
        if (getInputData().getBoolean(KEY_RECURRING, false)) {
            WorkManager.getInstance(context).enqueueUniqueWork(job.tag, ExistingWorkPolicy.APPEND_OR_REPLACE,
                    GooglePlayDriver.request(service, job.tag, true, getInputData().getInt(KEY_WINDOW_START, 0)));
            return Result.success();
        }
        return needsReschedule ? Result.retry() : Result.success();
    }

    @Override
    public void onStopped() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JobService.LocalBinder running = binder;
            if (running != null) {
                running.stop(job);
            }
            finished.countDown();
        });
    }
}
