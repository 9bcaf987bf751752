/*
 * Runs as the periodic job that the messaging service schedules while the app is not running. Each
 * run looks up the mesh navigator, logs if one exists, and finishes without asking to be
 * rescheduled.
 */
package com.renbevia.smartplus.cloud

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.renbevia.smartplus.SmartPlusApplication

import timber.log.Timber

class MeshServiceScheduler : JobService() {

    companion object {
        /**
         * Bounds, in seconds, of the execution window used when the messaging service builds this
         * job.
         */
        const val SCHEDULE_WINDOW_START = 60
        const val SCHEDULE_WINDOW_END = 65
    }

    override fun onStopJob(job: JobParameters): Boolean {
        jobFinished(job, false)
        return false
    }

    override fun onStartJob(job: JobParameters): Boolean {
        val navigator = (application as? SmartPlusApplication)?.meshNavigator
        navigator?.also {
            Timber.d("Mesh Service stopped")
        }
        jobFinished(job, false)
        return false
    }
}
