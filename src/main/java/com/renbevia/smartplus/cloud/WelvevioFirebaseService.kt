/*
 * Receives cloud push messages, keeps the service in the foreground with a notification, and
 * passes each message's data to the ThinCloud command queue. On every message it either schedules
 * or cancels the recurring MeshServiceScheduler job, depending on whether the app is running.
 * onDestroy cancels that job and removes the notification. Data is handled at once, or, when the
 * queue uses the job scheduler, goes through scheduleJob. That path converts the data, checks the
 * mesh connection and installs a mesh command handler before forwarding it.
 */
package com.renbevia.smartplus.cloud

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.cq.CommandQueue
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException

import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.utils.ApplicationUtil
import com.renbevia.smartplus.utils.LogUtil

import timber.log.Timber

class WelvevioFirebaseService : FirebaseMessagingService() {

    private val TAG = "WelvevioFirebaseService"
    private val mGson = Gson()
    private val CHANNEL_ID = "channel_id_smart_plus"
    private val mNotificationId = 1001
    private var mFirebaseJobDispatcher: FirebaseJobDispatcher? = null
    private var mMeshServiceSchedulerJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        // Set once here. Every later dispatcher call is null-safe, so scheduling and cancelling do
        // nothing while this is null.
        mFirebaseJobDispatcher = (application as SmartPlusApplication).firebaseJobDispatcher
        setUpNotification()
        LogUtil.e("WelvevioFirebaseService onCreate")
    }

    override fun onDestroy() {
        LogUtil.e("WelvevioFirebaseService onDestroy")
        val notificationManager = NotificationManagerCompat.from(this)
        // Removes the foreground notification by the shared id 1001. It also cancels the scheduler
        // job by the same class-name tag it was built with.
        notificationManager.cancel(mNotificationId)
        mFirebaseJobDispatcher?.apply {
            cancel(MeshServiceScheduler::class.java.getName())
        }
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // When the app is not running, a recurring job is scheduled every 60 to 65 seconds. When
        // it is running, that job is cancelled, so each message brings the job in line with the
        // app's current state.
        if (!ApplicationUtil.isApplicationRunning(this)) {
            Timber.d("Schedule service for stopping mesh service")
            mFirebaseJobDispatcher?.apply {
                mustSchedule(getMeshServiceScheduleJob())
            }
        } else {
            Timber.d("Cancel scheduler running for stopping mesh service after an interval")
            mFirebaseJobDispatcher?.apply {
                cancel(MeshServiceScheduler::class.java.getName())
            }
        }

        // A message without an id stops here with a NullPointerException from the non-null
        // assertion.
        val messageId = remoteMessage.messageId!!
        Timber.d("Got remote message $messageId")

        // Handle immediately or schedule for later
        val cq = CommandQueue.getInstance()
        // When the queue reports useJobScheduler, the message goes through scheduleJob and its
        // connection check. Otherwise the raw data map is handled at once, and a
        // ThincloudException is only logged.
        if (cq.useJobScheduler) {
            scheduleJob(remoteMessage)
        } else {
            try {
                CommandQueue.getInstance().handleCommand(remoteMessage.data, null)
            } catch (e: ThincloudException) {
                Timber.e("Failed to instant-handle command", e)
            }
        }
    }

    /**
     * Parses the message data and hands it to the command queue when the mesh network is connected
     *
     * @param remoteMessage The message we received from FCM
     */
    private fun scheduleJob(remoteMessage: RemoteMessage) {
        Timber.d("Got remote message")
        try {
            var messageData: Map<String, String?>
            try {
                // Round-tripping through JSON yields a map built by Gson. A NullPointerException
                // here is rethrown as ThincloudException, so the outer catch logs it.
                messageData = mGson.fromJson(mGson.toJson(remoteMessage.data), MutableMap::class.java) as Map<String, String?>
            } catch (e: NullPointerException) {
                Timber.d("Failed to parse payload", e)
                throw ThincloudException("Failed to parse payload")
            }

            Timber.d("Service already running")
            // While the mesh engine reports no network connection, the message is not forwarded
            // and nothing is retried.
            if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
                Timber.d("isConnectedToNetwork")
                operate(messageData)
            }
        } catch (e: ThincloudException) {
            Timber.e("Failed to handle remote message.", e)
        }
    }

    @Throws(ThincloudException::class)
    private fun operate(messageData: Map<String, String?>) {
        // Without an initialised SDK the command is only logged and not handled.
        if (ThincloudSDK.isInitialized()) {
            // A new handler wrapping the application's mesh navigator is installed before every
            // handleCommand call.
            ThincloudSDK.setHandler(WelvevioMeshCommandHandler((application as SmartPlusApplication).meshNavigator))
            CommandQueue.getInstance().handleCommand(messageData, null)
        } else {
            Timber.d(TAG, "Failed to schedule job, ThincloudSDK not initialized")
        }
    }

    private fun getMeshServiceScheduleJob(): Job? {
        // The job is built once and cached. It stays null while the dispatcher is null.
        if (mMeshServiceSchedulerJob == null) {
            // The job is recurring with replaceCurrent set, so rescheduling on each message
            // replaces the job with the same tag instead of adding another. It lasts until the
            // next reboot.
            mMeshServiceSchedulerJob = mFirebaseJobDispatcher?.newJobBuilder()
                    ?.setService(MeshServiceScheduler::class.java)
                    ?.setTag(MeshServiceScheduler::class.java.getName())
                    ?.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                    ?.setRecurring(true)
                    ?.setReplaceCurrent(true)
                    ?.setTrigger(Trigger.executionWindow(MeshServiceScheduler.SCHEDULE_WINDOW_START, MeshServiceScheduler.SCHEDULE_WINDOW_END))
                    ?.build()
        }
        return mMeshServiceSchedulerJob
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            val name = getString(R.string.app_name)
            val description = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Channels exist only from API 26 on, and this channel is registered before any
            // notification using CHANNEL_ID is built.
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun setUpNotification() {
        createNotificationChannel()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Smart+")
            .setContentText("Cloud Control")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notification = builder.build()
        // Promotes the service to the foreground with id 1001, the same id that onDestroy cancels.
        startForeground(mNotificationId, notification)
    }

}
