// Stand-in for Firebase JobDispatcher's JobParameters (not served): one run of a scheduled job, handed to
// JobService.onStartJob and back to jobFinished.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }
}
