package com.renbevia.smartplus

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException
import co.welvevio.thincloud.tcsdk.thincloud.models.BaseResponse
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.IGetNetworkFileCallBack
import com.renbevia.smartplus.api.IGetUser
import com.renbevia.smartplus.api.IPutNetworkFileCallBack
import com.renbevia.smartplus.api.IUpdateUser
import com.renbevia.smartplus.ble.BleWrapper
import com.renbevia.smartplus.ble.BleWrapperUiCallbacks
import com.renbevia.smartplus.meshbridge.IServiceStatusChangeListener
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.AnalyticsManager
import com.renbevia.smartplus.utils.LogoutDialogFragment
import com.renbevia.smartplus.utils.Utility
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(),
        BleWrapperUiCallbacks.InitializationCallback,
        HasAndroidInjector,
        ConnectivityReceiver.ConnectivityReceiverListener,
        IUpdateUser,
        MeshNavigator.DatabaseChangeListener,
        IPutNetworkFileCallBack, IGetNetworkFileCallBack,
        MeshNavigator.OnNetworkOpenListener, IGetUser, MeshNavigator.ISetOnOFFCallBack, MeshNavigator.ProxyStatusDelegate {

    @Inject
    lateinit var meshNavigator: MeshNavigator

    @Inject
    lateinit var mBleWrapper: BleWrapper

    @Inject
    lateinit var mAnalyticsManager : AnalyticsManager

    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    protected abstract fun initView()

    protected abstract fun initListener()

    protected abstract fun initMembers()

    protected val requestCodePermissionLocation = 101

    abstract fun getProxyStatusFromMesh(status: NetworkIndicatorState?)

    protected val requestCodePermissionStorage = 102

    var mAlertDialog: AlertDialog? = null

    companion object {
        lateinit var NETWORK_JSON_PATH: String
    }

    var mNetworkSyncListener: NetworkSyncListener? = null

    var mLatestCloudVersion: Int = 0

    private var isPullToRefresh: Boolean = false

    var mSyncAlertDialog: AlertDialog? = null

    var mReceiver: ConnectivityReceiver? = null

    var mInternetListener: InternetConnectivityListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        mReceiver = ConnectivityReceiver()
    }

    override fun onStart() {
        super.onStart()
        registerReceiver(mReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        ConnectivityReceiver.setConnectivityReceiverListener(this)
    }

    override fun onResume() {
        super.onResume()
        mBleWrapper.setUiInitializationCallback(this)
        mBleWrapper.registerBleReceiver()
        if (!mBleWrapper.isBluetoothEnabled) {
            Utility.snackBar(getString(R.string.ble_required), window.decorView.rootView)
            showBleEnableDialog()
        }

        meshNavigator.setDatabaseChangeCallback(this)
        meshNavigator.setOnOffCallback(this)
        meshNavigator.setProxyStatusDelegate(this)
    }

    override fun onPause() {
        super.onPause()
        mBleWrapper.unregisterBleReceiver()
    }

    override fun onStop() {
        try {
            if (null != mReceiver)
                unregisterReceiver(mReceiver)
        } catch (e: IllegalArgumentException) {
        }
        super.onStop()
    }

    override fun androidInjector(): AndroidInjector<Any> = fragmentDispatchingAndroidInjector

    private fun showBleEnableDialog() {
        if (null == mAlertDialog) {
            mAlertDialog = AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ble_required))
                    .setPositiveButton(getString(R.string.label_ok), object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            mBleWrapper.enableBluetooth()
                        }

                    })
                    .setNegativeButton(getString(R.string.label_cancel), object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            mBleWrapper.disableBluetooth()
                            di.dismiss()
                            finishAffinity()
                        }
                    })
                    .create()
            mAlertDialog?.setCancelable(false)
        }
        if (!isFinishing && mAlertDialog?.isShowing == false)
            mAlertDialog?.show()
    }

    fun showLogoutDialogFragment() {
        val logoutDialog = LogoutDialogFragment()

        val args = Bundle()
        args.putBoolean("isDelete", false)
        args.putBoolean("OTHER_OPTION", false)
        logoutDialog.arguments = args

        logoutDialog.show(
            supportFragmentManager, LogoutDialogFragment::class.simpleName
        )
    }

    fun showDeleteDialogFragment() {
        val userlogoutDialog = LogoutDialogFragment()
        val args = Bundle()
        args.putBoolean("isDelete", true)
        args.putBoolean("OTHER_OPTION", false)
        userlogoutDialog.arguments = args
        userlogoutDialog.show(
            supportFragmentManager, LogoutDialogFragment::class.simpleName
        )
    }

    override fun onBleEnabled() {

    }

    override fun onBleDisabled() {
        if (!mBleWrapper.isBluetoothEnabled) {
            Utility.snackBar(getString(R.string.ble_required), window.decorView.rootView)
            showBleEnableDialog()
        }
    }

    fun getLocalNetworkVersionFromPref(): Int {
        return Utility.getLocalNetworkVersion(this)
    }

    fun setLocalNetworkVersionToPref(version: Int) {
        Utility.setLocalNetworkVersion(this, version)
    }

    fun setInternetListener(internetListener: InternetConnectivityListener) {
        mInternetListener = internetListener
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        mInternetListener?.onInternetConnectionChange(isConnected)
    }

    override fun onDatabaseChanged() {
        exportAndSendToCloud()
    }

    fun exportAndSendToCloud(doIncrement: Boolean = true, isNetworkAvailableInUser: Boolean = false) {
        var version = getLocalNetworkVersionFromPref()
        if (doIncrement) {
            version += 1
        }
        setLocalNetworkVersionToPref(version)

        if (Utility.isConnectedToInternet(this)) {
            val meshNetworkData = meshNavigator.exportNetworkFile()

            Timber.d("Export Network Data from Mesh :: $meshNetworkData")

            if (meshNetworkData != null) {
                ApiFactory.getInstance()
                    .updateUserWithNetwork(
                        version, this, meshNavigator.getNetworkName(), isNetworkAvailableInUser
                    )

                ApiFactory.getInstance().putNetworkFile("meshNetwork", meshNetworkData, this)
            }
        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), window.decorView.rootView)
        }
    }

    override fun updateUserSuccess(user: Response<User>?) {
        Timber.i("User Custom : ${user?.body()}")
    }

    override fun updateUserFailure(errorCode: Int, errorMessage: String) {
        Timber.i("User Error : $errorCode errorMessage $errorMessage")
    }

    override fun putNetworkSuccess(response: Response<BaseResponse>?) {
        Timber.i("Saving network to file success ")
    }

    override fun putNetworkFailure(errorCode: Int, errorMessage: String) {
        Timber.i("Saving network to file failed ")
    }

    fun checkCloudVersion(networkSyncListener: NetworkSyncListener, isPullToRefresh: Boolean) {
        mNetworkSyncListener = networkSyncListener
        this.isPullToRefresh = isPullToRefresh
        ApiFactory.getInstance().getUser(this)
    }

    override fun getUserSuccess(userResponse: Response<User>?) {
        val currentCloudVersion = userResponse?.body()?.custom()?.networkJsonVersion()
        if (currentCloudVersion != null && Utility.updatedNetworkAvailable(currentCloudVersion, this)) {
            showSyncNetworkDialog(currentCloudVersion)
            updateUserNameInLocalDatabase(userResponse)
        } else {
            Timber.d("No update available to sync")
            mNetworkSyncListener?.onNetworkUptoDate()
        }
    }

    private fun showSyncNetworkDialog(currentCloudVersion: Int) {
        if (isPullToRefresh) {
            syncNetwork(currentCloudVersion)
        } else {
            val networkSyncDialogue: android.app.AlertDialog
            val dialogBuilder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this)
            dialogBuilder.setTitle(getString(R.string.network_sync_msg))
            dialogBuilder.setPositiveButton(getString(R.string.label_sync), DialogInterface.OnClickListener { dialog, whichButton ->
                syncNetwork(currentCloudVersion)
                dialog.dismiss()
            })

            networkSyncDialogue = dialogBuilder.create()
            networkSyncDialogue.setCancelable(false)
            networkSyncDialogue.show()
        }
    }

    override fun getUserFailure(errorCode: Int, errorMessage: String) {
        Timber.d("GET USER FAILED")
        mNetworkSyncListener?.onNetworkSyncFail()
    }

    private fun syncNetwork(latestCloudVersion: Int) {
        mSyncAlertDialog = dialogLoading(getString(R.string.label_syncing))
        mSyncAlertDialog?.show()
        mLatestCloudVersion = latestCloudVersion
        meshNavigator.setOnNetworkOpenListener(this)
        ApiFactory.getInstance().getNetworkFile("meshNetwork", this)
    }

    private fun dialogLoading(message: String): AlertDialog {
        return AlertDialog.Builder(this@BaseActivity)
                .setMessage(message)
                .setView(LayoutInflater.from(this).inflate(R.layout.dialog_progress_view, null, false))
                .setCancelable(false)
                .create()
    }

    override fun getNetworkSuccess(response: Response<ResponseBody>?) {
        disconnectAndCloseNetwork1()

        setLocalNetworkVersionToPref(mLatestCloudVersion)

        Handler().postDelayed({
            meshNavigator.initialiseController()
        }, 2000)

        meshNavigator.setServiceListener(IServiceStatusChangeListener {
            if (meshNavigator.isMeshServiceRunning) {
                meshNavigator.importNetworkFile(response?.body()?.string())
            }
        })
    }

    override fun getNetworkFailure(errorCode: Int, errorMessage: String) {
        mSyncAlertDialog?.dismiss()
        mNetworkSyncListener?.onNetworkSyncFail()
        Timber.d("GET NETWORK FAILED")
    }

    //Network file received from cloud is opened here
    override fun onNetworkOpened(state: Int) {
        Handler().postDelayed(
                {
                    mNetworkSyncListener?.onNetworkSyncSuccess()
                    meshNavigator.connectToNetwork(true)
                    mSyncAlertDialog?.dismiss()
                }, 5000
        )
    }

    fun disconnectAndCloseNetwork() {
        meshNavigator.disconnectNetwork()
        meshNavigator.closeNetwork()
        meshNavigator.stopAutoConnect()
        meshNavigator.unInitialize()
    }

    private fun disconnectAndCloseNetwork1() {
        meshNavigator.disconnectNetwork()
        meshNavigator.closeNetwork()
        Handler().postDelayed({
            meshNavigator.stopAutoConnect()
            meshNavigator.unInitialize()
        }, 1000)

    }

    fun logout() {
        try {
            ThincloudSDK.logout()
        } catch (e: ThincloudException) {
            Timber.e(e.localizedMessage)
        }
        disconnectAndCloseNetwork()

        Utility.deleteNetworkFiles(this)
        Utility.setLocalNetworkVersion(this,0)

        Utility.resetCompleteDatabase()

        val list = AppDatabase.getInstance().getUserDao().users
        if (list.isNotEmpty()) {
            for (entity in list) {
                entity.accessToken = ""
                AppDatabase.getInstance().getUserDao().updateUser(entity)
            }
        }
        val intent = Intent(this@BaseActivity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

     override fun showErrorMassage() {
        Utility.snackBar(getString(R.string.error_connect_device), window.decorView.rootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        meshNavigator.removeProxyStatusDelegate(this);
    }

    override fun onProxyStatus(status: NetworkIndicatorState?) {
        getProxyStatusFromMesh(status);
    }

    fun getProxyState() {
        getProxyStatusFromMesh(meshNavigator.getCurrentProxyState())
    }

    fun onNetworkIndicatorClickToConnect() {
        meshNavigator.connectToNetwork(true)
    }

    fun callNetworkSyncFromHome(){
           meshNavigator.setProxyStatusDelegate(this)
    }

    private fun updateUserNameInLocalDatabase(userResponse: Response<User>?) {
        // The cloud user name holds first and last name joined by "$$"
        val userName: List<String>? = userResponse?.body()?.name()?.split("\$\$")
        val userId: String? = userResponse?.body()?.userId()

        val users = AppDatabase.getInstance().getUserDao().users
        if (users.isNotEmpty()) {
            for (entity in users) {
                if(!userName?.get(0).isNullOrBlank()) {
                    entity.firstName = userName?.get(0)
                }
                if((userName?.size?:0) >=2){
                    if(!userName?.get(1).isNullOrBlank()) {
                        entity.lastName = userName?.get(1)
                    }
                }
                entity.userId = userId
                AppDatabase.getInstance().getUserDao().updateUser(entity);
                sendBroadcast()
            }
        }
    }

    private fun sendBroadcast() {
        val intent = Intent("UserUpdated")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
