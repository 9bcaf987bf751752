package com.renbevia.smartplus.presentation.refactor_view.welcome

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.google.gson.Gson
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.api.model.NetWorkFileBean
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity.Init
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Opens the mesh network of this phone's user before the home page:
 * a signed-in user gets the account and the network file from the cloud (a new account gets a new network,
 * which is uploaded); otherwise the user's copy of the network is imported, or a network is created with the
 * master group. The user (with the network JSON) is kept as the phone's user, so that the next
 * start goes straight on.
 */
class WelcomeViewModel(application: Application) : AndroidViewModel(application), ITCManagerCallback {
    val tag = "WelcomeInit"
    var registered = false
    var manuallyLogin = false

    val mInitializeText: MutableLiveData<Init> by lazy { MutableLiveData<Init>() }
    val mSnackText: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val mInitializeSuccess: MutableLiveData<Pair<Boolean, Int>> by lazy { MutableLiveData<Pair<Boolean, Int>>() }

    private val mEngine get() = MeshEngineManager.shared.mEngine
    private var mUser: UserEntity? = null
    private var isCloudUser = false
    private var uploadNetwork = false

    fun loadNetwork() {
        val userId = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
            .getString("user_id", "") ?: ""
        val users = AppDatabase.getInstance().userDao.users
        // the phone's user, or the one who has just signed in (no user id yet, or again)
        mUser = users.firstOrNull { userId.isNotEmpty() && it.userId == userId }
            ?: users.lastOrNull { !it.accessToken.isNullOrEmpty() }
        isCloudUser = !mUser?.accessToken.isNullOrEmpty()
        uploadNetwork = false
        if (isCloudUser && manuallyLogin) {
            FileWrite.getInstance().save("Welcome: get the user and the network from the cloud")
            mInitializeText.postValue(Init.CHECKING_FOR_NETWORK)
            ThinCloudManager.getUser(this)
        } else {
            openNetwork(mUser?.networkJson)
        }
    }

    /**
     * Opens the user's network ([json]): the one the phone's mesh SDK keeps (it holds the devices added since the copy
     * was stored), else the copy is imported; without one creates the network (or opens the one of that name the
     * phone already holds).
     */
    private fun openNetwork(json: String?) {
        mInitializeText.postValue(Init.CHECKING_FOR_NETWORK)
        if (json.isNullOrEmpty()) {
            createNetwork()
            return
        }
        useNames(json)
        mEngine.getAllNetworks { _, networks ->
            if (networks.contains(mEngine.mNetworkName)) {
                mInitializeText.postValue(Init.NETWORK_PRESENT)
                mEngine.openNetwork(mEngine.mProvisionName, mEngine.mNetworkName) { _, status ->
                    onNetworkOpened(status, false)
                }
            } else {
                importNetwork(json)
            }
        }
    }

    private fun useNames(json: String) {
        Gson().fromJson(json, NetWorkFileBean::class.java)?.let { bean ->
            mEngine.mNetworkName = bean.meshName ?: mEngine.mNetworkName
            mEngine.mProvisionName = bean.provisioners?.firstOrNull()?.provisionerName ?: mEngine.mProvisionName
        }
    }

    private fun importNetwork(json: String) {
        useNames(json)
        mInitializeText.postValue(Init.NETWORK_PRESENT)
        mEngine.importNetworkFile(json) { _, result ->
            onNetworkOpened(result, false)
        }
    }

    private fun createNetwork() {
        mInitializeText.postValue(Init.CREATING_NETWORK)
        mEngine.createNetwork(mEngine.mProvisionName, mEngine.mNetworkName) { _, result ->
            if (result == MeshState.ENGINE_SUCCESS.value) {
                mEngine.createGroup(MASTER_GROUP)
                onNetworkOpened(result, true)
            } else {
                mInitializeText.postValue(Init.NETWORK_PRESENT)
                mEngine.openNetwork(mEngine.mProvisionName, mEngine.mNetworkName) { _, status ->
                    onNetworkOpened(status, false)
                }
            }
        }
    }

    private fun onNetworkOpened(result: Int, isNew: Boolean) {
        LogUtil.d("network opened -> $result", tag)
        if (result != MeshState.ENGINE_SUCCESS.value) {
            FileWrite.getInstance().save("Welcome: network could not be opened -> $result")
            mInitializeText.postValue(Init.NETWORK_DISCONNECTED)
            mInitializeSuccess.postValue(Pair(false, result))
            return
        }
        mEngine.exportNetworkFile { _, json ->
            saveUser(json)
            if ((isNew || uploadNetwork) && isCloudUser) {
                ThinCloudManager.putNetworkFile("meshNetwork", json, this)
            }
            mInitializeText.postValue(Init.BLUETOOTH_CONNECTION_CREATED)
            mEngine.connectNetwork()
            mInitializeSuccess.postValue(Pair(true, result))
        }
    }

    // keeps the user with the network as the phone's user
    private fun saveUser(json: String) {
        val userDao = AppDatabase.getInstance().userDao
        val user = mUser ?: UserEntity().also {
            it.userId = LOCAL_USER_ID
            it.email = ""
            it.accessToken = ""
        }
        user.networkJson = json
        if (mUser == null) userDao.insertUser(user) else userDao.updateUser(user)
        mUser = user
        PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).edit()
            .putString("user_id", user.userId).apply()
    }

    override fun responseSuccess(cmd: String, obj: Any?) {
        when (cmd) {
            "getUser" -> {
                val body = (obj as Response<User>?)?.body()
                mUser?.let { user ->
                    user.userId = body?.userId()
                    // first and last name are stored joined by "$$"
                    val names = body?.name()?.split("\$\$")
                    if (!names?.getOrNull(0).isNullOrBlank()) user.firstName = names?.get(0)
                    if (!names?.getOrNull(1).isNullOrBlank()) user.lastName = names?.get(1)
                    AppDatabase.getInstance().userDao.updateUser(user)
                    PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).edit()
                        .putString("user_id", user.userId).apply()
                }
                mInitializeText.postValue(Init.LOOKING_FOR_BLUETOOTH_CONNECTION)
                ThinCloudManager.getNetworkFile("meshNetwork", this)
            }
            "getNetworkFile" -> {
                val json = ((obj as Response<*>?)?.body() as ResponseBody?)?.string()
                if (json.isNullOrEmpty()) openNetwork(null) else importNetwork(json)
            }
            "putNetworkFile" -> FileWrite.getInstance().save("Welcome: new network uploaded")
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        FileWrite.getInstance().save("Welcome: $cmd error -> $code $message")
        when (cmd) {
            "getUser" -> {
                message?.let { mSnackText.postValue(it) }
                mInitializeSuccess.postValue(Pair(false, code))
            }
            // no network in the account yet: the one of this phone (or a new one) goes up
            "getNetworkFile" -> if (code == 404) {
                uploadNetwork = true
                openNetwork(mUser?.networkJson)
            } else mInitializeSuccess.postValue(Pair(false, code))
        }
    }

    companion object {
        const val MASTER_GROUP = "SYLVANIA_ALL_DEVICE_GROUP"
        const val LOCAL_USER_ID = "local"
    }
}
