/*
 * Lists nearby Bluetooth lights and lets the user enable a feature on them or check them for an
 * update, and either action downloads a firmware file and pushes it to the light over the air. An
 * injected AddDevicePresenter fetches firmware URLs, scans and downloads, and a locally built
 * AddDeviceOtaPresenter runs the upgrade on the selected light; each one reports back through the
 * AddDeviceContract.View callbacks implemented here. Scan results flow into AlexaHomeKitAdapter,
 * whose row holder for the light being updated is kept in otaHolder so that progress, cancel and
 * failure callbacks can redraw that row. The global Constants.isWorkingWithDevice flag is raised
 * while an update runs and cleared on cancel, disconnect, refresh and creation. Each progress
 * report re-arms a 3-second timer.
 */
package com.renbevia.smartplus.presentation.view.alexahomekit

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.ActivityNotFoundException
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
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import javax.inject.Inject

import timber.log.Timber

/**
 * The adapter calls back through AlexaFirmwareDelegate for row buttons, the BLE wrapper through
 * BleScanCallback, and the two presenters through AddDeviceContract.View, so one instance serves
 * as the sink for every event source on this screen.
 */
class AlexaHomeKitActivity : BaseActivity(), BleWrapperUiCallbacks.BleScanCallback, AddDeviceContract.View,
    AlexaHomeKitAdapter.AlexaFirmwareDelegate, ICallBackFromHttpClient, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in setUpRecyclerView; scan callbacks write into it, so it must exist before any scan
     * starts.
     */
    private lateinit var mAlexaFirmwareAdapter: AlexaHomeKitAdapter
    @Inject
    lateinit var mAddDevicePresenter: AddDevicePresenter
    /**
     * Built by hand in initView rather than injected, and it is given this activity as its view
     * before any update starts.
     */
    internal lateinit var mRoomOtaPresenter: AddDeviceOtaPresenter
    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    internal var mOTACompleted: Boolean = false
    /**
     * Holds at most one timer; setUpTimerForCallBackFailure cancels the old one before creating
     * the next, and onDestroy cancels whatever is left.
     */
    private var timerOfUpgradeProcess: Timer? = null
    /**
     * The pending watchdog task; cancelOTA cancels it so it cannot fire after the user stops an
     * update.
     */
    private var timerTask: TimerTask? = null
    /**
     * The row holder of the light currently being updated, assigned in onUpdateClick and
     * onCheckForUpdateDevice; callbacks that reach it before either has run throw
     * UninitializedPropertyAccessException.
     */
    internal lateinit var otaHolder: AlexaHomeKitAdapter.AlexaFirmwareHolder
    /**
     * True when the running update came from the enable button and false when it came from the
     * update check; the cancel and disconnect states use it to decide which of the two row buttons
     * reappears.
     */
    private var isEnable: Boolean = false
    /**
     * Handed to the adapter on each update check; this class never writes to it.
     */
    private val deviceMap = HashMap<String, Boolean>()
    /**
     * Resolves inline images for the HTML note text, and only the name ic_done.png maps to a
     * drawable.
     */
    private inner class ImageGetter : Html.ImageGetter {        override fun getDrawable(source: String): Drawable? {
            if (source == "ic_done.png") {
                (this@AlexaHomeKitActivity.resources.getDrawable(R.drawable.ic_done,null)).apply {
                    // Spanned text draws a drawable only inside its bounds, so the drawable gets
                    // its intrinsic size here or it would render with zero size.
                    this.setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
                    return this
                }
            }
            // Any other image name yields null, and the HTML renderer then falls back to its
            // placeholder instead of a picture.
            return null
        }
    }

    /**
     * Tells updateUI which label to show at zero upgrade progress: true shows the enabling label,
     * false shows the upgrading label.
     */
    internal var isEnablePress: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that the injected presenter and navigator are
        // set before initView uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alexa_firmware)
        initView()
        // Must follow initView because it starts the URL lookup and scan whose results are written
        // into the adapter that initView creates.
        initMembers()
        initListener()
        removeAlexaFirmwareForEU()
        setUpAlexaText()
        // Clears the global busy flag on entry so that no earlier screen's update state carries
        // over.
        Constants.isWorkingWithDevice = false
        removeNetworkIndicator()
        Utility.setDimenForLogo(findViewById(R.id.tv_header_title), resources)
    }

    private fun removeNetworkIndicator() {
        val networkIndicator: RelativeLayout = findViewById(R.id.relative_proxy_indicator)
        networkIndicator.visibility = View.GONE
    }

    /**
     * On EU builds both the button that opens the external app and its label are hidden;
     * setUpAlexaText then shows the same HTML in a WebView instead.
     */
    private fun removeAlexaFirmwareForEU() {
        if (Utility.isEUBuild()) {
            val alexaLink: Button = findViewById(R.id.button_alexa_firmware)
            alexaLink.visibility = View.GONE
            val alexaLabel: TextView = findViewById(R.id.txt_to_open_alexa_firmware)
            alexaLabel.visibility = View.GONE
        }
    }

    /**
     * Non-EU builds render the HTML string resource into a TextView, with ImageGetter supplying
     * the inline check-mark image.
     */
    private fun setUpAlexaText() {
        if (Utility.isEUBuild()) {
            setUpWebForEU()
        } else {
            val headingTvAlexa: TextView = findViewById(R.id.tvHeadingAlexaFirmware)
            headingTvAlexa.visibility = View.VISIBLE
            val dataAlexa = resources.getString(R.string.label_alexa_html_data)
            // On API 24 and above the flag-taking overload of fromHtml is used; older versions
            // only have the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val headingTvAlexaNote: TextView = findViewById(R.id.tvHeadingNoteAlexaFirmware)
                headingTvAlexaNote.text =
                    Html.fromHtml(dataAlexa, Html.FROM_HTML_MODE_LEGACY, ImageGetter(), null)
            } else {
                val headingTvAlexaNote: TextView = findViewById(R.id.tvHeadingNoteAlexaFirmware)
                headingTvAlexaNote.text = Html.fromHtml(dataAlexa, ImageGetter(), null)
            }
        }
    }

    /**
     * EU builds show the HTML in a WebView, and the page's events go to HTMLWebClientForApp.
     */
    private fun setUpWebForEU() {
        findViewById<WebView>(R.id.webView_alexa_firmware).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webView_alexa_firmware).loadDataWithBaseURL(
            "",
            getString(R.string.label_alexa_html_data),
            "text/html",
            "UTF-8",
            ""
        )

        findViewById<WebView>(R.id.webView_alexa_firmware).webViewClient =
            HTMLWebClientForApp(this, "")
    }

    /**
     * Sets up the toolbar, wires both presenters to this view and builds the list.
     * mAddDevicePresenter.onViewCreated runs after setView so that the presenter already has its
     * view when it starts.
     */
    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)//setting up back button in actionBar
        }
        if (supportActionBar != null) {
            supportActionBar?.title = ""
        }

        if (Utility.isEUBuild()) {
            findViewById<ImageView>(R.id.imgLogoEu).visibility = View.VISIBLE
        }

        /**
         * This Presenter is  only for OTA
         */
        mRoomOtaPresenter = AddDeviceOtaPresenter()
        // Because this presenter is not injected, it has no view until this call, and upgrade
        // callbacks depend on it.
        mRoomOtaPresenter.setView(this@AlexaHomeKitActivity)
        /**
         * This Presenter is for connect and Function call
         */
        mAddDevicePresenter.setView(this@AlexaHomeKitActivity)
        mAddDevicePresenter.onViewCreated()
        setUpRecyclerView()
        // The pull-to-refresh spinner is given the primary colour; onRefresh hides that spinner at
        // once and shows this screen's own progress bar instead.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setColorSchemeResources((R.color.colorPrimary))
    }

    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewAlexaFirmware).layoutManager =
            LinearLayoutManager(this@AlexaHomeKitActivity)
        mAlexaFirmwareAdapter = AlexaHomeKitAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerViewAlexaFirmware).adapter = mAlexaFirmwareAdapter
    }

    /**
     * A first URL lookup with an empty type and no device only caches the firmware path.
     * onOtaUrlFound then starts the wrapper scan that fills the list.
     */
    override fun initMembers() {
        getOtaUrl("", null)
        startBLEScan(false)
    }

    /**
     * The result arrives asynchronously in onOtaUrlFound, which receives the same type and device;
     * a type of DOWNLOAD_FIRMWARE there also starts the download.
     */
    private fun getOtaUrl(type: String, device: BluetoothDevice?) {
        mAddDevicePresenter.getOtaFileUrlForAlexaFirmware(type, device)

    }

    /**
     * The presenter scan always starts. The wrapper scan, which is fed the cloud device data,
     * starts only when getDevicesData is true, as on a manual refresh.
     */
    private fun startBLEScan(getDevicesData: Boolean) {
        mAddDevicePresenter.startScanningDevices()
        if (getDevicesData) {
            mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())
        }
    }

    override fun initListener() {
        findViewById<Button>(R.id.buttonHelp).setOnClickListener(this)
        findViewById<Button>(R.id.button_alexa_firmware).setOnClickListener(this)
        // Registers this activity for wrapper scan results, which arrive in
        // onBleDevicesBatchResult, onBleDeviceFound and onMeshDeviceFound.
        mBleWrapper.setUiBleScanCallback(this@AlexaHomeKitActivity)
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(this)
    }

    /**
     * The toolbar back arrow stops both scans before leaving and clears the adapter's record of
     * enabled rows.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                stopBLEScan()
                onBackPressed()
                mAlexaFirmwareAdapter.clearEnabledItems()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the help and open-app buttons are routed here; any other view id is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonHelp -> {
                loadUrl()
            }

            R.id.button_alexa_firmware -> {
                openAlexaApplication()
            }

            else -> {
            }

        }
    }

    /**
     * Chooses a help page by build and, for EU builds, by device language. Only German gets its
     * own page, and every other language, listed or not, gets the same English page.
     */
    private fun loadUrl() {

        val url: String = if (Utility.isEUBuild()) {
                when (Locale.getDefault().language) {
                    "de" -> "https://de.lightmaker.example/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte/index.jsp"
                    "en" -> "https://www.lightmaker.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                    "fr" -> "https://www.lightmaker.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                    "it" -> "https://www.lightmaker.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                    "es" -> "https://www.lightmaker.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                    else ->
                        "https://www.lightmaker.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                }
            } else {
                "https://consumer.lampbrand.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp"
            }
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )
    }


    /**
     * Stops the pending watchdog timer before the presenter is told the view is gone.
     */
    override fun onDestroy() {
        timerOfUpgradeProcess?.cancel()
        mAddDevicePresenter.onViewDestroyed()
        super.onDestroy()
    }
    /**
     * Function to launch alexa application
     */
    private fun openAlexaApplication() {
        // If the package is installed, its launch intent is started directly.
        val appInstalled = isAppInstalled(this, "com.amazon.dee.app")
        if (appInstalled) {
            val launchIntent =
                packageManager.getLaunchIntentForPackage("com.amazon.dee.app")
            startActivity(launchIntent)
        } else {

            // When the app is missing, EU builds open its store listing through a market URI and
            // fall back to the web store page if no app handles that URI. Other builds only show a
            // toast.
            if (Utility.isEUBuild()) {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.amazon.dee.app")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + "com.amazon.dee.app"
                            )
                        )
                    )
                }
            } else {
                Toast.makeText(this, "There is no ALEXA Application in mobile",  Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Funcation to check wheather alexa Application is there in device or not
     */
    private fun isAppInstalled(activity: Activity, packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is turned into false.
        val pm = activity.packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    /**
     * Starts the enable flow for one row. Scanning stops and pull-to-refresh is disabled so the
     * list cannot be cleared mid-update, and the row's enable button is hidden. With no internet
     * only a snackbar is shown and nothing else changes.
     */
    override fun onUpdateClick(
        device: BluetoothDevice,
        mHolder: AlexaHomeKitAdapter.AlexaFirmwareHolder
    ) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            // Both flags mark this as the enable flow; onCheckForUpdateDevice sets them to false
            // instead.
            isEnablePress = true
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = false
            isEnable = true
            mHolder.deviceCheckForLight.gone()
            otaHolder = mHolder
            // If the presenter already knows a firmware URL for this device, the download starts
            // at once and the adapter records the row as enabled. Otherwise the URL is fetched
            // first and onOtaUrlFound starts the download, and in that path the adapter call is
            // skipped.
            val deviceOtaURL = mAddDevicePresenter.getDeviceSpecificURL(device)
            if (deviceOtaURL.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(
                    device,
                    deviceOtaURL,
                    "Alexa_Firmware"
                )
                mRoomOtaPresenter.selectedDevice(device)
                mAlexaFirmwareAdapter.addDeviceIfEnabled(device.name)
            } else {
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
            }
            // Raised whichever branch runs, including while the URL is still being fetched.
            Constants.isWorkingWithDevice = true
        } else {
            val msg = getString(R.string.NO_INTERNET)
            val parentLayout = findViewById<RelativeLayout>(R.id.container)
            Utility.snackBar(msg, parentLayout)
        }

    }


    /**
     * Each scan callback adds devices to the adapter and then swaps the progress bar for the list.
     */
    override fun onBleDevicesBatchResult(devices: List<BluetoothDevice>) {
        addBleDevices(devices)
        hideProgressBar()
    }

    override fun onBleDeviceFound(device: BluetoothDevice, deviceName: String?) {

        addBleDevice(device,deviceName)
        hideProgressBar()
    }

    override fun onMeshDeviceFound(uuid: UUID, name: String, device: BluetoothDevice) {
        addBleDevice(uuid, name, device)
        hideProgressBar()

    }

    /**
     * Connects with autoConnect set to false, so a direct connection is tried and not queued. It
     * returns the GATT handle, or null when the device is null or connectGatt returns null, and in
     * both null cases an error message is built and passed to showMessage.
     */
    override fun onDeviceConnect(
        device: BluetoothDevice?,
        mGattCallback: AddDeviceOtaPresenter.GattCallback
    ): BluetoothGatt? {
        val errorString: String?
        if (device == null) {
            errorString = getString(R.string.error_connect, null, null)
            showMessage(errorString)
        } else {
            val gatt: BluetoothGatt?
            gatt = device.connectGatt(this, false, mGattCallback)
            return if (gatt == null) {
                errorString = getString(R.string.error_connect, device.name, device.address)
                showMessage(errorString)
                null
            } else {
                gatt
            }
        }
        return null
    }

    /**
     * Only disconnects; the handle is not closed here.
     */
    override fun onDeviceDisconnect(mPickedDeviceGatt: BluetoothGatt) {
        mPickedDeviceGatt.disconnect()

    }

    /**
     * Progress may arrive off the main thread, so the row update is posted with runOnUiThread.
     * Every call first re-arms the watchdog.
     */
    override fun upgradeProgress(progress: String) {
        Timber.d("Progress :- $progress")
        setUpTimerForCallBackFailure(progress)
        runOnUiThread(AlexaHomeKitActivityUpgradeProgressClosure(this, progress))
    }


    /**
     * Restores the row's enable button and shows the cancelled state.
     */
    override fun upgradeCancel() {
        runOnUiThread {
            otaHolder.deviceCheckForLight.show()
            updateUI("UPGRADE_CANCEL", 0, "UPGRADE", otaHolder)
        }
    }

    /**
     * Status 1 shows download progress, status 2 checks that the file exists and starts the
     * upgrade with it, and status 3 marks the download as failed and re-enables pull-to-refresh.
     * Null or any other status does nothing.
     */
    override fun sendProgressUpdateToActivity(value: Int, status: Int?, firmwarePath: String) {
        when (status) {
            1 ->
                updateUI("UPGRADE_INPROGRESS", value, "DOWNLOAD", otaHolder)
            // A success status whose file is missing is shown as a download failure, and no
            // upgrade starts.
            2 -> {
                val file = File(firmwarePath)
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
                findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = true
            }
        }

    }

    override fun deviceProvisionFailed() {
    }

    override fun deviceConnected(status: Boolean) {
        runOnUiThread(AlexaHomeKitActivityDeviceConnectedClosure(this, status))
    }

    override fun onScanFailed() {

    }

    /**
     * Starts the upgrade on the main thread and shows progress 0. With isEnablePress true this
     * appears as the enabling label, with false as the upgrading label.
     */
    internal fun updateOTA() {
        runOnUiThread {
            mRoomOtaPresenter.initiateOtaUpdate()
            updateUI("UPGRADE_INPROGRESS", 0, "UPGRADE", otaHolder)
        }
        // Set right away, before the posted block has run.
        Constants.isWorkingWithDevice = true
    }

    /**
     * Every URL result restarts the wrapper scan with the cloud data, stores a non-empty path in
     * default shared preferences and, for the download type, starts the download.
     */
    override fun onOtaUrlFound(otaFirmwarePath: String, type: String, device: BluetoothDevice?) {
        Timber.d("otaFirmwarePath: $otaFirmwarePath")
        mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())
        if (otaFirmwarePath.isNotEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("KEY_LATEST_FIRMWARE_PATH", otaFirmwarePath).apply()
        }
        // type is compared by reference, as handed back from getOtaUrl
        if (otaFirmwarePath.isNotEmpty() && type === "DOWNLOAD_FIRMWARE") {
            // device is force-unwrapped, so this branch expects a non-null device whenever the
            // type is DOWNLOAD_FIRMWARE, as getOtaUrl passes from the row buttons.
            mAddDevicePresenter.downloadFirmwareFile(device!!, otaFirmwarePath, "Alexa_Firmware")
            mRoomOtaPresenter.selectedDevice(device)
        }
    }

    /*Ota Url Related functions  end*/

    private fun addBleDevices(devices: List<BluetoothDevice>) {
        mAlexaFirmwareAdapter.addBleDevices(devices)
    }

    private fun addBleDevice(uuid: UUID, name: String, device: BluetoothDevice) {
        mAlexaFirmwareAdapter.addDevice(uuid, name, device)
    }
    private fun addBleDevice(device: BluetoothDevice, deviceName: String?) {
        mAlexaFirmwareAdapter.addBleDevice(device,deviceName)
    }

    override fun showMessage(message: String) {
    }

    override fun showErrorMessage(stringId: Int, name: String, addr: String) {
    }

    override fun onProvisionComplete(uuid: UUID, status: Byte) {
    }

    override fun onDeviceFound(uuid: UUID, name: String) {
    }

    override fun onProvisionedDeviceFound(name: String) {
    }

    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {
    }
    /*BLE OPERATION and Ota Download and upgrade code related*/


    override fun downloadFirmwareFile(
        device: BluetoothDevice,
        mHolder: AlexaHomeKitAdapter.AlexaFirmwareHolder,
        node: String
    ) {
    }

    override fun exportMeshNetwork() {
    }

    /**
     * Maps a state name, a progress value and a phase (DOWNLOAD, UPGRADE or ENABLE) onto one row's
     * label, progress bar and cancel button. For example, UPGRADE_INPROGRESS with progress 42 and
     * phase UPGRADE shows the upgrading label, sets the bar to 42 and shows cancel.
     */
    internal fun updateUI(
        value: String,
        progress: Int,
        type: String,
        holder: AlexaHomeKitAdapter.AlexaFirmwareHolder
    ) {
        // State names that do not match any branch leave the row unchanged.
        when (value) {
            "FIRMWARE_DOWNLOAD_FAIL" -> {
                holder.provisioningDeviceLabel.text =
                    getString(R.string.text_retrieving_update)
                holder.alexaDeviceProgressBar.progress = 0
                holder.cardLayoutAlexaProgress.show()
                holder.deviceCancelOTA.hide()
            }

            "FIRMWARE_DOWNLOAD_SUCCESS" -> {
                // The bar keeps its last value here; only the failure and cancel states reset it
                // to 0.
                holder.provisioningDeviceLabel.text =
                    getString(R.string.text_retrieving_update)
                holder.cardLayoutAlexaProgress.show()
                holder.deviceCancelOTA.hide()
            }

            "UPGRADE_INPROGRESS" -> {
                holder.cardLayoutAlexaProgress.show()
                // Cancel stays hidden during download and is shown only in the UPGRADE phase.
                if (type === "DOWNLOAD") {
                    holder.deviceCancelOTA.hide()
                    holder.provisioningDeviceLabel.show()
                    holder.provisioningDeviceLabel.text =
                        getString(R.string.text_retrieving_update)

                } else if (type == "UPGRADE") {
                    // The enabling label appears only at progress 0 in the enable flow; after
                    // that, or in the update-check flow, the upgrading label and the progress are
                    // shown.
                    if (progress == 0 && isEnablePress) {
                        holder.provisioningDeviceLabel.show()
                        holder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                        holder.deviceCancelOTA.show()
                    } else {
                        holder.provisioningDeviceLabel.show()
                        holder.provisioningDeviceLabel.text =
                            getString(R.string.text_upgrading)
                        holder.alexaDeviceProgressBar.progress = progress
                        holder.deviceCancelOTA.show()
                    }
                } else if (type == "ENABLE") {
                    holder.provisioningDeviceLabel.show()
                    holder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                    holder.alexaDeviceProgressBar.progress = progress
                }
            }

            "UPGRADE_CANCEL" -> {
                holder.provisioningDeviceLabel.show()
                holder.provisioningDeviceLabel.text =
                    getString(R.string.text_upgrading_cancel)
                holder.alexaDeviceProgressBar.progress = 0
                holder.cardLayoutAlexaProgress.show()
                holder.deviceCancelOTA.hide()
                // Cancel and disconnect both clear the busy flag and bring back the button that
                // started the flow, chosen by isEnable.
                Constants.isWorkingWithDevice = false
                if (isEnable) {
                    holder.deviceCheckForLight.visibility = View.VISIBLE
                    holder.deviceCheckForUpdateLight.visibility = View.GONE
                } else {
                    holder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                    holder.deviceCheckForLight.visibility = View.GONE
                }
            }
            "UPGRADE_DEVICE_DISCONNECTED" -> {
                // Unlike cancel, a disconnect hides the whole progress card.
                holder.provisioningDeviceLabel.show()
                holder.alexaDeviceProgressBar.progress = 0
                holder.cardLayoutAlexaProgress.gone()
                holder.deviceCancelOTA.hide()
                Constants.isWorkingWithDevice = false
                if (isEnable) {
                    holder.deviceCheckForLight.visibility = View.VISIBLE
                    holder.deviceCheckForUpdateLight.visibility = View.GONE
                } else {
                    holder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                    holder.deviceCheckForLight.visibility = View.GONE
                }
            }
        }
    }
    /*BLE OPERATION and Ota Download and upgrade code end*/

    internal fun refreshList() {
        // Pull-to-refresh clears the busy flag and the list, shows the progress bar, and scans
        // with cloud data so that the wrapper scan runs too.
        Constants.isWorkingWithDevice = false
        mAlexaFirmwareAdapter.clearDeviceList()
        showProgressBar()
        startBLEScan(true)
    }

    /**
     * Both scans stop whenever the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        stopBLEScan()
    }

    /**
     * Both scanners have to be stopped, because startBLEScan can start both of them.
     */
    internal fun stopBLEScan() {
        mBleWrapper.stopScanning()
        mAddDevicePresenter.stopScanning()
    }

    /**
     * Starts the update-check flow. It mirrors onUpdateClick but sets both flags to false, hides
     * the check button instead of the enable button, and leaves the busy flag for updateOTA or the
     * callbacks to set.
     */
    override fun onCheckForUpdateDevice(
        device: BluetoothDevice,
        mHolder: AlexaHomeKitAdapter.AlexaFirmwareHolder
    ) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            isEnablePress = false
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = false
            isEnable = false
            mHolder.deviceCheckForUpdateLight.gone()
            otaHolder = mHolder
            val deviceOtaURL = mAddDevicePresenter.getDeviceSpecificURL(device)
            if (deviceOtaURL.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(
                    device,
                    deviceOtaURL,
                    "Alexa_Firmware"
                )
                mRoomOtaPresenter.selectedDevice(device)
                // The device name is reduced to printable ASCII before the adapter uses it as a
                // key.
                mAlexaFirmwareAdapter.addDeviceForUpdateCheck(deviceMap,device.name.strip(true), true)
            } else {
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
            }
        } else {
            val msg = getString(R.string.NO_INTERNET)
            val parentLayout = findViewById<RelativeLayout>(R.id.container)
            Utility.snackBar(msg, parentLayout)
        }
    }

    private fun String.strip(extendedChars: Boolean = false): String {
        return filter { it in (' '..'~') || (!extendedChars && it.toInt() >= 0x80) }
    }
    /**
     * When OTA cancel this fuction call then we reset all the UI
     */
    override fun cancelOTA(isEnablePressed: Boolean) {
        // Only the pending task is cancelled; the timer object stays until the next re-arm or
        // onDestroy.
        timerTask?.cancel()
        // Takes the caller's flow flag so that the UI reset can restore the right button.
        this.isEnable = isEnablePressed
        runOnUiThread(AlexaHomeKitActivityCancelOTAClosure(this))
        Constants.isWorkingWithDevice = false
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled = true
    }

    override fun openGoogleHomeOrAlexaApplication() {
        openAlexaApplication()
    }

    /**
     * A watchdog: each progress report cancels the previous task and timer and schedules a new
     * task 3000 ms later. The task fires only when no further progress arrives within 3 seconds,
     * and it receives the last progress value.
     */
    private fun setUpTimerForCallBackFailure(progress: String) {
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "AmazonAlexa : Inside Timer function")
        // Whether an earlier task existed is logged; either way a new timer is created below.
        if(timerTask != null){
            timerTask?.cancel()
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "AmazonAlexa : Cancel TimerTask ")
        }else{
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "AmazonAlexa : TimerTask is null : For first time")
        }
        timerOfUpgradeProcess?.cancel()
        timerOfUpgradeProcess = Timer()
        timerTask = AlexaHomeKitActivitySetUpTimerForCallBackFailureClosure(this,progress)
        timerOfUpgradeProcess?.schedule(timerTask , 3000 )
    }
    /***
     * To hide progress bar and show recylerview
     * */
    private fun hideProgressBar() {
        // Hides the loading bar and shows the list; it runs after every scan result, so the first
        // result is enough to reveal the list.
        findViewById<ProgressBar>(R.id.progressBarAmazonAlexa).gone()
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).show()
    }
    /***
     * To show progress bar and hide recylerview
     * */
    private fun showProgressBar() {
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).gone()
        findViewById<ProgressBar>(R.id.progressBarAmazonAlexa).show()
    }

    override fun onRefresh() {
        // The swipe spinner is stopped at once because refreshList shows the screen's own progress
        // bar in place of the list.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        refreshList()
    }
}
