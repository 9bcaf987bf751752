/*
 * An Android Service that keeps the mesh network file and the signed-in user's local record in
 * step with the cloud. It registers two actions with NetworkQueue: one fetches the cloud user, and
 * the other exports and uploads the mesh network file. A successful topology-changing mesh command
 * updates the local database and queues an upload, and a coroutine loop queues another command
 * every 15 seconds. Cloud replies arrive through ITCManagerCallback, and most branches report
 * success or failure back to the queue with sendCallbackToQueue. The service is its own
 * LifecycleOwner, so coroutines started in lifecycleScope end when onDestroy moves the registry to
 * DESTROYED.
 */
package com.renbevia.smartplus.appservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.evbenia.meshenginelib.core.MeshCore
import com.google.gson.Gson
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ThinCloudTokenManager
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.api.model.NetWorkFileBean
import com.renbevia.smartplus.ext.safeToInt
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.NetworkQueue
import com.renbevia.smartplus.utils.ToastUtil
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

class ThinCloudSyncService : Service(), ITCManagerCallback, LifecycleOwner {

    /**
     * Drives lifecycleScope. onStartCommand moves it to RESUMED, and onDestroy moves it to
     * DESTROYED, which cancels every coroutine launched through lifecycleScope.
     */
    private val mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Holds the last mesh opcode that succeeded. It is set only by the engine observer and is read
     * only when error messages are logged.
     */
    var currentCmd = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        LogUtil.e("start ThinCloudSyncService")
        FileWrite.getInstance().save("start ThinCloudSyncService", FileWrite.Level.INFO)
        // onStartCommand can run more than once, and each run registers these two actions again
        // and adds another observer and another timer loop.
        NetworkQueue.getInstance().setMethod1 {
            getCloudUser()
        }
        NetworkQueue.getInstance().setMethod2 {
            putNetFile()
        }
        // Only five opcodes count here: reset, create group, delete group, rename and move group.
        // All other engine events are ignored.
        MeshEngineManager.shared.observeEnginesChanged(this, { opcode, result ->
                if (opcode == MeshCommand.RESET_DEVICE.str || opcode == MeshCommand.CREATE_GROUP.str ||
                    opcode == MeshCommand.DELETE_GROUP.str || opcode == MeshCommand.RENAME_COM.str|| opcode == MeshCommand.MOVE_GROUP.str) {
                    LogUtil.e("enter in ThinCloudSyncService opcode->$opcode,result->$result")
                    FileWrite.getInstance().save("enter in ThinCloudSyncService $result", FileWrite.Level.INFO)
                    // The cast expects result.second to be an Int. A value of any other type
                    // throws a ClassCastException here.
                    if (result.second as Int == MeshState.ENGINE_SUCCESS.value) {
                        currentCmd = opcode
                        updateLocalDatabase()
                        FileWrite.getInstance().save("putFile", FileWrite.Level.INFO)
                        NetworkQueue.getInstance().addCommandToQueue(1)
                    }
                }
            })

        // firstInit only launches its own IO coroutine, so the timer loop starts without waiting
        // for it.
        lifecycleScope.launch {
            firstInit()
            // Queue a periodic sync every 15 seconds unless the add-device screen is open
            var timeout = 0
            // This condition is always true because timeout goes back to 0 when it reaches 15, so
            // the loop runs until lifecycleScope is cancelled. For example, after 15 one-second
            // ticks off the add-device screen, command 0 is queued and counting restarts. If that
            // 15th tick happens while the add-device screen is open, the cycle is dropped rather
            // than postponed.
            while (timeout <= 15) {
                delay(1 * 1000)
                if (!Constants.onAddDeviceScreen) {
                    timeout++
                    if (timeout >= 15) {
                        NetworkQueue.getInstance().addCommandToQueue(0)
                        timeout = 0
                    }
                } else {
                    timeout++
                    if (timeout >= 15) {
                        timeout = 0
                    }
                }
            }
        }
        ThinCloudTokenManager.getInstance().register(this)
        // START_NOT_STICKY tells the system not to recreate the service after it kills the
        // process.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        LogUtil.e("on bind --------------")
        // Returning null means clients cannot bind, so the service can only be started.
        return null
    }

    override fun onDestroy() {
        // The queue's processing flag is cleared before teardown, because no further callbacks
        // from this service will report back to the queue.
        NetworkQueue.getInstance().isProcessing = false
        FileWrite.getInstance().save("ThinCloudSyncService onDestroy", FileWrite.Level.INFO)
        LogUtil.e("cancel job")
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        MeshEngineManager.shared.removeObserver(this)
        lifecycleScope.cancel()
        LogUtil.e("cancel job success")
        super.onDestroy()
    }

    private fun firstInit() {
        // The first-run work goes to a closure on the IO dispatcher, tied to the same lifecycle.
        lifecycleScope.launch(Dispatchers.IO, block = ThinCloudSyncServiceFirstInitClosure(this))
    }

    private fun putNetFile() {
        // When the engine is not ready for the cloud, nothing is uploaded and this method sends no
        // callback to the queue.
        if (MeshEngineManager.shared.getMEngine().isReadyForCloud) {
            MeshEngineManager.shared.getMEngine().exportNetworkFile { _, name ->
                if (name.isNotEmpty()) {
                    FileWrite.getInstance().save("ThinCloudSyncService putFile", FileWrite.Level.INFO)
                    // The result comes back through responseSuccess or responseError with cmd
                    // "putNetworkFile".
                    ThinCloudManager.putNetworkFile("meshNetwork", name, this)
                } else {
                    LogUtil.e("json files are same, no need to upload")
                }
            }
        }
    }

    private fun getNetFile() {
        ThinCloudManager.getNetworkFile("meshNetwork", this)
    }

    private fun getCloudUser() {
        LogUtil.d("---------Robin test----- check service is running")
        ThinCloudManager.getUser(this)
    }

    private fun updateUserNameInLocalDatabase(networkUser: User?, localUser: UserEntity) {
        lifecycleScope.launch(Dispatchers.IO, block = ThinCloudSyncServiceUpdateUserNameInLocalDatabaseClosure(networkUser, localUser))
    }

    /**
     * The reply is matched to the local user whose id is stored under the "user_id" preference. If
     * no stored user matches, the reply is ignored completely, and no callback goes to the queue.
     */
    override fun responseSuccess(cmd: String, obj: Any?) {
        val mSharedPref = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val userId = mSharedPref.getString("user_id", "")
        val userEntity = AppDatabase.getInstance().getUserDao().getUsers().firstOrNull {
            it.userId == userId
        }

        if (userEntity != null) {
            if (cmd == "getUser") {
                val response = obj as Response<User>
                updateUserNameInLocalDatabase(response.body(), userEntity)

                // The local timestamp is compared with the cloud networkJsonVersion, and a missing
                // cloud version counts as 0. For example, with local 12 and cloud 10, the queue
                // gets (true, true). With local 12 and cloud 12, it gets (true, null). With local
                // 12 and cloud 14, the cloud file is downloaded.
                val localVersion = userEntity.timestamp.safeToInt()
                val networkVersion = response.body()?.custom()?.networkJsonVersion() ?: 0
                LogUtil.e("compare versions :localVersion ->$localVersion networkVersion ->$networkVersion ")
                if (localVersion >= networkVersion) {
                    isReadyToPut = true
                    NetworkQueue.getInstance().sendCallbackToQueue(true, if (localVersion > networkVersion) true else null)
                    LogUtil.e("json files are same, no need to upload")
                } else {
                    FileWrite.getInstance().save("compare versions :localVersion ->$localVersion networkVersion ->$networkVersion " +
                            "success,so getNetworkFile", FileWrite.Level.INFO)
                    // Before the cloud file is requested, the refresh state is raised and a
                    // closure is launched with the newer cloud version.
                    NetworkQueue.getInstance().mRefreshStates.value = true
                    lifecycleScope.launch(block = ThinCloudSyncServiceResponseSuccessClosure(networkVersion))
                    getNetFile()
                }
            } else if (cmd == "getNetworkFile") {
                val response = obj as Response<*>?
                val json = (response?.body() as ResponseBody?)?.string()
                if (json != null) {
                    val netWorkFileBean = Gson().fromJson(json, NetWorkFileBean::class.java)
                    if (netWorkFileBean != null) {
                        // The existing network and provisioner names are kept whenever the parsed
                        // file leaves those fields null.
                        MeshEngineManager.shared.getMEngine().mNetworkName = netWorkFileBean.meshName ?: MeshEngineManager.shared.getMEngine().mNetworkName
                        MeshEngineManager.shared.getMEngine().mProvisionName = netWorkFileBean.provisioners?.get(0)?.provisionerName ?: MeshEngineManager.shared.getMEngine().mProvisionName
                    }
                    // The engine switch happens before the cloud JSON is imported into the engine.
                    MeshEngineManager.shared.autoEngineSwitch()
                    FileWrite.getInstance().save("Cloud data is up to date, download JSON -> $json", FileWrite.Level.INFO)
                    importJsonForNetwork(json)
                } else {
                    NetworkQueue.getInstance().sendCallbackToQueue(false)
                    LogUtil.e("Cloud json is Empty")
                }
            } else if (cmd == "putNetworkFile") {
                NetworkQueue.getInstance().isFailToUploadNetwork.value = false
                FileWrite.getInstance().save("put file success", FileWrite.Level.INFO)
                NetworkQueue.getInstance().sendCallbackToQueue(true)
            }
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        if (cmd != "putNetworkFile") {
            FileWrite.getInstance().save("action ->$cmd , code->$code, message->$message, currentCmd->$currentCmd", FileWrite.Level.INFO)
        }
        FileWrite.getInstance().save("cmd ->$cmd , code->$code, message->$message, currentCmd->$currentCmd", FileWrite.Level.INFO)

        if (cmd == "getUser") {
            isReadyToPut = true
            // On getUser, a 404 means the cloud user no longer exists, so the local token user is
            // deleted and the access token is marked expired.
            if (code == 404) {
                ThinCloudTokenManager.getInstance().deleteUser()
                ThinCloudTokenManager.getInstance().isAccessTokenExpired.value = true
                LogUtil.d("[ACCESS TOKEN CHECK]checked the user is delete!")
            }
            NetworkQueue.getInstance().sendCallbackToQueue(false)
        } else if (cmd == "getNetworkFile") {
            // A failed download clears isReadyToPut, while a failed getUser sets it.
            isReadyToPut = false
            NetworkQueue.getInstance().sendCallbackToQueue(false)
        } else if (cmd == "putNetworkFile") {
                // An error with code -1 whose message contains Gson's setLenient hint is handled
                // the same way as a successful upload: the failure flag is cleared and success is
                // reported to the queue.
                if (code == -1 && message?.contains("Use JsonReader.setLenient(true)") == true) {
                    NetworkQueue.getInstance().isFailToUploadNetwork.value = false
                    FileWrite.getInstance().save("put file success", FileWrite.Level.INFO)
                    LogUtil.e("put success")
                    NetworkQueue.getInstance().sendCallbackToQueue(true)
                } else {
                    FileWrite.getInstance().save("action ->$cmd , code->$code, message->$message, currentCmd->$currentCmd", FileWrite.Level.INFO)
                    doSyncFailedLogic()
                    NetworkQueue.getInstance().sendCallbackToQueue(false)
                }
        }
    }

    /**
     * Shows the sync-failure toast and sets isFailToUploadNetwork to true.
     */
    internal fun doSyncFailedLogic() {
        ToastUtil.showToast(SmartPlusApplication.appContext,
                getString(R.string.label_sync_locale_network_to_cloud_cue))
        NetworkQueue.getInstance().isFailToUploadNetwork.value = true
    }

    override fun getLifecycle(): Lifecycle = mLifecycleRegistry
    private fun importJsonForNetwork(json: String) {
        // After a successful import, a closure is launched on IO and the upload-failure flag is
        // cleared; no queue callback is sent from this branch itself. After a failed import,
        // failure is reported to the queue.
        MeshEngineManager.shared.getMEngine().importNetworkFile(json) { _, i ->

            FileWrite.getInstance().save("getUserJson success,import status->$i", FileWrite.Level.INFO)
            if (i == MeshState.ENGINE_SUCCESS.value) {
                lifecycleScope.launch(Dispatchers.IO, block = ThinCloudSyncServiceImportJsonForNetworkClosure1x1x1(this))
                NetworkQueue.getInstance().isFailToUploadNetwork.value = false
            } else {
                LogUtil.e("import error")
                NetworkQueue.getInstance().sendCallbackToQueue(false)
            }
        }
    }

    /**
     * The stored IV index only ever rises. For example, a stored 5 with a mesh value of 7 is saved
     * as 7, while a mesh value of 3 leaves 5 in place.
     */
    internal suspend fun syncIvIndex() {
        val mSharedPref = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val userId = mSharedPref.getString("user_id", "")
        val userEntity = AppDatabase.getInstance().getUserDao().getUsers().firstOrNull {
            it.userId == userId
        }
        if (userEntity != null) {
            val ivIndex = MeshCore.getInstance().getCurrentMeshInfo().ivIndex

            if (userEntity.ivIndex < ivIndex) {
                userEntity.ivIndex = ivIndex
                AppDatabase.getInstance().getUserDao().updateUser(userEntity)
            }
        }
    }
    private fun updateLocalDatabase(){
        // The exported file name is passed to an IO closure, even when the name is empty.
        MeshEngineManager.shared.getMEngine().exportNetworkFile { _, name ->
            lifecycleScope.launch(Dispatchers.IO, block = ThinCloudSyncServiceUpdateLocalDatabaseSpecialInlinedRunLambda1x1(name))
        }
    }
    companion object {
        /**
         * Shared by all instances. It becomes true after a getUser reply with the local version at
         * or above the cloud version, or after any getUser error, and false after a download
         * error.
         */
        var isReadyToPut = false
    }
}
