/*
 * Scans for nearby mesh BLE devices, lists them, and lets the user download firmware for one of
 * them and push it as an OTA upgrade to the unprovisioned device. It also opens a companion app
 * and a help page. onRefresh clears the adapter and starts a scan on the shared
 * MeshEngineBLEManager, whose scan callback adds each result to the adapter. The adapter's update
 * callbacks record the chosen device and either request a firmware URL, answered through
 * mDevicesData, or start the download directly; sendProgressUpdate then drives the progress row
 * and, once the file exists, the OTA upgrade. The global Constants.isWorkingWithDevice flag marks
 * an update in progress and is cleared by resetUI, upgradeCancel, cancelOTA and every rescan.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.GenericWarningFragmentDialog
import com.renbevia.smartplus.presentation.components.HTMLWebClientForApp
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceViewModel
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.Utility.Companion.isConnectedToInternet
import com.renbevia.smartplus.utils.logfile.FileWrite
import com.telink.ble.mesh.foundation.MeshService
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Acts as the click delegate for its own adapter rows, the OTA cancel callback target, the
 * swipe-to-refresh listener and the delegate for generic warning dialogs, so every user and BLE
 * event for the screen comes back into this one activity.
 */
class GoogleHomeActivity : BaseActivity(R.layout.activity_google_home),
    View.OnClickListener,
    GoogleHomeAdapters.GoogleHomeClickDelegate,
    ICallBackFroGoogleHome, SwipeRefreshLayout.OnRefreshListener,
    GenericWarningFragmentDialog.GenericWarningFragmentDialogDelegate {
    internal lateinit var mGoogleHomeAdapter: GoogleHomeAdapters
    /**
     * Set only from the "amazon_alexa" intent extra; it picks the tip view mode, the texts, the
     * URL lookup method, the firmware label passed to downloadFirmwareFile and the companion app
     * package.
     */
    internal var isAlexa: Boolean = false
    /**
     * Guards the GATT error callback so upgradeCancel runs at most once per attempt; update clicks
     * reset it to false, and resetUI sets it to true so a later error does not cancel again.
     */
    var mOTACompleted = false
    /**
     * Name-based UUID built from the device's uuidByte, so the same bytes always give the same
     * string; cleared back to null by upgradeCancel and resetUI.
     */
    var mDeviceUuid: String? = null
    /**
     * UTF-8 bytes of the device's version string, handed to startUnprovisionedOTAUpgrade; null
     * means no version comparison, which the log line at download end prints as "No comparison".
     */
    private var versionCode: ByteArray? = null
    /**
     * Read and cleared only in stopBLEScan, whose return value reports whether it was set.
     */
    private var isScanningRelRun = false
    /**
     * True when the check-for-update path started the attempt, false for a plain update; the
     * mDevicesData observer reads it to decide whether to fill versionCode.
     */
    internal var isUpdate = false
    /**
     * Must be non-null when a download finishes, because status 2 passes it with a non-null
     * assertion to the OTA upgrade.
     */
    internal var mSelectedDevice: LEDBleDevice? = null
    val mViewModel: AddDeviceViewModel by viewModels()
    internal var mDeviceName: String = ""
    internal lateinit var mBLEViewModel: MeshEngineBLEManager

    /**
     * Each of these getters calls findViewById on every access and caches nothing, so every read
     * does a fresh view lookup.
     */
    private val container: RelativeLayout get() = findViewById(R.id.container)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val relative_proxy_indicator: RelativeLayout get() = findViewById(R.id.relative_proxy_indicator)
    private val imgLogoEu: ImageView get() = findViewById(R.id.imgLogoEu)
    private val tvHeading: TextView get() = findViewById(R.id.tvHeading)
    private val tvHeadingNote: TextView get() = findViewById(R.id.tvHeadingNote)
    private val webView_google: WebView get() = findViewById(R.id.webView_google)
    private val swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
    private val recyclerViewGoogleHome: RecyclerView get() = findViewById(R.id.recyclerViewGoogleHome)
    private val imgViewGoogleHome: ImageView get() = findViewById(R.id.imgViewGoogleHome)
    private val txt_to_open_google_home: TextView get() = findViewById(R.id.txt_to_open_google_home)
    private val button_google_home: Button get() = findViewById(R.id.button_google_home)
    private val buttonHelp: Button get() = findViewById(R.id.buttonHelp)
    private val noNeedOtaTipView: NoNeedOtaTipView get() = findViewById(R.id.noNeedOtaTipView)

    /**
     * Resolves img tags in the heading note HTML; only the source "ic_done.png" maps to a
     * drawable, and every other source gets null.
     */
    private inner class ImageGetter : Html.ImageGetter {
        override fun getDrawable(source: String): Drawable? {
            return if (source == "ic_done.png") {
                resources.getDrawable(
                    R.drawable.ic_done,
                    null
                ).apply {
                    // Html image spans draw within the drawable's bounds, so the bounds are set to
                    // the intrinsic size; a freshly loaded drawable would otherwise have zero
                    // size.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            } else {
                null
            }
        }
    }

    private fun initObserver() {
        mBLEViewModel = MeshEngineBLEManager.shared
        // Registers three callbacks: scan results, progress reports that are forwarded to the main
        // dispatcher through a separate block object, and a GATT error handler.
        mBLEViewModel.observeBLEManagerChanged(this, { scanStatus, scanObject ->
            when (scanStatus) {
                MeshEngineBLEAssistant.BleScanStatus.IN_SUCCESS -> {
                    // A success report without a device is ignored, and in that case the refresh
                    // spinner stays on.
                    if (scanObject != null) {
                        LogUtil.e("Telink添加设备$scanObject")
                        mGoogleHomeAdapter.addDevice(scanObject)
                        swipeContainer.isRefreshing = false
                    }
                }

                else -> {
                    // Any scan status other than IN_SUCCESS only shows a retry snackbar; scan
                    // state and the list are left as they are.
                    Utility.snackBar(getString(R.string.try_after_some_time), container)
                }
            }
        }, { status, count, error ->
            lifecycleScope.launch(
                Dispatchers.Main,
                block = GoogleHomeActivityInitObserverSpecialInlinedRunLambda2x1(this@GoogleHomeActivity, status, count, error)
            )
        }, {
            LogUtil.e(mDeviceName + " upgrade on error because gatt status code = 1")
            // Cleanup runs only for the first error of an attempt, but the popup below is
            // scheduled for every error report.
            if (!mOTACompleted) {
                Constants.isWorkingWithDevice = false
                mOTACompleted = true
                upgradeCancel()
            }
            showPop()
        })


        // The payload's first item is the success flag; its second is a Triple of request type,
        // response and Bluetooth device; its third is the error text used on failure.
        mViewModel.mDevicesData.observe(this) {
            if (it.first) {
                // A missing device name becomes an empty string before the firmware URL is pulled
                // from the response.
                val otaFirmwarePath = Utility.getFirmwareUrlFromResponse(it.second.second, it.second.third?.name?:"")
                Timber.d("otaFirmwarePath: $otaFirmwarePath")
                // A non-empty path is cached in default shared preferences under
                // "KEY_LATEST_FIRMWARE_PATH" even when the request type is not a download.
                if (otaFirmwarePath.isNotEmpty()){
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("KEY_LATEST_FIRMWARE_PATH", otaFirmwarePath).apply()
                }

                // The download starts only for the "DOWNLOAD_FIRMWARE" type with a non-empty URL;
                // any other case resets the screen and reports that no firmware is available.
                if (otaFirmwarePath.isNotEmpty() && it.second.first == "DOWNLOAD_FIRMWARE") {
                    if (isUpdate) {
                        // Uses the device name from the response with a non-null assertion, so a
                        // response without a device would throw here when isUpdate is set.
                        val deviceVersion = mViewModel.getDeviceVersion(it.second.third?.name!!)
                        versionCode = deviceVersion.toByteArray()
                        LogUtil.e("比对版本号->$deviceVersion")
                    }else{
                        LogUtil.e("不比对版本号")
                        versionCode = null
                    }
                    // Both branches download the same URL for the same device and differ only in
                    // the label string, "Mesh_Firmware" versus "Google_Firmware".
                    if (isAlexa) {
                        mViewModel.downloadFirmwareFile(
                            it.second.third!!, otaFirmwarePath, "Mesh_Firmware"
                        )
                    } else {
                        mViewModel.downloadFirmwareFile(
                            it.second.third!!, otaFirmwarePath, "Google_Firmware"
                        )
                    }

                } else {
                    resetUI()
                    Utility.snackBar(getString(R.string.fw_for_device_not_available_on_cloud), container)
                }

            } else {
                LogUtil.e(it.third)
                // An error whose text contains "timeout" requests the URL again for the same
                // device; no retry count is kept here, so each timeout triggers another request.
                if (it.third.contains("timeout")){
                    getOtaUrl("DOWNLOAD_FIRMWARE",it.second.third!!)
                }else{
                    resetUI()
                    Utility.snackBar(it.third, container)
                }
            }
        }

        // The payload carries the progress value first, a status code second (1 downloading, 2
        // finished, 3 failed) and the downloaded file path third.
        mViewModel.sendProgressUpdate.observe(this, Observer {
            when (it.second) {

                // downloading
                1 -> {
                    // The adapter reads mUpdateDevice as (device name, state, progress) and
                    // upgradeItem refreshes the row whose name matches.
                    mGoogleHomeAdapter.mUpdateDevice =
                        Triple(
                            mDeviceName,
                            1,
                            it.first
                        )
                    mGoogleHomeAdapter.upgradeItem(mDeviceName)
                }

                // download finished
                2 -> {
                    // A finished download counts only if the file exists at the reported path;
                    // otherwise the attempt is cancelled as a failed download.
                    if (File(it.third).exists()) {
                        FileWrite.instance.save(
                            "startOTAUpgrade deviceName[$mDeviceName] version->${versionCode?.toString(Charsets.UTF_8)?:"No comparison"}",
                            FileWrite.Level.INFO
                        )
                        // Forces the row to 100 before the BLE transfer starts, whatever the last
                        // reported download progress was.
                        mGoogleHomeAdapter.mUpdateDevice =
                            Triple(
                                mDeviceName,
                                1,
                                100
                            )
                        mGoogleHomeAdapter.upgradeItem(mDeviceName)
                        mBLEViewModel.startUnprovisionedOTAUpgrade(
                            it.third,
                            mSelectedDevice!!,
                            versionCode
                        )
                    } else {
                        upgradeCancel()
                        Timber.d("FIle Not Found")
                        Utility.snackBar("Download Fail, Please try again", container)
                    }

                }

                // download failed
                3 -> {
                    upgradeCancel()
                    Utility.snackBar("Download Fail, Please try again", container)
                }

            }
        })

    }

    override fun onBackPressed() {
        // While an update is in progress, back navigation asks for confirmation instead of leaving
        // the screen.
        if (Constants.isWorkingWithDevice) {
            showCancelOtaDialog()
        } else {
            Constants.isWorkingWithDevice = false
            super.onBackPressed()
        }
    }

    private fun showCancelOtaDialog() {
        val title = getString(R.string.title_cancel_firmware_update)
        val msg = getString(R.string.msg_cancel_firmware_update)
        val dialog = ConfirmationDialog.newInstance(title, msg)
        dialog.setDialogDelegate(object : ConfirmationDialog.ConfirmationDialogDelegate {
            // Confirming clears the global flag before finishing, so the next screen does not see
            // an update still in progress.
            override fun onYesClicked() {
                Constants.isWorkingWithDevice = false
                finish()
            }

            override fun onNoClicked() {
            }
        })
        dialog.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
    }

    private fun showPop() {
        // The block is held until the activity is resumed, so an error that arrives while the
        // screen is in the background is shown only on return.
        lifecycleScope.launchWhenResumed(GoogleHomeActivityShowPopClosure(this))
    }

    override fun onPositiveButtonClicked(dialog: GenericWarningFragmentDialog) {
        dialog.dismiss()
    }

    override fun onNegativeButtonClicked(dialog: GenericWarningFragmentDialog) {
        dialog.dismiss()
    }

    override fun onNeutralButtonClicked(dialog: GenericWarningFragmentDialog) {
        dialog.dismiss()
    }

    /**
     * Posts to the main dispatcher so it can be called from BLE callbacks; unlike resetUI it keeps
     * mSelectedDevice and leaves mOTACompleted untouched.
     */
    internal fun upgradeCancel() {
        lifecycleScope.launch(Dispatchers.Main) {
            swipeContainer.isEnabled = true
            Constants.isWorkingWithDevice = false
            mDeviceUuid = null
            mDeviceName = ""
            mGoogleHomeAdapter.mUpdateDevice =
                Triple(
                    mDeviceName,
                    0,
                    0
                )
            // Rebinds every row so the cleared (empty name, 0, 0) state removes progress from
            // whichever row showed it.
            mGoogleHomeAdapter.notifyDataSetChanged()
        }
    }

    private fun removeNetworkIndicator() {
        relative_proxy_indicator.gone()
    }

    override fun initIntent() {
        isAlexa = intent.getBooleanExtra("amazon_alexa", false)
    }

    /**
     * Order matters: initObserver assigns mBLEViewModel, initView() creates the adapter, and
     * initMembers starts a scan that needs both; scan callbacks also use the adapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.instance.save("GoogleHomeActivity or AlexaActivity initView isAlexa[$isAlexa]")
        initObserver()
        initView()
        initMembers()
        initListener()
        removeGoogleHomeForEU()
        // Resets the global flag at screen start, since it is process-wide and could still be set
        // from an earlier screen.
        Constants.isWorkingWithDevice = false
        removeNetworkIndicator()
    }

    private fun removeGoogleHomeForEU() {
        if ("usProd".contains("eu")) {
            button_google_home.gone()
            txt_to_open_google_home.gone()
        }
    }

    private fun setUpGoogleText() {
        if ("usProd".contains("eu")) {
            if (isAlexa) {
                setUpWebForEU(R.string.label_alexa_html_data)
            } else {
                setUpWebForEU(R.string.label_google_html_data)
            }
        } else {
            if (isAlexa) {
                txt_to_open_google_home.text =
                    resources.getString(R.string.label_to_open_amazon_alexa_app)
                tvHeading.text =
                    resources.getString(R.string.label_ready_for_alexa)

                setUpWebForEU(R.string.label_alexa_html_data)
            } else {
                txt_to_open_google_home.text =
                    resources.getString(R.string.label_open_google_home_app)

                tvHeading.text =
                    resources.getString(R.string.label_ready_for_google)

                val googleHtmlData =
                    resources.getString(R.string.label_ready_for_google_home_note)

                // API 24 and later take the mode flag; older releases fall back to the overload
                // without a mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvHeadingNote.text =
                        Html.fromHtml(googleHtmlData, Html.FROM_HTML_MODE_LEGACY, ImageGetter(), null)
                } else {
                    tvHeadingNote.text = Html.fromHtml(googleHtmlData, ImageGetter(), null)
                }
            }
        }
    }

    private fun setUpWebForEU(xmlText: Int) {
        webView_google.show()
        // Renders a string resource as inline HTML with an empty base URL and no history URL.
        webView_google.loadDataWithBaseURL("", getString(xmlText), "text/html", "UTF-8", "");
        webView_google.webViewClient = HTMLWebClientForApp(this, "google_here")
    }

    fun initView() {
        setSupportActionBar(toolbar)
        swipeContainer.setColorSchemeResources(R.color.colorPrimary)
        // The spinner is shown before the first scan; a scan result or stopBLEScan turns it off.
        swipeContainer.isRefreshing = true
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        if ("usProd".contains("eu")) {
            imgLogoEu.show()
        }
        noNeedOtaTipView.setMode(if (isAlexa) NoNeedOtaTipView.Mode.Alexa else NoNeedOtaTipView.Mode.Google)
        setUpGoogleText()

        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        recyclerViewGoogleHome.layoutManager = LinearLayoutManager(this)
        mGoogleHomeAdapter = GoogleHomeAdapters(this, isAlexa, this)
        recyclerViewGoogleHome.adapter = mGoogleHomeAdapter
        // With the animator removed, the frequent per-item progress updates redraw in place
        // without change animations.
        recyclerViewGoogleHome.itemAnimator = null
        FileWrite.instance.save("$isAlexa Mesh screen : Recycler view is setup")
    }

    fun initMembers() {
        onRefresh()
    }

    private fun getOtaUrl(type:String,device:BluetoothDevice){
        if (isAlexa){
            mViewModel.getOtaFileUrlForAmazon(type,device)
        }else{
            mViewModel.getOtaFileUrlForGoogle(type,device)
        }
    }

    fun initListener() {
        swipeContainer.setOnRefreshListener(this)
        imgViewGoogleHome.setOnClickListener(this)
        buttonHelp.setOnClickListener(this)
        button_google_home.setOnClickListener(this)
        // The tip view's button opens the same companion app as the image and the button below.
        noNeedOtaTipView.setOnButtonClick {
            openGoogleHomeApplication()
        }
    }

    private fun startBLEScan() {
        onRefresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                // The list is cleared after onBackPressed returns, including when the confirmation
                // dialog is showing and the activity stays open.
                mGoogleHomeAdapter.clearDeviceList()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgViewGoogleHome -> {
                openGoogleHomeApplication()
            }
            R.id.buttonHelp -> {
                loadUrl()
            }
            R.id.button_google_home -> {
                openGoogleHomeApplication()
            }

        }
    }

    private fun loadUrl() {
        val mUrl: String
        if ("usProd".contains("eu")) {
            // Inside the matching branch, the help page depends on the device language, with a
            // separate page for "de".
            mUrl = if (Locale.getDefault().language == "de")
                "https://www.smartlight-de.example/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte/index.jsp"
            else
                "https://www.smartlight.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"

        } else {
            mUrl =
                "https://consumer.smartlight-us.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp"
        }
        startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    mUrl
                )
            )
        )
    }

    private fun openGoogleHomeApplication() {
        val appURL: String
        val appNotInstalledMessage: String
        // isAlexa picks the package that is checked for and the text shown when that package is
        // missing.
        if (isAlexa) {
            appURL = "com.amazon.dee.app"
            appNotInstalledMessage = "There is no ALEXA Application in mobile"
        } else {
            appURL = "com.google.android.apps.chromecast.app"
            appNotInstalledMessage = "There is no Google Home Application in mobile"
        }
        if (isAppInstalled(this, appURL)) {
            val launchIntent: Intent?
            if (isAlexa) {
                launchIntent = Intent(Intent.ACTION_VIEW)
                launchIntent.data = Uri.parse("https://alexa.amazon.com/?fragment=smart-home")
            } else {
                launchIntent = packageManager?.getLaunchIntentForPackage(appURL)
            }
            startActivity(launchIntent)
        } else {
            if ("usProd".contains("eu")) {
                Toast.makeText(this, appNotInstalledMessage, Toast.LENGTH_LONG).show();
            } else {
                // When the app is missing, the store's market URI is tried first and the web store
                // page is the fallback if no activity handles it.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appURL")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appURL")
                        )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancels a running download and OTA and unregisters from the shared BLE manager before
        // the WebView is destroyed and super runs, so no callback reaches this activity afterward.
        mViewModel.downLoadManager?.cancel()
        mBLEViewModel.stopUnProvisionedOTAUpgrade()
        mBLEViewModel.removeObserver(this)
        webView_google.destroy()
        super.onDestroy()
    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException maps to
     * false.
     */
    private fun isAppInstalled(activity: Activity, packageName: String): Boolean {
        val pm = activity.packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Starts a plain update with no version comparison: versionCode is cleared and isUpdate set to
     * false. The mesh service is idled and the scan stopped first.
     */
    override fun onUpdateClick(device: LEDBleDevice, mHolder: GoogleHomeAdapters.GoogleHomeHolder) {
        if (isConnectedToInternet(this)) {
            MeshService.getInstance().idle(true)
            stopBLEScan()
            if (device.uuidByte != null) {
                mDeviceUuid =
                    UUID.nameUUIDFromBytes(device.uuidByte).toString()
            }

            mDeviceName = device.deviceName
            versionCode = null
            swipeContainer.isEnabled = false
            mOTACompleted = false
            mSelectedDevice = device
            mGoogleHomeAdapter.mUpdateDevice =
                Triple(
                    mDeviceName,
                    0,
                    0
                )
            mGoogleHomeAdapter.upgradeItem(mDeviceName)
            Constants.isWorkingWithDevice = true
            // With no cached mBluData, the URL is requested from the server and the download
            // continues in the mDevicesData observer; otherwise the URL is looked up locally by
            // device name.
            if (mViewModel.mBluData.isEmpty()){
                isUpdate = false
                getOtaUrl("DOWNLOAD_FIRMWARE",device.device)
            }else{
                isUpdate = false
                val url = mViewModel.getDeviceSpecificURL(device.deviceName)
                // For example, a device name with no cached URL gives an empty string, so the
                // screen resets and the no-firmware snackbar is shown instead of a download.
                if (url.isNotEmpty()){
                    LogUtil.e("可以升级, firmwareUrl->${url}")
                    if (isAlexa)
                        mViewModel.downloadFirmwareFile(
                            device.device,
                            url, "Mesh_Firmware"
                        )
                    else
                        mViewModel.downloadFirmwareFile(
                            device.device,
                            url, "Google_Firmware"
                        )
                }else{
                    LogUtil.e("不可以升级, firmwareUrl->${url}")
                    resetUI()
                    Utility.snackBar(getString(R.string.fw_for_device_not_available_on_cloud), container)
                }
            }

        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), container)
        }
    }

    /**
     * With isShowLoading true the refresh spinner is hidden; the scan is stopped either way.
     */
    internal fun stopBLEScan(isShowLoading: Boolean = true): Boolean {
        var isOptimized = false
        if (isShowLoading) {
            swipeContainer.isRefreshing = false
        }
        mBLEViewModel.stopBLEScan(false)
        if (isScanningRelRun) {
            isScanningRelRun = false
            isOptimized = true
        }
        return isOptimized
    }

    /**
     * Same effect as onRefresh, whose first two steps it also runs before calling it.
     */
    internal fun refreshList() {
        Constants.isWorkingWithDevice = false
        mGoogleHomeAdapter.clearDeviceList()
        startBLEScan()
    }

    /**
     * Same flow as onUpdateClick, but isUpdate is true, so versionCode holds the device version
     * and the OTA compares versions; versionCode is not cleared first.
     */
    override fun onCheckForUpdateDevice(
        device: LEDBleDevice,
        mHolder: GoogleHomeAdapters.GoogleHomeHolder
    ) {
        if (isConnectedToInternet(this)) {
            MeshService.getInstance().idle(true)
            stopBLEScan()

            if (device.uuidByte != null) {
                mDeviceUuid =
                    UUID.nameUUIDFromBytes(device.uuidByte).toString()
            }

            mDeviceName = device.deviceName
            swipeContainer.isEnabled = false
            mOTACompleted = false
            mSelectedDevice = device
            mGoogleHomeAdapter.mUpdateDevice =
                Triple(
                    mDeviceName,
                    0,
                    0
                )
            mGoogleHomeAdapter.upgradeItem(mDeviceName)
            Constants.isWorkingWithDevice = true
     
            if (mViewModel.mBluData.isEmpty()){
                isUpdate = true
                getOtaUrl("DOWNLOAD_FIRMWARE",device.device)
            }else{
                isUpdate = true
                val url = mViewModel.getDeviceSpecificURL(device.deviceName)
                // The version is read before the URL check but stored only when a URL exists, so a
                // device without firmware leaves versionCode unchanged.
                val version = mViewModel.getDeviceVersion(device.deviceName)
                //存在不为空
                if (url.isNotEmpty()){
                    versionCode =  version.toByteArray()
                    LogUtil.e("可以升级, firmwareUrl->${url}")
                    if (isAlexa)
                        mViewModel.downloadFirmwareFile(
                            device.device,
                            url, "Mesh_Firmware"
                        )
                    else
                        mViewModel.downloadFirmwareFile(
                            device.device,
                            url, "Google_Firmware"
                        )
                }else{
                    resetUI()
                    LogUtil.e("不可以升级, firmwareUrl->${url}")
                    Utility.snackBar(getString(R.string.fw_for_device_not_available_on_cloud), container)
                }
            }


        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), container)
        }
    }

    /**
     * Full reset after a failed or unavailable update: clears the selected device and the global
     * flag, re-enables pull-to-refresh, and sets mOTACompleted so later GATT errors skip
     * upgradeCancel.
     */
    private fun resetUI(){
        Constants.isWorkingWithDevice = false
        mOTACompleted = true
        swipeContainer.isEnabled = true
        mSelectedDevice = null
        mDeviceUuid = null
        mDeviceName = ""
        mGoogleHomeAdapter.mUpdateDevice =
            Triple(
                "",
                0,
                0
            )
        // Runs on the calling thread; its callers here are LiveData observers and update clicks,
        // which run on the main thread.
        mGoogleHomeAdapter.notifyDataSetChanged()
    }

    override fun onNodeClick(node: String, position: Int) {

    }

    override fun googleHomeOpen() {
        openGoogleHomeApplication()
    }


    /**
     * The global flag is cleared at once on the calling thread, while the closure runs later on
     * the UI thread.
     */
    override fun cancelOTA(isEnablePressed: Boolean) {
        runOnUiThread(GoogleHomeActivityCancelOTAClosure(this))
        Constants.isWorkingWithDevice = false
    }

    /**
     * Every refresh, including the first one from initMembers, clears the global flag and the list
     * before scanning, and the scan callback refills the list.
     */
    override fun onRefresh() {
        LogUtil.d("on refreshing........")
        Constants.isWorkingWithDevice = false
        mGoogleHomeAdapter.clearDeviceList()
        mBLEViewModel.startBLEScan()
    }

    private fun upgradeSuccessfully(deviceName: String) {
        // Shows a non-cancelable dialog with the device name and a success message, then dismisses
        // it after 3000 ms inside the lifecycle-bound coroutine.
        lifecycleScope.launch(Dispatchers.Main) {
            val tv = TextView(this@GoogleHomeActivity)
            val point = Point()
            windowManager.defaultDisplay.getSize(point)
            tv.text = deviceName + "\n" + getString(R.string.label_device_upgrade_success)
            tv.gravity = Gravity.CENTER
            // The message view is 14% of the display height; a display 2000 px tall gives 280 px.
            tv.height = (point.y * 0.14).roundToInt()
            tv.setTextColor(ContextCompat.getColor(this@GoogleHomeActivity, R.color.black))
            tv.textSize = 16F
            val builder = AlertDialog.Builder(this@GoogleHomeActivity)
            builder.setView(tv)
            builder.setCancelable(false)
            val alertDialog = builder.create()
            alertDialog.show()
            delay(3000)
            alertDialog.dismiss()
        }
    }


    override fun downloadFirmwareFile(
        device: BluetoothDevice,
        mHolder: GoogleHomeAdapters.GoogleHomeHolder,
        node: String?
    ) {

    }
}
