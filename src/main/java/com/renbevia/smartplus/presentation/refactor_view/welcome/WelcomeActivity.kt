/*
 * Runs the startup screen. It reads the login flags from the launching intent, plays a circular
 * reveal on the circle view once layout is done, and shows each startup stage as text through the
 * Init enum. After a short delay it checks Bluetooth. Once Bluetooth is on, either right away or
 * later through onBleEnabled, it runs the force-update check. That check's callbacks lead to
 * checkForNetwork and the view model's loadNetwork, and the view model's LiveData sends status
 * text, snackbars and the success result back to this activity.
 */
package com.renbevia.smartplus.presentation.refactor_view.welcome

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.renbevia.smartplus.ForceUpdateChecker
import com.renbevia.smartplus.NetworkConfigManager
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.CircleI
import com.renbevia.smartplus.presentation.components.WarningDialog
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.hypot

/**
 * Passes the layout, a NEVER location auto-check and false to BaseActivity, and implements the
 * update-check listener and the warning-dialog delegate so that both report back to this activity.
 */
class WelcomeActivity : BaseActivity(
    R.layout.activity_welcome,
    BaseActivity.AutoCheckLocationType.NEVER, false
),
    ForceUpdateChecker.OnUpdateNeededListener, WarningDialog.WarningDialogDelegate {

    /**
     * Scoped to this activity through viewModels(). It is internal so that
     * WelcomeActivityInitObserverClosure3, in the same module, can reach it. It holds the
     * registered and manuallyLogin flags that initIntent fills in.
     */
    internal val mViewModel: WelcomeViewModel by viewModels()
    /**
     * These views are found on first access through findViewById, so they must not be used before
     * the content view is in place.
     */
    private val progressBar: ProgressBar by lazy { findViewById(R.id.progressBar) }
    private val tv_status_message: TextView by lazy { findViewById(R.id.tv_status_message) }
    private val container: RelativeLayout by lazy { findViewById(R.id.container) }
    private val img_one: ImageView by lazy { findViewById(R.id.img_one) }
    private val img_two: ImageView by lazy { findViewById(R.id.img_two) }

    override fun initIntent() {
        NetworkConfigManager.start()
        MeshEngineBLEManager.shared.stopBLEScan()
        // A missing extra defaults to false, so a plain launch counts as an automatic login, and
        // the progress bar and status text stay hidden.
        mViewModel.registered = intent.getBooleanExtra("registered", false)
        mViewModel.manuallyLogin = intent.getBooleanExtra("isFirstTimeLogin", false)
        if (mViewModel.manuallyLogin) {
            progressBar!!.show()
            tv_status_message!!.show()
        }
        else {
            progressBar!!.gone()
            tv_status_message!!.gone()
        }
        val mCircle: CircleI = findViewById(R.id.circle)
        val viewTreeObserver = container!!.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            // The listener waits for the container to be measured so that the circle's width and
            // height are real. It removes itself after the first call, so the reveal plays once
            // and not on every later layout pass. For example, a 200x200 circle reveals from (100,
            // 100).
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    circularReveal(mCircle.width / 2, mCircle.height / 2, mCircle)
                    container!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        setInitialisationStatus(Init.INITIALIZING)

        // Runs in lifecycleScope, so the delayed Bluetooth check is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            // Short pause before checking the Bluetooth state
            delay(100)
            // When Bluetooth is off, only the status changes here, and startup waits for
            // onBleEnabled to call bluetoothEnableInitial.
            if (mBleWrapper.isBluetoothEnabled)
                bluetoothEnableInitial()
            else
                setInitialisationStatus(Init.BLUETOOTH_DISABLED)
        }
    }

    /**
     * The update check answers through onUpdateNeeded or onUpdateNotNeeded, and both paths
     * continue to checkForNetwork.
     */
    fun bluetoothEnableInitial() {
        setInitialisationStatus(Init.BLUETOOTH_ENABLED)
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
    }

    /**
     * Disconnects and closes the mesh network, then deletes its files, resets the local network
     * version to 0 and resets the database. It then clears the stored user's access token and
     * user_id and restarts at OnBoardingActivity in a fresh task.
     */
    fun logout() {
        MeshEngineManager.shared.mEngine.disconnectNetwork()
        MeshEngineManager.shared.mEngine.closeNetwork()
        Utility.deleteNetworkFiles(this)
        Utility.setLocalNetworkVersion(this, 0)
        Utility.resetCompleteDatabase()
        val mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            SmartPlusApplication.appContext)
        val loggedInUserId = mSharedPreferences.getString("user_id", "") ?: ""
        var mUser: UserEntity? = null
        // The first user whose userId matches wins. If none matches, mUser stays null and the
        // token update is skipped.
        for (user in AppDatabase.getInstance().userDao.users) {
            if (loggedInUserId == user.userId) {
                mUser = user
                break
            }
        }
        if (mUser != null) {
            mUser!!.accessToken = ""
            AppDatabase.getInstance().userDao.updateUser(mUser!!)
        }

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(
            SmartPlusApplication.appContext)
        val editor = sharedPref.edit()
        editor.putString("user_id", "")
        editor.apply()

        val intentHome = Intent(this@WelcomeActivity, OnBoardingActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the back stack, so Back cannot return to the
        // screens that were open before logout.
        intentHome.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intentHome)
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initObserver()

        // The ignore-battery-optimisations request exists only from API 23 (M) on. On newer
        // devices the system prompt is started every time initView runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FileWrite.getInstance().save("open Background")
            LogUtil.e("open Background")
            @SuppressLint("BatteryLife") val intent =
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + packageName))
            startActivity(intent)
        } else {
            FileWrite.getInstance().save("close Background")
            LogUtil.e("close Background")
        }
        FileWrite.getInstance().save("Welcome Screen is opened")
    }

    /**
     * Observers are bound to this activity's lifecycle, so updates arrive only while it is active
     * and stop when it is destroyed.
     */
    private fun initObserver() {
        mViewModel.mInitializeText.observe(this, { status ->
            setInitialisationStatus(status)
        })

        mViewModel.mSnackText.observe(this, { message ->
            val view = window.decorView.rootView
            Utility.snackBar(message, view)
        })

        // The success result is handed to WelcomeActivityInitObserverClosure3, which gets a
        // reference to this activity.
        mViewModel.mInitializeSuccess.observe(this, WelcomeActivityInitObserverClosure3(this))
    }

    private fun openInfoDialog() {
        val infoDialog = WarningDialog.newInstance(
            getString(R.string.label_information),
            getString(R.string.msg_virtual_gateway)
        )
        // With this activity as delegate, the dialog's OK button reaches onOkClicked and so
        // switchToHomeActivity.
        infoDialog.setDialogDelegate(this)
        infoDialog.show(supportFragmentManager, WarningDialog::class.java.simpleName)
    }

    /**
     * Request code 102, passed with the location permission request below.
     */
    protected val requestCodePermissionStorage = 102
    private fun checkStoragePermission() {
        // Continues to checkForNetwork only when location permission is already held. Otherwise it
        // asks for it, and the answer comes back tagged with code 102.
        if (mPermissionManager.hasLocationPermission(this))
            checkForNetwork()
        else
            mPermissionManager.requestLocationPermission(this, requestCodePermissionStorage)
    }

    private fun openLocationSettings() {
        val enableLocationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The result of the settings screen comes back tagged with
        // REQUEST_CODE_ENABLE_LOCATION_SERVICES (250).
        startActivityForResult(enableLocationIntent, REQUEST_CODE_ENABLE_LOCATION_SERVICES)
    }

    private fun setInitialisationStatus(initEnum: Init) {
        // Init.status is a string resource id. It is logged with the view model's tag and shown in
        // tv_status_message, even while that view is hidden during automatic login.
        LogUtil.e(getString(initEnum.status), mViewModel.tag)
        tv_status_message!!.setText(resources.getString(initEnum.status))
    }

    /**
     * Both branches call loadNetwork. They differ only in the status text and log lines: a manual
     * login replaces CHECKING_INTERNET_CONNECTION with LOOKING_FOR_BLUETOOTH_CONNECTION.
     */
    private fun checkForNetwork() {
        lifecycleScope.launch {
            setInitialisationStatus(Init.CHECKING_INTERNET_CONNECTION)
            if (!mViewModel.manuallyLogin) {
                LogUtil.e("Automatic login (do not check the network)")
                FileWrite.getInstance().save("Automatic login (do not check the network)")
                mViewModel.loadNetwork()
            } else {
                setInitialisationStatus(Init.LOOKING_FOR_BLUETOOTH_CONNECTION)
                mViewModel.loadNetwork()
                FileWrite.getInstance().save("InitialiseNetworkCreation from checkForNetwork")
            }
        }
    }

    /**
     * Reveals the view with a circular animation centred at (x, y).
     */
    private fun circularReveal(x: Int, y: Int, view: View) {
        // The reveal is centred on the view's middle, so hypot(x, y) is the distance to a corner
        // and the circle ends up covering the whole view. For x=100 and y=60 the radius is about
        // 116.6.
        val finalRadius = hypot(x.toDouble(), y.toDouble()).toFloat()
        val animator = ViewAnimationUtils.createCircularReveal(view, x, y, 0f, finalRadius)
        animator.duration = 400
        animator.interpolator = AccelerateInterpolator()
        // The view is made visible before the animator starts, so the reveal grows from radius 0
        // instead of the view popping in fully drawn.
        view.visibility = View.VISIBLE
        animator.start()
    }

    /**
     * Kept as fields so the drop animators' update listeners can start them once the drop
     * finishes.
     */
    private var mValueAnimatorFirstLamp: ValueAnimator? = null
    private var mValueAnimatorSecondLamp: ValueAnimator? = null
    /**
     * Each image drops from -300 to 100 px in 300 ms, then its settle animator moves it from 100
     * back to 0 in another 300 ms. The first image starts 150 ms after the second.
     */
    private fun animationAll() {
        mValueAnimatorSecondLamp = ValueAnimator.ofFloat(100f, 0f)
        mValueAnimatorSecondLamp!!.interpolator = AccelerateDecelerateInterpolator()
        mValueAnimatorSecondLamp!!.duration = 300
        mValueAnimatorSecondLamp!!.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            img_two.translationY = value
        }
        mValueAnimatorFirstLamp = ValueAnimator.ofFloat(100f, 0f)
        mValueAnimatorFirstLamp!!.interpolator = AccelerateDecelerateInterpolator()
        mValueAnimatorFirstLamp!!.duration = 300
        mValueAnimatorFirstLamp!!.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            img_one.translationY = value
        }
        val valueAnimatorFir = ValueAnimator.ofFloat(-300f, 100f)
        valueAnimatorFir.interpolator = AccelerateDecelerateInterpolator()
        valueAnimatorFir.duration = 300
        valueAnimatorFir.startDelay = 150
        valueAnimatorFir.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // img_one is shown on every frame of its drop. img_two is not made visible here.
            img_one.show()
            img_one.translationY = value
            // The last update reports the end value of exactly 100f, which chains the settle
            // animation once the drop ends.
            if (value == 100f && mValueAnimatorFirstLamp != null) {
                mValueAnimatorFirstLamp!!.start()
            }
        }
        val valueAnimatorSec = ValueAnimator.ofFloat(-300f, 100f)
        valueAnimatorSec.interpolator = AccelerateDecelerateInterpolator()
        valueAnimatorSec.duration = 300
        valueAnimatorSec.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            if (value == 100f && mValueAnimatorSecondLamp != null) {
                mValueAnimatorSecondLamp!!.start()
            }
            img_two.translationY = value
        }
        valueAnimatorSec.start()
        valueAnimatorFir.start()
    }

    // -------------------------------------force update----------------------------------------//
    override fun onUpdateNeeded(updateUrl: String, updatedRequired: Boolean?, updateMsg: String) {
        // The dialog is built only once and then reused. Later calls only show it again, and only
        // if the activity is not finishing and the dialog is not already showing.
        if (mAlertDialog == null) {
            mAlertDialog = AlertDialog.Builder(this)
                .setMessage(updateMsg)
                .setPositiveButton(
                    getString(R.string.label_update)
                ) { _: DialogInterface?, _: Int ->
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    // After the update URL is opened in a new task, finishAffinity closes every
                    // activity in this task, so startup stops here.
                    finishAffinity()
                }
                .setNegativeButton(
                    getString(R.string.label_skip)
                ) { dialog1: DialogInterface, _: Int ->
                    dialog1.dismiss()
                    // Skipping the update continues startup just as if no update were needed.
                    checkForNetwork()
                }
                .create()
            // Not cancelable, so the user has to choose Update or Skip.
            mAlertDialog?.setCancelable(false)
        }
        if (!isFinishing && mAlertDialog != null && !mAlertDialog!!.isShowing) mAlertDialog?.show()
    }

    override fun onUpdateNotNeeded() {
        checkForNetwork()
    }

    /**
     * Called by WarningDialog when its OK button is pressed.
     */
    override fun onOkClicked() {
        switchToHomeActivity()
    }

    fun switchToHomeActivity() {
        val intentMain = Intent(this@WelcomeActivity, HomeActivity::class.java)
        // Opens HomeActivity with isConnect set to 0, then finishes so that Back does not return
        // to the welcome screen.
        intentMain.putExtra("isConnect", 0)
        startActivity(intentMain)
        finish()
    }

    /**
     * BaseActivity's hook for when Bluetooth turns on. It resumes the startup flow that stopped at
     * BLUETOOTH_DISABLED.
     */
    override fun onBleEnabled() {
        super.onBleEnabled()
        bluetoothEnableInitial()
    }

    /**
     * Each constant carries the string resource id shown by setInitialisationStatus.
     * CREATING_NETWORK and BLUETOOTH_CONNECTION_CREATED share the same string.
     */
    enum class Init(val status: Int) {
        INITIALIZING(R.string.label_initializing),
        BLUETOOTH_ENABLED(R.string.text_bluetooth_enabled),
        BLUETOOTH_DISABLED(R.string.text_bluetooth_disabled),

        LOCATION_PERMISSION(R.string.location_permission),
        CHECKING_GPS(R.string.text_checking_gps),
        GPS_ENABLE(R.string.gps_enabled),
        LOCATION_PERMISSION_GRANTED(R.string.location_permission_granted),
        CHECKING_INTERNET_CONNECTION(R.string.ini_msg_checking_internet),
        LOOKING_FOR_BLUETOOTH_CONNECTION(R.string.ini_msg_fetching_network),

        CHECKING_FOR_NETWORK(R.string.ini_msg_checking_network),
        NETWORK_NOT_PRESENT(R.string.ini_msg_network_not_present),
        NETWORK_PRESENT(R.string.ini_msg_network_present),
        NETWORK_CONNECTED(R.string.ini_msg_connected_to_network),
        NETWORK_DISCONNECTED(R.string.ini_msg_connected_fail),
        CREATING_NETWORK(R.string.ini_msg_creating_network),
        BLUETOOTH_CONNECTION_CREATED(R.string.ini_msg_creating_network);
    }

    companion object {
        /**
         * Request code used by openLocationSettings to tag the result of the location settings
         * screen.
         */
        private const val REQUEST_CODE_ENABLE_LOCATION_SERVICES = 250
    }
}
