/*
 * Base activity that sets the layout through the AppCompatActivity constructor, injects its
 * dependencies with Dagger before creation, and then runs the subclass hooks initIntent and
 * initView. It steers the user toward location access: it requests the permission, counts
 * rejections in the default SharedPreferences, and after the first rejection shows full-screen
 * bottom popups that lead to the app settings or the system location settings. For HomeActivity,
 * RoomActivity and NodeActivity only, it watches view-model flows and shows a connection-failure
 * dialog. That dialog appears at most once while a flag on the shared mesh engine stays set. It
 * also registers and unregisters the Bluetooth receiver with the resume and pause callbacks, and
 * shows a blocking Bluetooth dialog and a single progress dialog. On each touch-down it hides the
 * soft keyboard when the touch falls outside edit texts that subclasses list.
 */
package com.renbevia.smartplus.refactor_common

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ble.BleWrapper
import com.renbevia.smartplus.ble.BleWrapperUiCallbacks
import com.renbevia.smartplus.data.MeshConfig
import com.renbevia.smartplus.di.modules.AndroidInjection
import com.renbevia.smartplus.meshmanagement.MeshConfigManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import com.renbevia.smartplus.utils.KeyBoardUtils
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.PermissionManager
import com.renbevia.smartplus.utils.ToastUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The layout id goes to the AppCompatActivity constructor, so super.onCreate sets the content
 * view. autoCheckLocationType decides whether onCreate calls enableLocation.
 * guideUserWhenLocationDeniedForever decides whether the location popups are built. When it is
 * false and permission is missing, enableLocation neither requests the permission nor shows a
 * popup.
 */
abstract class BaseActivity constructor(
    @LayoutRes val contentLayoutId: Int,
    val autoCheckLocationType: AutoCheckLocationType = AutoCheckLocationType.AUTO_CHECKING,
    val guideUserWhenLocationDeniedForever: Boolean = true
) : AppCompatActivity(contentLayoutId), HasAndroidInjector, BleWrapperUiCallbacks.InitializationCallback {
    /**
     * Bluetooth prompt that showBleEnableDialog builds once and then reuses, so repeated calls
     * never stack a second dialog.
     */
    var mAlertDialog: AlertDialog? = null

    /**
     * Injected in onCreate before super.onCreate. Reading it earlier throws, because it is
     * lateinit.
     */
    @Inject
    lateinit var mBleWrapper: BleWrapper

    /**
     * Returned by androidInjector so that fragments hosted here can be injected from this
     * activity.
     */
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    /**
     * Read from MeshConfigManager on every access. The activity stores no copy.
     */
    val meshConfig: StateFlow<MeshConfig> get() = MeshConfigManager.meshConfigFlow

    /**
     * Created lazily and scoped to this activity. It supplies the reconnection flows collected in
     * onCreate and the start and reset calls for checking.
     */
    internal val mBaseViewModel: BaseActViewModel by viewModels()

    /**
     * Request code used to match the fine-location permission result in
     * onRequestPermissionsResult.
     */
    internal val requestCodePermissionLocation = 101

    @Inject
    lateinit var mPermissionManager: PermissionManager

    /**
     * Popup that sends the user to the app details settings. It stays null unless
     * guideUserWhenLocationDeniedForever is true, and in that case showGrantLocationToAppPopup
     * does nothing.
     */
    var toSetLocationPermissionPopup : PopupWindow? = null

    /**
     * Popup that sends the user to the system location settings. Like the other popup, it is built
     * only when the guide flag is true.
     */
    var toSystemlocationSettingsPopup : PopupWindow? = null

    /**
     * Set to true in onResume and to false in onPause.
     */
    internal var isActivityResumed: Boolean = false

    /**
     * Treats a missing LOCATION_MODE setting as off, because the default passed in is
     * LOCATION_MODE_OFF.
     */
    internal val isLocationEnabled
        get() : Boolean = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF

    /**
     * Request codes for the system location settings and the app details settings.
     * onActivityResult acts only on the first one.
     */
    companion object {
        private const val REQUEST_CODE_ENABLE_LOCATION_SERVICES = 250
        private const val REQUEST_TO_APP_SETTINGS_PAGE = 252
    }

    /**
     * Called in onCreate after injection and popup setup, before initView.
     */
    protected abstract fun initIntent()

    /**
     * Called right after initIntent and receives the bundle passed to onCreate.
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must happen before super.onCreate, so the injected fields are set before any
        // code that restores or runs during creation uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // The popups must exist before enableLocation, later in this method, may try to show them.
        if(guideUserWhenLocationDeniedForever) {
            initToSetLocationPopup()
        }
        initIntent()
        initView(savedInstanceState)

        // Sets up checking for reconnection before the dialog collectors start.
        resetCheckingForSomePage()

        // Each emission from either flow asks for its dialog. The dialog methods themselves filter
        // by activity type and by the once-only engine flags.
        lifecycleScope.launch {
            repeatOnLifecycleStarted{
                mBaseViewModel.isReconnectionThresholdReached.collectLatest {
                    openReconnectThresholdDialog()
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycleStarted {
                mBaseViewModel.isNeedReset.collectLatest {
                    openResettingDialog()
                }
            }
        }
        // NEVER reaches the else branch, so no check runs. With CHECKING_WHEN_DEVICE_EXIST, the
        // check runs only if the mesh engine already knows at least one device.
        when(autoCheckLocationType){
            AutoCheckLocationType.AUTO_CHECKING ->
            {
                enableLocation()
            }
            AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST ->
            {
                if(MeshEngineManager.shared.mEngine.allDevices.isNotEmpty()) {
                    enableLocation()
                }
            }
            else ->{
                //do not check automatically
            }
        }
    }

    /**
     * Inflates the same wrapper layout twice, so each popup gets its own view tree. The first copy
     * is for granting the permission to the app, and the second is for switching on system
     * location. The button on each copy opens the matching settings screen.
     */
    private fun initToSetLocationPopup(){
        val container = findViewById<ViewGroup>(android.R.id.content)
        val inflater = LayoutInflater.from(this)
        val bottomSlideTipWrapper = inflater.inflate(R.layout.layout_bottom_slide_tip_wrapper, container, false)
        val bottomSlideTipWrapper2 = inflater.inflate(R.layout.layout_bottom_slide_tip_wrapper, container, false)

        // The button here opens the system location settings. onActivityResult shows the popup
        // again if location is still off afterwards.
        val bottomPopupSwitch4Sys = bottomSlideTipWrapper2.findViewById<NoNeedOtaTipView>(R.id.bottomSlideTipView)
        bottomPopupSwitch4Sys.setMode(NoNeedOtaTipView.Mode.SwitchOnLocationOfSys)
        bottomPopupSwitch4Sys.setOnButtonClick {
            openSystemLocationSettings()
        }

        // The button here opens the details screen for this package, using a package URI built
        // from packageName.
        val bottomPopupGrantToApp = bottomSlideTipWrapper.findViewById<NoNeedOtaTipView>(R.id.bottomSlideTipView)
        bottomPopupGrantToApp.setMode(NoNeedOtaTipView.Mode.GrantLocationToApp)
        bottomPopupGrantToApp.setOnButtonClick {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", this.packageName, null)
            intent.data = uri
            startActivityForResult(intent, REQUEST_TO_APP_SETTINGS_PAGE)

        }

// Discover the resource ID for "status_bar_height"
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

        // Makes the popup tall enough to cover the status bar as well. For example, a 2000 px
        // display height plus a 63 px status bar gives 2063 px. When the dimension is not found,
        // the id is 0 and the height falls back to MATCH_PARENT.
        val toSystemlocationSettingsPopup = if (resourceId > 0) {
            // popup height covers the screen plus the status bar
            PopupWindow(
                bottomSlideTipWrapper2,
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.displayMetrics.heightPixels + resources.getDimensionPixelSize(resourceId),
                true
            )

        } else {
            PopupWindow(
                bottomSlideTipWrapper2,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
            )
        }

        // Turning clipping off lets the popup extend past the screen bounds, which the extra
        // status-bar height needs.
        toSystemlocationSettingsPopup.isClippingEnabled = false
        // A touch above the top of the tip view is also sent through the activity's
        // dispatchTouchEvent. Returning false lets the popup still handle every touch itself.
        toSystemlocationSettingsPopup.setTouchInterceptor { v, event ->
            val y = event?.y
            if(y!!<bottomPopupSwitch4Sys.top){
                // means we touch the top of bottom slide tip wrapper
                this@BaseActivity.dispatchTouchEvent(event)

            }
            false
        }
        // This overrides the focusable value true passed to the constructor, so the popup does not
        // take window focus.
        toSystemlocationSettingsPopup.isFocusable = false
        this@BaseActivity.toSystemlocationSettingsPopup = toSystemlocationSettingsPopup

        // Built the same way as the system-settings popup, but around the first inflated wrapper.
        val toSetLocationPermissionPopup = if (resourceId > 0) {
            // popup height covers the screen plus the status bar
            PopupWindow(
                bottomSlideTipWrapper,
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.displayMetrics.heightPixels + resources.getDimensionPixelSize(resourceId),
                true
            )

        } else {
            PopupWindow(
                bottomSlideTipWrapper,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
            )
        }

        // Same clipping and touch-forwarding setup as the other popup, checked against the top of
        // the grant tip view.
        toSetLocationPermissionPopup.isClippingEnabled = false
        toSetLocationPermissionPopup.setTouchInterceptor { _, event ->
            val y = event?.y
            if(y!!<bottomPopupGrantToApp.top){
                // means we touch the top of bottom slide tip wrapper
                this@BaseActivity.dispatchTouchEvent(event)

            }
            false
        }
        toSetLocationPermissionPopup.isFocusable = false
        this@BaseActivity.toSetLocationPermissionPopup = toSetLocationPermissionPopup
    }

    /**
     * Does nothing when the popup was never built. Showing is posted to the content view, so it
     * runs from that view's message queue rather than straight away.
     */
    internal fun showSwitchOnSystemLocationPopup(){
        toSystemlocationSettingsPopup?.let {
            LogUtil.d("trace_check showSwitchOnSystemLocationPopup")
            val container = findViewById<ViewGroup>(android.R.id.content)
            container.post {
                it.showAtLocation(container, Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * Same posting pattern as showSwitchOnSystemLocationPopup, for the app-permission popup.
     */
    internal fun showGrantLocationToAppPopup(){
        toSetLocationPermissionPopup?.let {
            LogUtil.d("trace_check showToSetLocationPopup")
            val container = findViewById<ViewGroup>(android.R.id.content)
            container.post {
                it.showAtLocation(container, Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * For HomeActivity, RoomActivity and NodeActivity, each emission of the engine's
     * reset-complete flow restarts checking. The collector lives in lifecycleScope. Every other
     * activity resets the view model's reconnect check once.
     */
    private fun resetCheckingForSomePage(){
        when(this){
            is HomeActivity, is RoomActivity, is NodeActivity -> {
                LogUtil.d("trace_check reconnecting 1111")
                lifecycleScope.launch {
                    MeshEngineManager.shared.mEngine.resetReconnectionAndResettingButtComplete.collectLatest {
                        startCheckingForSomePage()
                    }
                }
            }
            else ->{
                mBaseViewModel.resetCheckReconnecting()
            }
        }
    }

    /**
     * Called from onResume and from the reset collector. It does nothing outside the three listed
     * activity types.
     */
    private fun startCheckingForSomePage(){
        when(this){
            is HomeActivity, is RoomActivity, is NodeActivity -> {
                mBaseViewModel.startCheckReconnecting()
            }
            else ->{
                // do nothing
            }
        }
    }

    /**
     * Shows the connection-failure dialog only in the three listed activities. The once-only flag
     * sits on the shared mesh engine and is set after showing, so the dialog appears at most once
     * across all these activities while the flag stays true.
     */
    internal fun openReconnectThresholdDialog() {
        when(this){
            is HomeActivity, is RoomActivity, is NodeActivity -> {
                // continue check
            }
            else ->{
                // do nothing
                return
            }
        }
        if(MeshEngineManager.shared.mEngine.hasReconnectThresholdDialogShownBefore){
            LogUtil.d("trace_check cannot show openReconnectThresholdDialog because it was shown up before")
            return
        }
        val title = getString(R.string.title_connection_fail)
        val content = getString(R.string.content_connection_fail)
        val confirmButtonText = getString(R.string.connection_fail_confirm_btn)
        // create dialog
        val mConfirmationDialog = ConfirmationDialog.newInstance(
            title,
            content,
            confirmButtonText,
            null,
            false
        )
        // set cancel callback
        mConfirmationDialog.setDialogDelegate(object :
            ConfirmationDialog.ConfirmationDialogDelegate {
            // Confirming opens MeshRepairActivity. Declining does nothing.
            override fun onYesClicked() {
                startActivity(Intent(this@BaseActivity, MeshRepairActivity::class.java))
            }
            override fun onNoClicked() {
                // NO-OP
            }
        })
        // Writes an entry to the log file before showing, so each display is recorded.
        FileWrite.instance.save("ReconnectThresholdDialog shows up .", FileWrite.Level.INFO)
        mConfirmationDialog.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
        MeshEngineManager.shared.mEngine.hasReconnectThresholdDialogShownBefore = true
    }

    /**
     * Uses the same text and layout as the reconnect-threshold dialog, but its once-only guard is
     * the separate hasNetworkCrashedDialogShownBefore flag.
     */
    internal fun openResettingDialog() {
        when(this){
            is HomeActivity, is RoomActivity, is NodeActivity -> {
                // continue check
            }
            else ->{
                // do nothing
                return
            }
        }
        if(MeshEngineManager.shared.mEngine.hasNetworkCrashedDialogShownBefore){
            LogUtil.d("trace_check cannot show openResettingDialog because it was shown up before")
            return
        }
        val title = getString(R.string.title_connection_fail)
        val content = getString(R.string.content_connection_fail)
        val confirmButtonText = getString(R.string.connection_fail_confirm_btn)
        // create dialog
        val mConfirmationDialog = ConfirmationDialog.newInstance(
            title,
            content,
            confirmButtonText,
            null,
            false
        )
        // set cancel callback
        mConfirmationDialog.setDialogDelegate(object :
            ConfirmationDialog.ConfirmationDialogDelegate {
            override fun onYesClicked() {
                startActivity(Intent(this@BaseActivity, MeshRepairActivity::class.java))
            }
            override fun onNoClicked() {
                // NO-OP
            }
        })
        FileWrite.instance.save("ResettingDialog shows up .", FileWrite.Level.INFO)
        mConfirmationDialog.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
        MeshEngineManager.shared.mEngine.hasNetworkCrashedDialogShownBefore = true
    }

    /**
     * Registers this activity as the Bluetooth UI callback and the receiver before checking
     * Bluetooth state, and prompts when Bluetooth is off. Then it restarts checking and refreshes
     * any location popup that is showing.
     */
    override fun onResume() {
        super.onResume()
        isActivityResumed = true
        mBleWrapper.setUiInitializationCallback(this)
        mBleWrapper.registerBleReceiver()
        if(!mBleWrapper.isBluetoothEnabled){
            Utility.snackBar(getString(R.string.ble_required), window.decorView.rootView)
            showBleEnableDialog()
        }
        LogUtil.d("trace_check onResume name-> ${this::class.java.name}")

        //reset checking
        startCheckingForSomePage()

        // update location popup if needed
        toSetLocationPermissionPopup?.let {
            // Runs enableLocation again even after a dismissal, so if permission is now granted
            // but location services are off, the system-settings popup can follow.
            if(it.isShowing){
                if(mPermissionManager.isLocationPermissionGranted) it.dismiss()
                enableLocation()
            }
        }
        toSystemlocationSettingsPopup?.let {
            if(it.isShowing){
                // When location is still off, enableLocation may show this popup again.
                if(isLocationEnabled) it.dismiss() else enableLocation()
            }
        }
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_ENABLE_LOCATION_SERVICES.
     */
    private fun openSystemLocationSettings(){
        val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(settingsIntent, REQUEST_CODE_ENABLE_LOCATION_SERVICES)
    }

    /**
     * Returns the fine-location rationale flag. When it is true, a rationale dialog is scheduled
     * for the next resumed state. Its message is formatted with the display width, height and
     * density, and its OK button opens the app details settings.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkRationaleAndShowLocationDialog(): Boolean {
        val fine = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)

        LogUtil.d("trace_check rationale for location access is ->${fine}")
        if(fine) {
            val displayMetrics = resources.displayMetrics
            lifecycleScope.launchWhenResumed {
                val rationaleDialog = ConfirmationDialog.newInstance(
                    getString(R.string.location_rationale_title),
                    getString(
                        R.string.location_rationale_msg,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        displayMetrics.densityDpi
                    ) + getString(R.string.location_rationale_msg2),
                    getString(R.string.label_ok)
                )
                rationaleDialog.setDialogDelegate(object :
                    ConfirmationDialog.ConfirmationDialogDelegate {
                    override fun onYesClicked() {
                        val settingsIntent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                        startActivityForResult(settingsIntent, REQUEST_TO_APP_SETTINGS_PAGE)
                    }

                    override fun onNoClicked() {
                        // NO-OP
                    }
                })
                rationaleDialog.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
            }
        }
        return fine
    }

    /**
     * Runs inside a coroutine on each started state. Without the permission, it reads the stored
     * rejection count. A count of 0 requests the permission. A count of 1 or more shows the grant
     * popup after 200 ms on API 31+, stores count+1 and shows a toast, so a count of 2 becomes 3.
     * With the permission granted and location services off, API 31+ shows the system-settings
     * popup after 200 ms.
     */
    protected fun enableLocation(){
        lifecycleScope.launch {
            repeatOnLifecycleStarted {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!mPermissionManager.isLocationPermissionGranted) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                if(guideUserWhenLocationDeniedForever){
                                    LogUtil.d("trace_check user has either granted the location access or rejected it once && guideUserWhenLocationDeniedForever is true")
                                    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                                    defaultSharedPreferences.getInt("user_reject_location_access_count", 0).let {
                                        LogUtil.d("trace_check user has rejected the location access count->${it}")
                                        when(it){
                                            0 -> {
                                                // No explanation needed, we can request the permission.
                                                requestPermissions(
                                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCodePermissionLocation
                                                )

                                            }
                                            else -> {
                                                if(it >= 1){
                                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                                                        CoroutineScope(Dispatchers.Main).launch {
                                                            delay(200)
                                                            showGrantLocationToAppPopup()
                                                        }
                                                    }
                                                }
                                                // The count increases on every pass through this
                                                // branch, including when the popup is not shown
                                                // below API 31.
                                                defaultSharedPreferences.edit().let { editor ->
                                                    editor.putInt("user_reject_location_access_count", it + 1)
                                                    editor.apply()
                                                }
                                                ToastUtil.showToast(this@BaseActivity, getString(R.string.location_permission_required))
                                            }
                                        }
                                    }
                                }
                            }
                        }else {
                            if(!isLocationEnabled){
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        delay(200)
                                        showSwitchOnSystemLocationPopup()
                                    }
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Denial is found by looking for any PERMISSION_DENIED entry. An empty result array gives -1
     * and so takes the grant branch, which resets the count to 0.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            requestCodePermissionLocation -> {

                // If request is cancelled or user reject access permission, the result arrays are empty.

                val foundRejection = grantResults.indexOfFirst { it == PackageManager.PERMISSION_DENIED }
                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                defaultSharedPreferences.getInt("user_reject_location_access_count", 0).let {
                    if (foundRejection != -1){
                        LogUtil.d("trace_check user has rejected the location access onRequestPermissionsResult and rejectCount is $it ")
                                // Worked example: the first denial reads 0, so it only stores 1
                                // and shows the toast. A later denial reads 1 or more and shows
                                // the grant popup at once, with no SDK check or delay.
                                if(it>=1){
                                    showGrantLocationToAppPopup()
                                }
                                defaultSharedPreferences.edit().let { editor ->
                                    editor.putInt("user_reject_location_access_count", it + 1)
                                    editor.apply()
                                }
                                ToastUtil.showToast(this, getString(R.string.location_permission_required))
                            }
                            else {
                                LogUtil.d("trace_check user has granted the location access onRequestPermissionsResult ")
                                defaultSharedPreferences.edit().let { editor ->
                                    editor.putInt("user_reject_location_access_count", 0)
                                    editor.apply()
                                }
                            }
                        }
                    }
        }
    }

    /**
     * Only the location-settings request is handled here. Returning from the app details page
     * triggers nothing in this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ENABLE_LOCATION_SERVICES && !isLocationEnabled) {
           // location service is still off, so show the popup again
           showSwitchOnSystemLocationPopup()
        }
    }

    /**
     * Builds a non-cancelable platform dialog around the progress layout. A message line is added
     * only when the message is non-empty.
     */
    private fun dialogDownloadProgress(message: String): android.app.AlertDialog {
        if (message.isEmpty()) {
            return android.app.AlertDialog.Builder(this)
                .setView(
                    LayoutInflater.from(this@BaseActivity).inflate(
                        R.layout.dialog_progress_view,
                        null,
                        false
                    )
                )
                .setCancelable(false)
                .create()
        } else {
            return android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setView(
                    LayoutInflater.from(this@BaseActivity).inflate(
                        R.layout.dialog_progress_view,
                        null,
                        false
                    )
                )
                .setCancelable(false)
                .create()
        }

    }

    /**
     * The single progress dialog managed by showDialog, hideDialog and onDestroy.
     */
    private var mDialog: android.app.AlertDialog? = null

    override fun onBleEnabled(){

    }
    /**
     * Checks the adapter state again before prompting, so a stale callback does not open the
     * dialog.
     */
    override fun onBleDisabled() {
        if(!mBleWrapper.isBluetoothEnabled){
            Utility.snackBar(getString(R.string.ble_required), window.decorView.rootView)
            showBleEnableDialog()
        }
    }

    /**
     * Dismisses any progress dialog already showing before building a new one, so only one is ever
     * on screen.
     */
    fun showDialog(message: String = ""){
        if(mDialog!=null && mDialog!!.isShowing){
            mDialog?.dismiss()
            mDialog=null
        }
        mDialog = dialogDownloadProgress(message)
        mDialog!!.show()
    }

    /**
     * Dismisses the dialog but keeps the reference. The next showDialog call replaces it.
     */
    fun hideDialog(){
        mDialog?.dismiss()
    }




    /**
     * Unregisters the receiver registered in onResume, keeping the two calls paired.
     */
    override fun onPause() {
        super.onPause()
        isActivityResumed = false
        mBleWrapper.unregisterBleReceiver()
    }

    /**
     * Stores the new intent so that later getIntent calls return it instead of the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Dismisses a showing progress dialog before the activity window goes away, then drops the
     * reference.
     */
    override fun onDestroy() {
        if(mDialog!=null && mDialog!!.isShowing){
            mDialog?.dismiss()
        }
        mDialog=null
        super.onDestroy()
    }

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentDispatchingAndroidInjector;
    }

    /**
     * Builds the dialog once and makes it non-cancelable. OK asks the wrapper to enable Bluetooth.
     * Cancel disables Bluetooth and closes every activity in this task's affinity with
     * finishAffinity. The show call is skipped while finishing or when the dialog is already
     * visible.
     */
    private fun showBleEnableDialog() {

        if (mAlertDialog == null) {
            mAlertDialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.ble_required))
                .setPositiveButton(getString(R.string.label_ok))
                { dialog: DialogInterface?, which ->
                    mBleWrapper.enableBluetooth()
                }
                .setNegativeButton(getString(R.string.label_cancel))
                { dialog: DialogInterface, which ->
                    mBleWrapper.disableBluetooth()
                    dialog.dismiss()
                    finishAffinity()
                }.create()
            mAlertDialog?.setCancelable(false)
        }

        if(!isFinishing && mAlertDialog!=null && !mAlertDialog!!.isShowing){
            mAlertDialog?.show()
        }

    }

    /**
     * Returns true when the mesh engine reports a network connection. Otherwise it shows a
     * disconnection snackbar and returns false.
     */
    fun showErrorMessage() :Boolean{

        if(!MeshEngineManager.shared.mEngine.isNetworkConnected) {
            //No Internet Connection
            val message = getString(R.string.label_network_dicsonnection)
            Utility.snackBar(
                message,
                window.decorView.rootView
            )
            return  false
        }else{
            return true
        }
    }

    /**
     * Sets fontScale to 1.0 on the configuration of every Resources object returned here.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        resources.configuration.fontScale = 1.0f
        return resources
    }

    /**
     * Hides the keyboard while a focused view still exists, before the activity finishes.
     */
    override fun finish() {
        hideSoftKeyboard()
        super.finish()
    }

    /**
     * Hides the keyboard before another activity is launched through this overload.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        hideSoftKeyboard()
        super.startActivityForResult(intent, requestCode, options)
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        if (view != null) {
            val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
            manager?.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }
    }

    /**
     * Clears focus only when the view's id matches one of the ids. It stops at the first match.
     */
    private fun clearViewFocus(v: View?, vararg ids: Int){
        var touchView = v
        if (touchView != null) {
            for (id in ids) {
                if (touchView.id == id) {
                    touchView.clearFocus();
                    break;
                }
            }
        }
    }

    /**
     * True only for an EditText whose id is among the given ids.
     */
    private fun isFocusEditText(v: View?, vararg ids: Int): Boolean {
        return v is EditText && ids.any { v.id == it }
    }

    /**
     * Compares the touch point with each view's on-screen box, using strict bounds, so edges count
     * as outside. For example, a 50x40 view at (100,200) matches only for x between 100 and 150
     * and y between 200 and 240, exclusive.
     */
    private fun isTouchView(views: Array<View>?, ev: MotionEvent): Boolean {
        if (views == null || views.isEmpty()) {
            return false;
        }
        val loc = IntArray(2);
        for (view in views) {
            view.getLocationOnScreen(loc);
            val left = loc[0];
            val top = loc[1];
            if (ev.x > left && ev.x < left + view.width && ev.y > top
                && ev.y < top + view.height) {
                return true
            }

        }
        return false;
    }

    /**
     * Looks up each id in this activity and skips ids with no view, then uses the same strict
     * bounds test as the overload that takes views.
     */
    private fun isTouchView(ids: IntArray? , ev: MotionEvent): Boolean {
        ids?.let {
            val loc = IntArray(2);
            for (id in it) {
                val v = findViewById<View>(id);
                if (v == null) {
                    continue;
                }
                v.getLocationOnScreen(loc);
                val left = loc[0];
                val top = loc[1];
                if (ev.x > left && ev.x < left + v.getWidth() && ev.y > top
                    && ev.y < top + v.getHeight()) {
                    return true
                }
            }
        }

        return false;
    }

    /**
     * Acts only on ACTION_DOWN. If the focused view is a listed EditText and the touch lands
     * outside every listed view, it force-hides the keyboard and clears that focus. The event is
     * still dispatched normally in every path.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //不拦截的view，正常处理事件
            if (isTouchView(filterViewByIds(), ev)) {
                return super.dispatchTouchEvent(ev);
            }
            //没有需要隐藏键盘的控件，正常处理事件
            if (hideSoftByEditViewIds().isEmpty()) {
                return super.dispatchTouchEvent(ev);
            }
            val touchView = currentFocus
            //判断是否需要隐藏键盘
            if (isFocusEditText(touchView, *hideSoftByEditViewIds())) {
                if (isTouchView(hideSoftByEditViewIds(), ev)) {
                    return super.dispatchTouchEvent(ev);
                }
                //隐藏键盘
                KeyBoardUtils.hideInputForce(this);
                //清除输入框焦点
                clearViewFocus(touchView, *hideSoftByEditViewIds());
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Ids of edit texts whose keyboard should close on an outside touch. The empty default turns
     * this behavior off.
     */
    open fun hideSoftByEditViewIds(): IntArray {
        return IntArray(0);
    }

    /**
     * Views whose touches skip the keyboard handling. The null default means none.
     */
    open fun filterViewByIds(): Array<View>? {
        return null
    }

    /**
     * AUTO_CHECKING checks location in every onCreate. CHECKING_WHEN_DEVICE_EXIST checks only when
     * the mesh has devices. NEVER skips the automatic check.
     */
    enum class AutoCheckLocationType {
        AUTO_CHECKING, NEVER, CHECKING_WHEN_DEVICE_EXIST
    }

}
