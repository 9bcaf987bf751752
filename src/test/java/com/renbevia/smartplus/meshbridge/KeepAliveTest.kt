/*
 * Checks the background keep-alive scheduling for a signed-in user who owns a Kitchen room with
 * one light, set up before each test and released after it. homeAdds notes the work already under
 * a tag, runs a HomeActivity through its life, and returns the final state of the one new request,
 * so work left by other tests is ignored. The first test covers the WorkManager worker, its effect
 * on a dropped connection, and the pre-Android-12 tag by lowering SDK_INT. The second drives
 * WelvevioFirebaseService with faked process importance and then runs the resulting unique job.
 */
package com.renbevia.smartplus.meshbridge

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.google.firebase.messaging.RemoteMessage
import com.renbevia.smartplus.SignedInUser
import com.renbevia.smartplus.SignedInUser.idle
import com.renbevia.smartplus.SignedInUser.until
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.cloud.MeshServiceScheduler
import com.renbevia.smartplus.cloud.WelvevioFirebaseService
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import standin.cloud.ThinCloudServer

/**
 * While Home lives a periodic task keeps the mesh connected (WorkManager from Android 12, the GCM task
 * before); an FCM message that arrives while the app is closed schedules the keep-alive job.
 */
@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartPlusApplication>()
    private val engine get() = MeshEngineManager.shared.mEngine
    /**
     * Read from the application on each use; WorkManager holds one instance for the whole process.
     */
    private val workManager get() = WorkManager.getInstance(app)

    @Before
    fun setUp() {
        SignedInUser.signIn(app)
        SignedInUser.lights("Kitchen", "A19-1" to 7)
    }

    @After
    fun tearDown() = SignedInUser.releaseNavigator(app)

    // the work Home adds (WorkManager is one per process: other tests' work stays in it)
    private fun homeAdds(tag: String): WorkInfo {
        // Ids present before Home starts; single below fails unless exactly one new request
        // appears.
        val before = workManager.getWorkInfosByTag(tag).get().map { it.id }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The idle gives Home time to enqueue its work before the tag is queried again.
        idle(3000)
        val work = workManager.getWorkInfosByTag(tag).get().single { it.id !in before }
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // Home is taken to destroyed, and the request is read again after idle so the returned
        // state is the one set on destroy.
        home.pause().stop().destroy()
        idle()
        return workManager.getWorkInfoById(work.id).get()
    }

    @Test
    fun homeSchedulesTheMeshConnectionTaskAndCancelsItOnDestroy() {
        assertEquals(WorkInfo.State.CANCELLED, homeAdds(MeshBLEConnectionWorker::class.java.name).state)

        // a run of the worker (as WorkManager runs it when due) connects the mesh again
        engine.disconnectNetwork()
        idle(2000)
        // Confirms the connection really dropped, so the reconnection below is the worker's doing.
        assertFalse(engine.isNetworkConnected)
        workManager.enqueue(OneTimeWorkRequest.from(MeshBLEConnectionWorker::class.java))
        until("mesh connected") { engine.isNetworkConnected }

        // before Android 12: the GCM task, tagged with the package name
        val sdk = Build.VERSION.SDK_INT
        // Android 11 (R) is below 12, so Home takes the older path. The finally block restores the
        // field, since Build.VERSION is global for the rest of the run.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            assertEquals(WorkInfo.State.CANCELLED, homeAdds(app.packageName).state)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun anFcmMessageWhileTheAppIsClosedSchedulesTheKeepAliveJob() {
        val activityManager = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        val service = Robolectric.buildService(WelvevioFirebaseService::class.java).create().get()
        fun push(importance: Int): WorkInfo.State {
            // Makes the app's only running process report the given importance: CACHED stands for
            // a closed app, FOREGROUND for one on screen.
            activityManager.setProcesses(listOf(RunningAppProcessInfo(app.packageName, 1, null).also { it.importance = importance }))
            // The message id follows the importance, so each push is a distinct message; its data
            // carries a deviceId.
            service.onMessageReceived(RemoteMessage.Builder("smartplus@fcm.googleapis.com").setMessageId("$importance").addData("deviceId", "-").build())
            idle(1000)
            // single fails if the unique work name holds more than one entry; the state returned
            // is that of the latest push.
            return workManager.getWorkInfosForUniqueWork(MeshServiceScheduler::class.java.name).get().single().state
        }
        assertEquals(WorkInfo.State.ENQUEUED, push(RunningAppProcessInfo.IMPORTANCE_CACHED))
        // A push while the app is in the foreground cancels the pending job instead of keeping it.
        assertEquals(WorkInfo.State.CANCELLED, push(RunningAppProcessInfo.IMPORTANCE_FOREGROUND))

        // when its window opens WorkManager runs the job (as its scheduler does when due): onStartJob, then jobFinished
        assertEquals(WorkInfo.State.ENQUEUED, push(RunningAppProcessInfo.IMPORTANCE_CACHED))
        val job = workManager.getWorkInfosForUniqueWork(MeshServiceScheduler::class.java.name).get().single().id
        // Starts the job at once through WorkManagerImpl, using generation 0 of its id, rather
        // than waiting for it to come due.
        WorkManagerImpl.getInstance(app).startWork(StartStopToken(WorkGenerationalId(job.toString(), 0)))
        until("keep-alive job run") {
            // The run counts only once the job has logged its stop and WorkManager has marked it
            // SUCCEEDED.
            ShadowLog.getLogsForTag("MeshServiceScheduler").any { it.msg == "Mesh Service stopped" } &&
                workManager.getWorkInfoById(job).get().state == WorkInfo.State.SUCCEEDED
        }
    }
}
