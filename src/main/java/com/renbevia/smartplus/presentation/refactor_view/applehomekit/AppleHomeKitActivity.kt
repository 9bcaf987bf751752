/*
 * Shows the Bluetooth devices found by a scan in a list and runs a firmware update on the one the
 * user picks. A tap on update or check-for-update stops the scan and records the chosen device.
 * The firmware address then comes either from a server request, whose answer arrives through the
 * mDevicesData observer, or from the view model's stored list, after which the file is downloaded.
 * The sendProgressUpdate observer shows download progress and, once the file exists, passes it
 * with the selected device and optional version bytes to MeshEngineBLEManager for the device
 * update. The chosen device, name, version bytes, mOTACompleted and the shared isWorkingWithDevice
 * flag carry one update's state across these callbacks, and the flag also decides whether back
 * navigation asks for confirmation.
 */
package com.renbevia.smartplus.presentation.refactor_view.applehomekit

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renbevia.smartplus.BuildConfig
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.GenericWarningFragmentDialog
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceViewModel
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.Constants.Companion.isWorkingWithDevice
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.io.File
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Serves as its own list-row delegate, pull-to-refresh listener, help-button click listener and
 * warning-dialog delegate.
 */
class AppleHomeKitActivity : BaseActivity(R.layout.activity_apple_home_kit),
    AppleHomeKitAdapters.AppleKitDeviceDelegate,
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    GenericWarningFragmentDialog.GenericWarningFragmentDialogDelegate {
    /**
     * Created in setUpRecyclerView; it is lateinit, so touching it before initView() runs throws.
     */
    lateinit var mAppleHomeKitAdapter: AppleHomeKitAdapters

    /**
     * Assigned in initObserver from the shared manager instance; onRefresh calls it, so
     * initObserver must run first.
     */
    lateinit var mBLEViewModel: MeshEngineBLEManager

    val mViewModel by viewModels<AddDeviceViewModel>()
    /**
     * The device being updated, set by onUpdateClick and onCheckForUpdate and cleared by resetUI;
     * the download-finished step dereferences it with !!, so it must still be set when the
     * download ends.
     */
    private var mSelectedDevice: LEDBleDevice? = null

    /**
     * Key the adapter uses to find the row to redraw; an empty string matches no row being
     * updated.
     */
    @JvmField
    var mDeviceName: String = ""
    /**
     * Set false when an update starts and true by resetUI or the error callback, so the error path
     * calls upgradeCancel at most once per update.
     */
    var mOTACompleted = false
    private var keepScanningFlag = false
    private var isScanningRelRun = false

    @JvmField
    var mDeviceUuid: String? = null
    /**
     * True on the check-for-update path, which tells the mDevicesData observer to read the
     * device's version before downloading; the plain update path sets it false.
     */
    private var isUpdate = false
    /**
     * Version string bytes passed to the device update; when null, the log records "No
     * comparison".
     */
    private var versionCode: ByteArray? = null

    /**
     * The cast throws ClassCastException if that id is not a RelativeLayout.
     */
    private fun removeNetworkIndicator() {
        val coordinatorLayout =
            findViewById<View?>(R.id.relative_proxy_indicator) as RelativeLayout
        coordinatorLayout.gone()
    }
    private fun initObserver() {
        mBLEViewModel = MeshEngineBLEManager.shared
        // Registers three callbacks in order: scan results, update status with progress and status
        // codes, and a GATT error during the update.
        mBLEViewModel.observeBLEManagerChanged(this, { status, device ->
            if (status == MeshEngineBLEAssistant.BleScanStatus.IN_SUCCESS) {
                device?.let {
                    LogUtil.e("Telink添加设备$it")
                    mAppleHomeKitAdapter.addDevice(it)
                    val swipeRefreshLayout: SwipeRefreshLayout =
                        findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
                    // The spinner stops as soon as any one device is found, while the scan itself
                    // keeps running.
                    swipeRefreshLayout.isRefreshing = false
                }
            } else {
                val message = getString(R.string.try_after_some_time)
                val coordinatorLayout =
                    findViewById<View?>(R.id.container) as RelativeLayout
                Utility.snackBar(message, coordinatorLayout)
            }
        }, { status, firmwareUpdateProgress, statusCodes ->
            lifecycleScope.launch(Dispatchers.Main) {
                // Launched on the main dispatcher so the status handler can touch views from
                // whichever thread the callback uses.
                otaStatusRunLambda(this@AppleHomeKitActivity,status,firmwareUpdateProgress,statusCodes)
            }
        }, {
            LogUtil.e("$mDeviceName upgrade on error because gatt status code = 1")
            // The guard keeps a repeated error from cancelling twice, but the popup is still
            // requested on every error.
            if (!mOTACompleted) {
                isWorkingWithDevice = false
                mOTACompleted = true
                upgradeCancel()
            }
            showPop()
        })
        // Triple shape: first is the success flag; second is (action, server response, device);
        // third is the error text used on failure.
        mViewModel.mDevicesData.observe(this) { otaFirmwareDetails: Triple<Boolean, Triple<String, String, BluetoothDevice?>, String> ->
            if (otaFirmwareDetails.first) {
                Timber.d("otaFirmwarePath: " + otaFirmwareDetails.second.second)
                val mOtaFirmwarePath = otaFirmwareDetails.second.second

                val deviceName = otaFirmwareDetails.second.third

                // A null device gives an empty name, so the URL is picked with "" as the device
                // name.
                val firmwarePath = Utility.getFirmwareUrlFromResponse(mOtaFirmwarePath, deviceName?.name?:"")
                if (firmwarePath.isNotEmpty()) {
                    // Stores any non-empty path, even when the action below is not a download.
                    PreferenceManager.getDefaultSharedPreferences(this@AppleHomeKitActivity).edit()
                        .putString("KEY_LATEST_FIRMWARE_PATH", firmwarePath).apply()
                }

                // Only a non-empty path with the download action starts a download; anything else
                // resets the screen and reports that no firmware is available.
                if (firmwarePath.isNotEmpty() && otaFirmwareDetails.second.first == "DOWNLOAD_FIRMWARE") {
                    if (isUpdate) {
                        // The !! throws if the response carries no device.
                        val deviceVersion = mViewModel.getDeviceVersion(otaFirmwareDetails.second.third?.name!!)

                        versionCode = deviceVersion.toByteArray()
                    }

                    mViewModel.downloadFirmwareFile(otaFirmwareDetails.second.third!!,firmwarePath, "Apple_Firmware")

                } else {
                    resetUI()
                    val message = getString(R.string.fw_for_device_not_available_on_cloud)
                    val coordinatorLayout =
                        findViewById<View?>(R.id.container) as RelativeLayout
                    Utility.snackBar(message, coordinatorLayout)
                }

            } else {
                LogUtil.e(otaFirmwareDetails.toString())
                val mOtaFirmwarePath = otaFirmwareDetails.third
                // A message containing "timeout" sends the same request again for the same device;
                // nothing here counts the retries.
                if (mOtaFirmwarePath.contains("timeout"))
                    getOtaUrl("DOWNLOAD_FIRMWARE",otaFirmwareDetails.second.third!!)
                else
                {
                    resetUI()
                    val msg = otaFirmwareDetails.third
                    val coordinatorLayout =
                        findViewById<View?>(R.id.container) as RelativeLayout
                    Utility.snackBar(msg, coordinatorLayout)
                }
            }
        }

        // Triple shape: (percent downloaded, stage, file path), where stage 1 is in progress, 2 is
        // finished and 3 is failed; other stages are ignored.
        mViewModel.sendProgressUpdate.observe(this) { progressDetails: Triple<Int, Int, String> ->
            when (progressDetails.second) {
                1 -> {
                    // For example 45 percent gives (name, 1, 45), and the adapter redraws only the
                    // row whose name matches.
                    mAppleHomeKitAdapter.mUpdateDevice =
                        Triple(
                            mDeviceName,
                            1,
                            progressDetails.first
                        )
                    mAppleHomeKitAdapter.upgradeItem(mDeviceName)
                }

                2 -> // Download finished, start firmware upgrade on device
                {
                    val file = File(progressDetails.third)
                    if (file.exists()) {
                        // Forces the row to 100 percent before the device update starts, since the
                        // last in-progress report may be lower.
                        mAppleHomeKitAdapter.mUpdateDevice = Triple(mDeviceName, 1, 100)
                        mAppleHomeKitAdapter.upgradeItem(mDeviceName)
                        // Decoding the version bytes here only feeds the log line.
                        val version = versionCode?.let { String(it) } ?: "No comparison"
                        FileWrite.getInstance().save("startOTAUpgrade deviceName[$mDeviceName] version->$version",  FileWrite.Level.INFO)
                        // The downloaded file path, the selected device and the optional version
                        // bytes go to the manager, whose status then comes back through the second
                        // observeBLEManagerChanged callback.
                        mBLEViewModel.startUnprovisionedOTAUpgrade(
                            progressDetails.third,
                            mSelectedDevice!!,
                            versionCode
                        )
                    } else {
                        // A missing file clears the row state but does not re-enable
                        // pull-to-refresh or clear isWorkingWithDevice.
                        upgradeCancel()
                        Timber.d("File Not Found")
                    }
                }

                3 -> {
                    val swipeRefreshLayout: SwipeRefreshLayout =findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
                    // Re-enables the pull-to-refresh that onUpdateClick or onCheckForUpdate turned
                    // off.
                    swipeRefreshLayout.isEnabled = true
                    isWorkingWithDevice = false
                    upgradeCancel()
                    val message = "Download Fail, Please try again"
                    Utility.snackBar(message,  findViewById<View?>(R.id.container) as RelativeLayout)
                }
            }
        }
    }



    private fun setUpHomeKitText() {
        val html = resources.getString(R.string.label_ready_for_apple_homekit_note)
        // API 24 and later need the mode flag overload, and older versions use the two-argument
        // form; both pass ImageGetter so inline images resolve.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (findViewById<View>(R.id.textViewDescription) as TextView).text =
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, ImageGetter(), null)
        } else {
            (findViewById<View>(R.id.textViewDescription) as TextView).text =
                Html.fromHtml(html, ImageGetter(), null)
        }
    }


    /**
     * Resolves only the source "ic_done.png" to a drawable and returns null for every other
     * source; bounds are set to the intrinsic size because Html sizes the image span from them.
     */
    private inner class ImageGetter : Html.ImageGetter {
        override fun getDrawable(source: String): Drawable? {
            if (source == "ic_done.png") {
                val d = resources.getDrawable(R.drawable.ic_done, null)
                d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
                return d
            }
            return null
        }
    }



    /**
     * Sets up the toolbar, flavor logo, tip view and list, then starts the first scan through
     * onRefresh.
     */
    fun initView() {
        val toolbar = findViewById<View?>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // Any build flavor whose name contains "eu" shows the extra logo.
        if (BuildConfig.FLAVOR.contains("eu")) {
            val imgLogoEu: ImageView = findViewById(R.id.imgLogoEu)
            imgLogoEu.visibility = View.VISIBLE
        }
        findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).setMode(NoNeedOtaTipView.Mode.Apple)

        setUpRecyclerView()
        onRefresh()
    }

    fun initListener() {
        val swipeRefreshLayout: SwipeRefreshLayout =
            findViewById<View?>(R.id.swipeContainer) as SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(this)
        val buttonHelp = findViewById<View?>(R.id.buttonHelp) as Button
        buttonHelp.setOnClickListener(this)
    }

    private fun setUpRecyclerView() {
        val recyclerView = findViewById<View?>(R.id.recyclerAppleDevice) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Removing the item animator makes each progress redraw apply at once without change
        // animations.
        mAppleHomeKitAdapter = AppleHomeKitAdapters(this, this)
        (findViewById<View?>(R.id.recyclerAppleDevice) as RecyclerView).itemAnimator = null
        (findViewById<View?>(R.id.recyclerAppleDevice) as RecyclerView).adapter =
            mAppleHomeKitAdapter
    }


    private fun getOtaUrl(downloadAction: String, node: BluetoothDevice) {
        // The answer arrives later through the mDevicesData observer, not as a return value.
        mViewModel.getOtaFileUrlForAppleHomeKit(downloadAction, node)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * initObserver must come before initView() because initView() ends in onRefresh, which uses
     * mBLEViewModel that initObserver assigns.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.getInstance().save("AppleHomeKitActivity initView")
        initObserver()
        initListener()
        initView()
        setUpHomeKitText()
        isWorkingWithDevice = false
        removeNetworkIndicator()
    }

    /**
     * Starts an update with no version comparison; without internet it only shows a snackbar.
     */
    override fun onUpdateClick(
        device: LEDBleDevice,
        mHolder: AppleHomeKitAdapters.AppleHomeKitHolder
    ) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            // Clears bytes left from an earlier check so this update passes none.
            versionCode = null
            val swipeRefreshLayout: SwipeRefreshLayout =
                findViewById<View?>(R.id.swipeContainer) as SwipeRefreshLayout
            swipeRefreshLayout.isEnabled = false
            val meshUuid: ByteArray? = device.uuidByte
            if (meshUuid != null) {
                // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same bytes always give
                // the same id string.
                val uuid = UUID.nameUUIDFromBytes(meshUuid)
                mDeviceUuid = uuid.toString()
            }
            mDeviceName = device.deviceName
            mOTACompleted = false
            mSelectedDevice = device
            mAppleHomeKitAdapter.mUpdateDevice = Triple(mDeviceName, 0, 0)
            mAppleHomeKitAdapter.upgradeItem(mDeviceName)
            isWorkingWithDevice = true
            // An empty stored list means no URLs are cached, so the server is asked; otherwise the
            // device's own URL is looked up by name.
            if (mViewModel.mBluData.isEmpty())
            {
                isUpdate = false
                getOtaUrl("DOWNLOAD_FIRMWARE",device.device)
            }
            else
            {
                isUpdate = false
                val downloadUrl = mViewModel.getDeviceSpecificURL(device.deviceName)

                if (downloadUrl.isNotEmpty()) {
                    mViewModel.downloadFirmwareFile(device.device,downloadUrl, "Apple_Firmware")
                }
                else {
                    resetUI()
                    val message = getString(R.string.fw_for_device_not_available_on_cloud)
                    val coordinatorLayout =
                        findViewById<View?>(R.id.container) as RelativeLayout
                    Utility.snackBar(message, coordinatorLayout)
                }
            }
        } else {
            val message = getString(R.string.NO_INTERNET)
            val coordinatorLayout = findViewById<View?>(R.id.container) as RelativeLayout
            Utility.snackBar(message, coordinatorLayout)
        }
    }

    /**
     * The parameter only decides whether the spinner stops; the scan is always stopped, and the
     * result is true only if isScanningRelRun was set, which is then cleared.
     */
    internal fun stopBLEScan(isScanningRelRun1: Boolean = true): Boolean {
        if (isScanningRelRun1) {
            val swipeRefreshLayout: SwipeRefreshLayout =
                findViewById<View?>(R.id.swipeContainer) as SwipeRefreshLayout
            swipeRefreshLayout.isRefreshing = false
        }
        mBLEViewModel.stopBLEScan()
        if (this.isScanningRelRun) {
            this.isScanningRelRun = false
            return true
        }
        return false
    }



    private fun startBLEScan() {
        onRefresh()
    }

    /**
     * Clears the working flag and the rows before a new scan; onRefresh also clears both.
     */
    fun refreshList() {
        isWorkingWithDevice = false
        mAppleHomeKitAdapter.clearData()
        startBLEScan()
    }

    override fun initIntent() {
    }

    /**
     * Cancels any download, stops the device update and unregisters from the shared manager before
     * super, so no callback reaches a destroyed activity.
     */
    override fun onDestroy() {
        mViewModel.downLoadManager?.cancel()
        mBLEViewModel.stopUnProvisionedOTAUpgrade()
        mBLEViewModel.removeObserver(this)
        super.onDestroy()
    }



    /**
     * Same flow as onUpdateClick, except that isUpdate is true and the device's version bytes are
     * passed along so the update can compare versions.
     */
    override fun onCheckForUpdate(
        device: LEDBleDevice,
        mHolder: AppleHomeKitAdapters.AppleHomeKitHolder
    ) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            val swipeRefreshLayout: SwipeRefreshLayout =
                findViewById<View?>(R.id.swipeContainer) as SwipeRefreshLayout
            swipeRefreshLayout.isEnabled = false
            val meshUuid: ByteArray? = device.uuidByte
            if (meshUuid != null) {
                val uuid = UUID.nameUUIDFromBytes(meshUuid)
                mDeviceUuid = uuid.toString()
            }
            mDeviceName = device.deviceName
            mOTACompleted = false
            mSelectedDevice = device
            mAppleHomeKitAdapter.mUpdateDevice = Triple(mDeviceName, 0, 0)
            mAppleHomeKitAdapter.upgradeItem(mDeviceName)
            isWorkingWithDevice = true
            if (mViewModel.mBluData.isEmpty())
            {
                isUpdate = true
                getOtaUrl("DOWNLOAD_FIRMWARE",device.device)
            }
            else
            {
                isUpdate = true

                val deviceVersion = mViewModel.getDeviceVersion(device.deviceName)
                val downloadUrl = mViewModel.getDeviceSpecificURL(device.deviceName)

                if (downloadUrl.isNotEmpty()) {
                    // Version bytes are stored only when a URL was found; with an empty URL the
                    // screen resets instead.
                    versionCode = deviceVersion.toByteArray()

                    mViewModel.downloadFirmwareFile(device.device,downloadUrl, "Apple_Firmware")
                }
                else {
                    resetUI()
                    val message = getString(R.string.fw_for_device_not_available_on_cloud)
                    val coordinatorLayout =
                        findViewById<View?>(R.id.container) as RelativeLayout
                    Utility.snackBar(message, coordinatorLayout)
                }
            }
        } else {
            val message = getString(R.string.NO_INTERNET)
            val coordinatorLayout = findViewById<View?>(R.id.container) as RelativeLayout
            Utility.snackBar(message, coordinatorLayout)
        }
    }

    /**
     * Setting mOTACompleted true stops a later error callback from cancelling again, and the full
     * notify redraws every row out of the update state.
     */
    private fun resetUI() {
        isWorkingWithDevice = false
        val swipeRefreshLayout: SwipeRefreshLayout =
            findViewById<View?>(R.id.swipeContainer) as SwipeRefreshLayout
        swipeRefreshLayout.isEnabled = true
        mOTACompleted = true
        mSelectedDevice = null
        mDeviceUuid = null
        mDeviceName = ""
        mAppleHomeKitAdapter.mUpdateDevice = Triple("", 0, 0)
        mAppleHomeKitAdapter.notifyDataSetChanged()
    }

    private fun strip(s: String, keepAccent: Boolean = false): String {
        return buildString(s.length) {
            for (c in s) {
                if (c in ' '..'~' || !keepAccent && c.code >= 128) append(c)
            }
        }
    }

    override fun downloadFirmwareFile(device: BluetoothDevice, mHolder: AppleHomeKitAdapters.AppleHomeKitHolder, node: String) {
    }

    /**
     * Clears the row state on the main dispatcher; unlike resetUI it keeps mSelectedDevice and the
     * swipe state as they are.
     */
    fun upgradeCancel() {
        lifecycleScope.launch(Dispatchers.Main) {
            mDeviceUuid = null
            mDeviceName = ""
            mAppleHomeKitAdapter.mUpdateDevice = Triple(mDeviceName, 0, 0)
            mAppleHomeKitAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs the runnable built by cancelOtaRunnable on the UI thread, then clears the working flag.
     */
    override fun cancelOTA(isEnablePressed: Boolean) {
        runOnUiThread(cancelOtaRunnable(this))
        isWorkingWithDevice = false
    }

    override fun onNodeClick(nodeUUID: String, position: Int) {
    }

    /**
     * Clears the list and working flag, shows the spinner and starts a new scan; scan results
     * refill the list through the first observer callback.
     */
    override fun onRefresh() {
        LogUtil.d("on refreshing........")
        isWorkingWithDevice = false
        val swipeRefreshLayout: SwipeRefreshLayout =
            findViewById<View?>(R.id.swipeContainer) as SwipeRefreshLayout
        swipeRefreshLayout.isRefreshing = true
        mAppleHomeKitAdapter.clearData()
        mBLEViewModel.startBLEScan()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.buttonHelp) {
            loadUrl()
        }
    }

    private fun loadUrl() {
        val browserIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://consumer.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp")
        )
        startActivity(browserIntent)
    }

    override fun onBackPressed() {
        // While an update is running, back shows a confirmation instead of leaving the screen.
        if (isWorkingWithDevice) {
            showCancelOtaDialog() // Display confirmation before canceling update
            return
        } else {
            isWorkingWithDevice = false
        }
        super.onBackPressed()
    }

    private fun showCancelOtaDialog() {
        val title = getString(R.string.title_cancel_firmware_update)
        val msg = getString(R.string.msg_cancel_firmware_update)
        val confirmationDialog =
            ConfirmationDialog.newInstance(title, msg, null, null, false, false, false)

        confirmationDialog.setDialogDelegate(object :
            ConfirmationDialog.ConfirmationDialogDelegate {
            // Yes clears the flag and finishes the activity; No leaves the update running.
            override fun onYesClicked() {
                isWorkingWithDevice = false
                finish()
            }

            override fun onNoClicked() {
            }
        })
        confirmationDialog.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
    }

    private fun showPop() {
        // launchWhenResumed holds the popup until the activity is resumed, so an error while in
        // the background shows on return.
        lifecycleScope.launchWhenResumed {
            showPopContent(this@AppleHomeKitActivity)
        }
    }

    private fun upgradeSuccessfully(deviceName: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val builder = AlertDialog.Builder(this@AppleHomeKitActivity)
            val textView = TextView(this@AppleHomeKitActivity)
            val display = this@AppleHomeKitActivity.windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            textView.text = deviceName + "\n" +
                    getString(R.string.label_device_upgrade_success)
            textView.gravity = Gravity.CENTER
            textView.height = (point.y * 0.14).roundToInt()
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.black))
            textView.textSize = 16f
            builder.setView(textView)
            builder.setCancelable(false)
            val alertDialog = builder.create()
            alertDialog.show()

            delay(3000)
            alertDialog.dismiss()
        }
    }

    /**
     * All three warning-dialog buttons only dismiss the dialog.
     */
    override fun onPositiveButtonClicked(dialog: GenericWarningFragmentDialog) {
        dialog.dismiss()
    }

    override fun onNegativeButtonClicked(dialog: GenericWarningFragmentDialog) {
        dialog.dismiss()
    }

    override fun onNeutralButtonClicked(dialog: GenericWarningFragmentDialog) {
        dialog.dismiss()
    }
}
