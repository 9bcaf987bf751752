// Stand-in for Firebase JobDispatcher's JobService (not served): the service a job runs in. JobServiceWorker
// creates it in this process, binds it (onBind, action ACTION_EXECUTE), starts the job on the main thread and
// waits for jobFinished.
package com.firebase.jobdispatcher;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    interface JobCallback {
        void jobFinished(boolean needsReschedule);
    }

    private final Map<JobParameters, JobCallback> runningJobs = Collections.synchronizedMap(new HashMap<>());

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        JobCallback callback = runningJobs.remove(job);
        if (callback != null) {
            callback.jobFinished(needsReschedule);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    final void attachForJob(Application application) {
        attach(application, null, getClass().getName(), null, application, null);
    }

    final class LocalBinder extends Binder {
        void start(JobParameters job, JobCallback callback) {
            runningJobs.put(job, callback);
            if (!onStartJob(job)) {
                jobFinished(job, false);
            }
        }

        void stop(JobParameters job) {
            if (runningJobs.remove(job) != null) {
                onStopJob(job);
            }
        }
    }
}
