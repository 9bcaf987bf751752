/*
 * Runs a screen that lists nearby Bluetooth lights and, for a chosen light, downloads firmware and
 * runs an over-the-air upgrade so the light can be used with a voice-assistant home app. At
 * startup, an OTA URL request goes to AddDevicePresenter, and its onOtaUrlFound callback starts
 * the BLE scan whose results fill GoogleHomeAdapter. An Enable or Check-for-update click caches
 * the row's holder in otaHolder, downloads firmware, then hands the file to AddDeviceOtaPresenter.
 * Progress, cancel and failure callbacks all repaint that cached row through updateUI. The global
 * Constants.isWorkingWithDevice flag is raised while a device job runs and lowered on cancel,
 * refresh or disconnect.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ble.BleWrapperUiCallbacks
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.HTMLWebClientForApp
import com.renbevia.smartplus.presentation.components.ICallBackFromHttpClient
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.view.adddevice.AddDeviceContract
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter
import com.renbevia.smartplus.presentation.view.adddevice.AddDevicePresenter
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import javax.inject.Inject

import timber.log.Timber

class GoogleHomeActivity : BaseActivity(), View.OnClickListener, GoogleHomeAdapter.GoogleHomeClickDelegate,
    BleWrapperUiCallbacks.BleScanCallback, AddDeviceContract.View, ICallBackFromHttpClient,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Watchdog task that upgradeProgress re-arms on every progress report; cancelOTA cancels it.
     */
    private var timerTask: TimerTask? = null
    /**
     * Timer that runs timerTask; it is rebuilt on each progress report and cancelled in onDestroy.
     */
    private var timerOfUpgradeProcess: Timer? = null
    /**
     * Row whose OTA is running, set by onUpdateClick or onCheckForUpdateDevice. The download,
     * progress, cancel and updateOTA callbacks read it, so they must not fire before one of those
     * clicks, or this lateinit field throws.
     */
    internal lateinit var otaHolder: GoogleHomeAdapter.GoogleHomeHolder
    /**
     * True when the running job came from the Enable button, false when it came from Check for
     * update; after a cancel or disconnect, updateUI uses it to decide which of the two row
     * buttons becomes visible again.
     */
    private var isEnable: Boolean = false


    @Inject
    lateinit var mAddDevicePresenter: AddDevicePresenter

    /**
     * Passed to the adapter in addDeviceForUpdateCheck; this class only hands it along.
     */
    private var deviceMap: HashMap<String, Boolean> = HashMap();

    /**
     * Created directly in initView rather than injected; it performs the upgrade once a firmware
     * file exists.
     */
    internal lateinit var mRoomOtaPresenter: AddDeviceOtaPresenter

    private lateinit var mGoogleHomeAdapter: GoogleHomeAdapter

    /**
     * When true, an UPGRADE stage at progress 0 reads "enabling" rather than "upgrading"; cleared
     * by a Check-for-update click.
     */
    internal var isEnablePress: Boolean = true

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    internal var mOTACompleted: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must precede super.onCreate so that the injected presenters exist before
        // initView uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_home)
        // initView must run before initMembers: it attaches this view to the presenters and builds
        // the adapter that the scan callbacks fill.
        initView()
        initMembers()
        initListener()
        removeGoogleHomeForEU()
        setUpGoogleText()
        //This flag  used for identify OTA process running or not
        Constants.isWorkingWithDevice = false
        removeNetworkIndicator()
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "App", "Info", "GoogleHomeKit screen is opened")
        var imageView = findViewById<ImageView>(R.id.tv_header_title)
        Utility.setDimenForLogo(imageView, resources)
    }

    private fun removeNetworkIndicator() {
        findViewById<RelativeLayout>(R.id.relative_proxy_indicator).visibility = View.GONE
    }

    private fun removeGoogleHomeForEU() {
        if (Utility.isEUBuild()) {
            findViewById<Button>(R.id.button_google_home).visibility = View.GONE
            findViewById<TextView>(R.id.txt_to_open_google_home).visibility = View.GONE
        }
    }

    private fun setUpGoogleText() {
        if (Utility.isEUBuild()) {
            setUpWebForEU()
        } else {
            findViewById<TextView>(R.id.tvHeading).visibility = View.VISIBLE
            val headingNote = this.resources.getString(R.string.label_ready_for_google_home_note)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                findViewById<TextView>(R.id.tvHeadingNote).text =
                    Html.fromHtml(headingNote, Html.FROM_HTML_MODE_LEGACY, ImageGetter(), null)
            else
                findViewById<TextView>(R.id.tvHeadingNote).text =
                    Html.fromHtml(headingNote, ImageGetter(), null)
        }

    }

    private fun setUpWebForEU() {
        findViewById<WebView>(R.id.webView_google).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webView_google).loadDataWithBaseURL(
            "",
            getString(R.string.label_google_html_data), "text/html", "UTF-8", ""
        )
        findViewById<WebView>(R.id.webView_google).webViewClient = HTMLWebClientForApp(this, "google_here")

    }


    override fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        if (Utility.isEUBuild()) {
            findViewById<ImageView>(R.id.imgLogoEu).visibility = View.VISIBLE
        }
        mRoomOtaPresenter = AddDeviceOtaPresenter()
        mRoomOtaPresenter.setView(this as AddDeviceContract.View)
        mAddDevicePresenter.setView(this as AddDeviceContract.View)
        mAddDevicePresenter.onViewCreated()
        setUpRecyclerView()
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setColorSchemeResources(R.color.colorPrimary)

    }

    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewGoogleHome).layoutManager = LinearLayoutManager(this)
        mGoogleHomeAdapter = GoogleHomeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerViewGoogleHome).adapter = mGoogleHomeAdapter
        Utility.storeLogToTextFile(
            Utility.getTimeFromSystem(),
            "App", "Info", "GoogleHomeKit screen : Recycler view is setup"
        )
    }

    override fun initMembers() {
        // The empty type and null device mean onOtaUrlFound only stores the path and starts
        // scanning, without downloading anything.
        getOtaUrl("", null)
        // With false, only the presenter's scan starts; the wrapper scan begins later in
        // onOtaUrlFound.
        startBLEScan(false)
    }

    private fun getOtaUrl(type: String, device: BluetoothDevice?) {
        mAddDevicePresenter.getOtaFileUrlForGoogle(type, device)
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "App", "Info", "GoogleHomeKit screen : OTA Url is called")
    }

    override fun initListener() {
        findViewById<Button>(R.id.buttonHelp).setOnClickListener(this)
        findViewById<Button>(R.id.button_google_home).setOnClickListener(this)
        mBleWrapper.setUiBleScanCallback(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(this)
    }

    private fun startBLEScan(getDevicesData: Boolean) {
        mAddDevicePresenter.startScanningDevices()
        if (getDevicesData)
            // refreshList passes true so the wrapper scan restarts at once, filtered by the
            // presenter's cloud device data.
            mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                stopBLEScan()
                onBackPressed()
                // The adapter forgets which rows were marked enabled, so reopening the screen
                // starts clean.
                mGoogleHomeAdapter.clearEnabledItems()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.buttonHelp -> loadUrl()

            R.id.button_google_home -> openGoogleHomeApplication()
        }
    }

    private fun loadUrl() {
        var googleUrl = ""

        if (Utility.isEUBuild()) {
            // In EU builds, the help page depends on the device language: "de" gets its own page,
            // and every other language, listed or not, gets the same page.
            when (Locale.getDefault().language) {
                "en" -> googleUrl =
                    "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"

                "de" -> googleUrl =
                    "https://www.lighting-vendor-de.example/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte/index.jsp"
                "es" -> googleUrl =
                    "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                "fr" -> googleUrl =
                    "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                "it" -> googleUrl =
                    "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                else -> googleUrl =
                    "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
            }

        } else {
            googleUrl = "https://consumer.lamp-brand.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp"
        }


        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl)))
    }


    override fun onDestroy() {
        timerOfUpgradeProcess?.cancel()
        mAddDevicePresenter.onViewDestroyed()
        super.onDestroy()
    }

    private fun openGoogleHomeApplication() {
        var GOOGLE_HOME_APP_NAME = "com.google.android.apps.chromecast.app"
        // A package is treated as installed when its package info can be read.
        var isExistsGoogleHomeApp = isAppInstalled(this, GOOGLE_HOME_APP_NAME)
        if (isExistsGoogleHomeApp) {
            val intent = packageManager.getLaunchIntentForPackage(GOOGLE_HOME_APP_NAME)
            startActivity(intent)
        } else if (Utility.isEUBuild()) {
            try {
                // The market scheme opens a store app. When no activity handles it, the catch
                // opens the same listing as a web page instead.
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$GOOGLE_HOME_APP_NAME"))
                )
            } catch (e: android.content.ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$GOOGLE_HOME_APP_NAME")
                    )
                )
            }
        } else {
            // In non-EU builds, with the app missing, the user gets only a toast.
            Toast.makeText(this, "There is no Google Home Application in mobile", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Check whether the app is installed or not.
     */
    private fun isAppInstalled(activity: Activity, appUri: String): Boolean {
        val packageManager = activity.packageManager
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false here.
            packageManager.getPackageInfo(appUri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

    }

    /*
    * this method is tied with the enable button click
    * */
    override fun onUpdateClick(device: BluetoothDevice, mHolder: GoogleHomeAdapter.GoogleHomeHolder) {
        if (Utility.isConnectedToInternet(this)) {
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "App", "Info", "Enable button is pressed")
            // Scanning stops and pull-to-refresh is disabled so the list is not cleared while the
            // cached row is being upgraded.
            stopBLEScan()
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = false
            isEnablePress = true
            isEnable = true
            mHolder.deviceCheckForLight.gone()
            otaHolder = mHolder
            // An empty URL means the presenter has none cached for this device. The URL is then
            // requested with type "DOWNLOAD_FIRMWARE", and onOtaUrlFound starts the download once
            // it arrives.
            var url = mAddDevicePresenter.getDeviceSpecificURL(device)
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "App", "Info", "Firmware URL for : ${device.name} = $url")
            mGoogleHomeAdapter.addDeviceIfEnabled(device.name)
            if (url.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(device, url, "Google_Firmware")
                // Registers the target device with the OTA presenter ahead of the download
                // finishing, so status 2 in sendProgressUpdateToActivity can start the upgrade on
                // it.
                mRoomOtaPresenter.selectedDevice(device)
            } else {
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
            }
            Constants.isWorkingWithDevice = true
        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), findViewById<RelativeLayout>(R.id.container))
        }
    }


    override fun onDeviceFound(uuid: UUID, name: String) {}

    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {}

    override fun onBleDevicesBatchResult(devices: List<BluetoothDevice>) {
        addBleDevices(devices)
    }

    override fun onMeshDeviceFound(uuid: UUID, name: String, device: BluetoothDevice) {
        addBleDevice(uuid, name, device)
    }

    override fun onBleDeviceFound(device: BluetoothDevice, deviceName: String?) {
        addBleDevice(device, deviceName)
        hideProgressBar()
    }

    override fun onDeviceConnect(device: BluetoothDevice?, mGattCallback: AddDeviceOtaPresenter.GattCallback): BluetoothGatt? {
        if (device == null) {
            showMessage(getString(R.string.error_connect, null, null))
            return null
        }
        val connectionIndicator = false
        // autoConnect false asks for a direct connection now rather than waiting for the device to
        // appear. A null result is reported but still returned to the caller.
        val gatt = device.connectGatt(this, connectionIndicator, mGattCallback)
        if (gatt == null) {
            showMessage(getString(R.string.error_connect, device.name, device.address))
        }
        return gatt
    }

    override fun deviceConnected(status: Boolean) {
        runOnUiThread(GoogleHomeActivityDeviceConnectedClosure(this, status))
    }

    override fun onDeviceDisconnect(mPickedDeviceGatt: BluetoothGatt) {
        mPickedDeviceGatt.disconnect()
    }

    override fun upgradeProgress(progress: String) {
        Timber.d("Progress :- $progress")
        // Each progress report restarts a 3000 ms countdown, so the failure closure runs only
        // after 3 s with no further reports.
        setUpTimerForCallBackFailure(progress)
        // Callbacks may arrive off the main thread, so view changes are posted to the UI thread.
        runOnUiThread(GoogleHomeActivityUpgradeProgressClosure(this, progress))
    }


    override fun upgradeCancel() {
        runOnUiThread {
            otaHolder.deviceCheckForLight.show()
            // Progress 0 with stage UPGRADE resets the bar, and updateUI shows the cancel label
            // plus whichever row button matches isEnable.
            updateUI("UPGRADE_CANCEL", 0, "UPGRADE", otaHolder)
        }
    }

    override fun downloadFirmwareFile(device: BluetoothDevice, mHolder: GoogleHomeAdapter.GoogleHomeHolder, node: String) {}

    override fun sendProgressUpdateToActivity(value: Int, status: Int?, firmwarePath: String) {
        // Status codes are 1 for download progress, 2 for download finished and 3 for download
        // failed. Any other value, including null, is ignored.
        when (status) {
            1 -> {
                updateUI("UPGRADE_INPROGRESS", value, "DOWNLOAD", otaHolder)
            }

            2 -> {
                var file = File(firmwarePath)
                // A finished download is trusted only if the file is actually on disk. For
                // example, status 2 with a missing path shows the failure state, and no upgrade is
                // started.
                if (file.exists()) {
                    updateUI("FIRMWARE_DOWNLOAD_SUCCESS", 100, "DOWNLOAD", otaHolder)
                    mRoomOtaPresenter.startUpgradeLight(file)
                } else {
                    updateUI("FIRMWARE_DOWNLOAD_FAIL", 0, "DOWNLOAD", otaHolder)
                    Timber.d("FIle Not Found")
                }
            }

            3 -> {
                otaHolder.deviceCheckForLight.show()
                updateUI("FIRMWARE_DOWNLOAD_FAIL", 0, "DOWNLOAD", otaHolder)
                // After a failed download, pull-to-refresh is turned back on, since onUpdateClick
                // had disabled it.
                findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = true
            }

            else -> {

            }

        }

    }

    internal fun updateOTA() {
        runOnUiThread {
            mRoomOtaPresenter.initiateOtaUpdate()
            updateUI("UPGRADE_INPROGRESS", 0, "UPGRADE", otaHolder)
        }
        // This flag is set on the calling thread, so it may change before the posted UI work runs.
        Constants.isWorkingWithDevice = true
    }

    override fun onOtaUrlFound(otaFirmwarePath: String, type: String, device: BluetoothDevice?) {
        Timber.d("otaFirmwarePath: $otaFirmwarePath")
        // Every URL reply restarts the wrapper scan, including the initial one from initMembers.
        mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())
        if (otaFirmwarePath.isNotEmpty())
            // The latest non-empty path is kept in default shared preferences under
            // KEY_LATEST_FIRMWARE_PATH.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("KEY_LATEST_FIRMWARE_PATH", otaFirmwarePath).apply()

        // Only requests made from a row click carry "DOWNLOAD_FIRMWARE". Those always pass a
        // non-null device, which the !! relies on.
        if (otaFirmwarePath.isNotEmpty() && type === "DOWNLOAD_FIRMWARE") {
            mAddDevicePresenter.downloadFirmwareFile(device!!, otaFirmwarePath, "Google_Firmware")
            mRoomOtaPresenter.selectedDevice(device)
        }

    }


    private fun addBleDevice(uuid: UUID, deviceName: String, device: BluetoothDevice) {
        mGoogleHomeAdapter.addDevice(uuid, deviceName, device)
        hideProgressBar()
    }

    private fun addBleDevice(bleDevice: BluetoothDevice, deviceName: String?) {
        mGoogleHomeAdapter.addBleDevice(bleDevice, deviceName)
    }

    private fun addBleDevices(bleDevices: List<BluetoothDevice>) {
        mGoogleHomeAdapter.addBleDevices(bleDevices)
        hideProgressBar()
    }

    /**
     * The contract interfaces require these callbacks, and this screen takes no action on them.
     */
    override fun onScanFailed() {}

    override fun onProvisionedDeviceFound(deviceName: String) {}

    override fun exportMeshNetwork() {}

    override fun onProvisionComplete(uuid: UUID, unicastAddress: Byte) {}

    override fun onNodeClick(deviceName: String, position: Int) {}

    override fun deviceProvisionFailed() {}

    override fun showErrorMessage(stringId: Int, name: String, addr: String) {}

    private inner class ImageGetter : Html.ImageGetter {
        override fun getDrawable(source: String): Drawable? {
            // Only the ic_done.png image in the heading HTML is resolved; any other source yields
            // null.
            if (source == "ic_done.png") {
                //if source is ic_done, return the drawable
                val drawable = resources.getDrawable(R.drawable.ic_done, null)
                // Html needs explicit bounds on the drawable; here they are its intrinsic size.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                return drawable
            }
            return null
        }
    }

    @SuppressLint("DefaultLocale")
    override fun showMessage(message: String) {}

    private fun setUpTimerForCallBackFailure(progress: String) {
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Google : Inside Timer function")
        // Cancelling the previous task keeps only one countdown pending at a time.
        if (timerTask != null) {

            timerTask?.cancel()
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Google : Cancel TimerTask ")
        } else {
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Google : TimerTask is null : For first time")
        }
        timerOfUpgradeProcess?.cancel()
        timerOfUpgradeProcess = Timer()
        timerTask = GoogleHomeActivitySetUpTimerForCallBackFailureClosure(this, progress)
        // The task runs once, 3000 ms after scheduling, unless another progress report or
        // cancelOTA cancels it first.
        timerOfUpgradeProcess?.schedule(timerTask, 3000)
    }


    @SuppressLint("DefaultLocale")
    internal fun updateUI(type: String, progressVal: Int, stage: String, mHolder: GoogleHomeAdapter.GoogleHomeHolder) {
        // Each type is a row state; an unlisted type leaves the row untouched.
        when (type) {

            "UPGRADE_INPROGRESS" -> {
                mHolder.cardLayoutGoogleProgress.show()
                // DOWNLOAD hides the cancel button, because only the upgrade stage can be
                // cancelled from the row.
                if (stage === "DOWNLOAD") {
                    mHolder.deviceCancelOTA.hide()
                    mHolder.provisioningDeviceLabel.show()
                    mHolder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                } else if (stage == "UPGRADE") {
                    // Examples: progress 0 after an Enable click reads "enabling"; progress 40, or
                    // 0 after a Check-for-update click, reads "upgrading" with the bar at 40 or 0.
                    if (progressVal == 0 && isEnablePress) {
                        mHolder.provisioningDeviceLabel.show()
                        mHolder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                        mHolder.deviceCancelOTA.show()
                    } else {
                        mHolder.provisioningDeviceLabel.show()
                        mHolder.provisioningDeviceLabel.text = getString(R.string.text_upgrading)
                        mHolder.googleDeviceProgressBar.progress = progressVal
                        mHolder.deviceCancelOTA.show()
                    }
                } else if (stage == "ENABLE") {
                    mHolder.provisioningDeviceLabel.show()
                    mHolder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                    mHolder.googleDeviceProgressBar.progress = progressVal
                }
            }

            "FIRMWARE_DOWNLOAD_SUCCESS" -> {
                mHolder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                mHolder.cardLayoutGoogleProgress.show()
                mHolder.deviceCancelOTA.hide()
            }

            "FIRMWARE_DOWNLOAD_FAIL" -> {
                mHolder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                mHolder.googleDeviceProgressBar.progress = 0
                mHolder.cardLayoutGoogleProgress.show()
                mHolder.deviceCancelOTA.hide()
            }

            "UPGRADE_CANCEL" -> {

                mHolder.provisioningDeviceLabel.show()
                mHolder.provisioningDeviceLabel.text = getString(R.string.text_upgrading_cancel)
                mHolder.googleDeviceProgressBar.progress = 0
                mHolder.cardLayoutGoogleProgress.show()
                mHolder.deviceCancelOTA.hide()
                Constants.isWorkingWithDevice = false
                // The button the click hid comes back: Enable when isEnable is true, otherwise
                // Check for update.
                if (isEnable) {
                    mHolder.deviceCheckForLight.visibility = View.VISIBLE
                    mHolder.deviceCheckForUpdateLight.visibility = View.GONE
                } else {
                    mHolder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                    mHolder.deviceCheckForLight.visibility = View.GONE
                }
            }

            "UPGRADE_DEVICE_DISCONNECTED" -> {
                mHolder.provisioningDeviceLabel.show()
                mHolder.googleDeviceProgressBar.progress = 0
                // Unlike cancel, a disconnect removes the progress card entirely (gone) rather
                // than showing a status.
                mHolder.cardLayoutGoogleProgress.gone()
                mHolder.deviceCancelOTA.hide()
                Constants.isWorkingWithDevice = false
                if (isEnable) {
                    mHolder.deviceCheckForLight.visibility = View.VISIBLE
                    mHolder.deviceCheckForUpdateLight.visibility = View.GONE
                } else {
                    mHolder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                    mHolder.deviceCheckForLight.visibility = View.GONE
                }
            }

        }

    }

    internal fun refreshList() {
        Constants.isWorkingWithDevice = false
        // Clears the rows before rescanning; the progress bar stays up until the first device
        // result calls hideProgressBar.
        mGoogleHomeAdapter.clearDeviceList()
        showProgressBar()
        startBLEScan(true)
    }

    override fun onStop() {
        super.onStop()
        // Scanning stops whenever the screen leaves the foreground, and only refreshList or
        // onOtaUrlFound restarts it.
        stopBLEScan()
    }

    internal fun stopBLEScan() {
        mBleWrapper.stopScanning()
        mAddDevicePresenter.stopScanning()
    }

    override fun onCheckForUpdateDevice(device: BluetoothDevice, mHolder: GoogleHomeAdapter.GoogleHomeHolder) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            isEnablePress = false
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = false
            isEnable = false
            mHolder.deviceCheckForUpdateLight.gone()
            otaHolder = mHolder
            var url = mAddDevicePresenter.getDeviceSpecificURL(device)

            // The third argument marks the device in deviceMap-related adapter state as under
            // update check.
            mGoogleHomeAdapter.addDeviceForUpdateCheck(deviceMap, device.name, true)

            if (url.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(device, url, "Google_Firmware")
                mRoomOtaPresenter.selectedDevice(device)
            } else {
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
            }
        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), findViewById<RelativeLayout>(R.id.container))
        }
    }

    override fun openGoogleHomeOrAlexaApplication() {
        openGoogleHomeApplication()
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarGoogle).gone()
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).show()
    }

    private fun showProgressBar() {
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).gone()
        findViewById<ProgressBar>(R.id.progressBarGoogle).show()
    }

    override fun cancelOTA(isEnablePressed: Boolean) {
        // Only the pending task is cancelled; the Timer stays alive until the next progress report
        // or onDestroy replaces or cancels it.
        timerTask?.cancel()
        // The caller states which button started the job, so the cancel state restores the
        // matching row button.
        isEnable = isEnablePressed
        runOnUiThread(GoogleHomeActivityCancelOTAClosure(this))
        Constants.isWorkingWithDevice = false
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = true
    }

    override fun onRefresh() {
        // The swipe spinner is dismissed at once, because refreshList shows its own progress bar
        // in place of the list.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        refreshList()
    }
}
