/*
 * Lists nearby Bluetooth LE devices and lets the user enable or update one by downloading its
 * firmware and running an over-the-air upgrade, with progress shown in that device's list row.
 * Start-up injects the presenters, asks for the firmware URL and starts scanning. Scan callbacks
 * fill AppleHomeKitAdapter, and a row action then drives download, upgrade and progress callbacks
 * back into updateUI. The mutable fields mOTAHolder, isEnable and isEnablePress, together with the
 * global Constants.isWorkingWithDevice flag, carry the state of the one upgrade in progress.
 * Progress callbacks therefore rely on a row action having run first.
 */
package com.renbevia.smartplus.presentation.view.applehomekit

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.text.Html
import android.view.MenuItem
import android.view.View

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ble.BleWrapperUiCallbacks
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.view.adddevice.AddDeviceContract
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter
import com.renbevia.smartplus.presentation.view.adddevice.AddDevicePresenter
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import java.io.File
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import javax.inject.Inject

import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber

@Suppress("DEPRECATION")
class AppleHomeKitActivity : BaseActivity(), AppleHomeKitAdapter.AppleKitDeviceDelegate, View.OnClickListener,
    BleWrapperUiCallbacks.BleScanCallback, AddDeviceContract.View, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Timer that runs the progress watchdog. It is replaced on every upgradeProgress call and
     * cancelled in onDestroy.
     */
    private var timerOfUpgradeProcess: Timer? = null
    /**
     * Most recently scheduled watchdog task. A new progress report or cancelOTA cancels it.
     */
    private var timerTask: TimerTask? = null

    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    /**
     * Built by hand in initView rather than injected, so it exists only after initView has run.
     */
    internal lateinit var mRoomOtaPresenter: AddDeviceOtaPresenter
    private lateinit var mAppleHomeKitAdapter: AppleHomeKitAdapter
    /**
     * Row of the device being upgraded. Only onUpdateClick and onCheckForUpdate set it, so
     * upgradeCancel, updateOTA and sendProgressUpdateToActivity must not be reached before one of
     * those has run, or the lateinit access throws.
     */
    internal lateinit var mOTAHolder: AppleHomeKitAdapter.AppleHomeKitHolder
    internal var mOTACompleted = false
    /**
     * Handed to the adapter on each update check; this class never puts entries into it itself.
     */
    private val mDeviceMap: HashMap<String, Boolean> = HashMap()
    /**
     * True on the enable path and false on the check-for-update path. With progress 0, updateUI
     * uses it to pick the "enabling" label over "upgrading".
     */
    internal var isEnablePress = true
    /**
     * Decides whether the enable button or the check-for-update button reappears after a cancel or
     * a disconnect. Row actions set it, and so does cancelOTA.
     */
    private var isEnable = false

    @Inject
    lateinit var mAddDevicePresenter: AddDevicePresenter

    /**
     * These getters call findViewById on every access; no view reference is cached.
     */
    private val container: RelativeLayout get() = findViewById(R.id.container)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val relative_proxy_indicator: RelativeLayout get() = findViewById(R.id.relative_proxy_indicator)
    private val tv_header_title: ImageView get() = findViewById(R.id.tv_header_title)
    private val imgLogoEu: ImageView get() = findViewById(R.id.imgLogoEu)
    private val textViewDescription: TextView get() = findViewById(R.id.textViewDescription)
    private val swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
    private val recyclerAppleDevice: RecyclerView get() = findViewById(R.id.recyclerAppleDevice)
    private val progressBarApple: ProgressBar get() = findViewById(R.id.progressBarApple)
    private val buttonHelp: Button get() = findViewById(R.id.buttonHelp)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that mAddDevicePresenter and mMeshNavigator are
        // set before initView uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apple_home_kit)
        // initView must run first: it creates the adapter and wires the presenters that
        // initMembers and the scan callbacks rely on.
        initView()
        initMembers()
        initListener()
        setUpHomeKitText()

        // Clears the global busy flag that the row actions and upgrade callbacks set again.
        Constants.isWorkingWithDevice = false
        removeNetworkIndicator()
        Utility.setDimenForLogo(tv_header_title, resources)
    }

    private fun removeNetworkIndicator() {
        relative_proxy_indicator.visibility = View.GONE
    }

    private fun setUpHomeKitText() {
        val text = resources.getString(R.string.label_ready_for_apple_homekit_note)
        // The flags overload needs API 24 (N). Older devices use the deprecated overload, which
        // the class-level suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewDescription.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY,
                ImageGetter(), null)
        } else {
            textViewDescription.text = Html.fromHtml(text, ImageGetter(), null)
        }
    }

    /**
     * Use this to initialize view variables
     */
    override fun initView() {
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        if (Utility.isEUBuild()) {
            imgLogoEu.visibility = View.VISIBLE
        }
        // Both presenters get this activity as their view. onViewCreated runs only after setView,
        // so the presenter has a view to call back.
        mRoomOtaPresenter = AddDeviceOtaPresenter()
        mRoomOtaPresenter.setView(this)
        mAddDevicePresenter.setView(this)
        mAddDevicePresenter.onViewCreated()
        setUpRecyclerView()

        swipeContainer.setColorSchemeResources(R.color.colorPrimary)
    }

    /**
     * The adapter gets this activity as its delegate, so row buttons call back into onUpdateClick
     * and onCheckForUpdate.
     */
    private fun setUpRecyclerView() {
        recyclerAppleDevice.layoutManager = LinearLayoutManager(this)
        mAppleHomeKitAdapter = AppleHomeKitAdapter(this)
        recyclerAppleDevice.adapter = mAppleHomeKitAdapter
    }

    override fun initMembers() {
        /**get Apple Specfic Firmware path*/
        getOtaUrl("", null)
        // Passing false starts only the presenter's scan. The wrapper scan starts later, in
        // onOtaUrlFound, once the URL answer arrives.
        startBLEScan(false)
    }

    private fun getOtaUrl(type: String, device: BluetoothDevice?) {
        mAddDevicePresenter.getOtaFileUrlForAppleHomeKit(type, device)
    }

    override fun initListener() {
        // Registers this activity for scan results, so addBleDevice and addBleDevices are called
        // back from the wrapper.
        mBleWrapper.setUiBleScanCallback(this)
        buttonHelp.setOnClickListener(this)
        swipeContainer.setOnRefreshListener(this)
    }

    private fun startBLEScan(getDevicesData: Boolean) {
        mAddDevicePresenter.startScanningDevices()
        // Only refreshList passes true, so the wrapper scan starts at once with cloud data instead
        // of waiting for onOtaUrlFound.
        if (getDevicesData) {
            mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Stops scanning before leaving the screen, and clears the adapter's enabled
                // entries afterwards.
                stopBLEScan()
                onBackPressed()
                mAppleHomeKitAdapter.clearEnabledItems()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Opens the getting started page when the help button is clicked
     */

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonHelp -> {
                loadUrl()
            }
        }
    }

    override fun onDestroy() {
        // Cancels the watchdog so a pending task does not fire after the activity is gone.
        timerOfUpgradeProcess?.cancel()
        mAddDevicePresenter.onViewDestroyed()
        super.onDestroy()
    }

    /**
     * Starts the enable flow, but only with internet access. It stops scanning, locks
     * pull-to-refresh and remembers the row. It then either downloads from the device-specific URL
     * or, when that URL is empty, requests one with type DOWNLOAD_FIRMWARE so that onOtaUrlFound
     * starts the download.
     */
    override fun onUpdateClick(device: BluetoothDevice, mHolder: AppleHomeKitAdapter.AppleHomeKitHolder) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            isEnablePress = true
            swipeContainer.isEnabled = false
            isEnable = true
            mHolder.deviceCheckEnable.gone()
            mOTAHolder = mHolder
            val url: String =
                mAddDevicePresenter.getDeviceSpecificURL(device)
            val deviceName = device.name
            // Uses the raw device name here, whereas the update-check path strips it first.
            mAppleHomeKitAdapter.addDeviceIfEnabled(deviceName)
            if (url.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(device, url, "Apple_Firmware")
                mRoomOtaPresenter.selectedDevice(device)
            } else {
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
            }

            Constants.isWorkingWithDevice = true
        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), container)
        }
    }

    /**
     * Keeps a character if it is printable ASCII (space to tilde). When extendedChars is false, it
     * also keeps codes of 128 and above. Examples: "Lamp\n1" becomes "Lamp1", and "Lampé" stays
     * "Lampé" with false but becomes "Lamp" with true.
     */
    private fun String.strip(extendedChars: Boolean = false): String {
        val result = StringBuilder()
        for (c in this) {
            if (c in ' '..'~' || (!extendedChars && c >= 128.toChar())) {
                result.append(c)
            }
        }
        return result.toString()
    }

    override fun onBleDevicesBatchResult(devices: List<BluetoothDevice>) {
        addBleDevices(devices)
    }

    override fun onMeshDeviceFound(uuid: UUID, name: String, device: BluetoothDevice) {
        addBleDevice(uuid, name, device)
    }

    /**
     * Hides the spinner as soon as any single BLE device arrives.
     */
    override fun onBleDeviceFound(device: BluetoothDevice, deviceName: String?) {
        addBleDevice(device, deviceName)
        hideProgressBar()
    }

    /**
     * Connects with autoConnect false, using the presenter's callback, and returns the resulting
     * gatt, or null when there is no device or the connection cannot be created.
     */
    override fun onDeviceConnect(
        device: BluetoothDevice?,
        mGattCallback: AddDeviceOtaPresenter.GattCallback
    ): BluetoothGatt? {
        if (device == null) {
            val errorMessage = getString(R.string.error_connect, device?.name, device?.address)
            showMessage(errorMessage)
            return null
        } else {
            val gatt = device.connectGatt(this, false, mGattCallback)

            if (gatt == null) {
                val errorMessage = getString(R.string.error_connect, device.name, device.address)
                showMessage(errorMessage)
            }
            return gatt
        }
    }

    override fun onDeviceDisconnect(mPickedDeviceGatt: BluetoothGatt) {
        mPickedDeviceGatt.disconnect()
    }

    /**
     * Each report cancels and re-arms the 3000 ms watchdog before posting the UI update. The
     * watchdog task therefore runs only if no further progress arrives within 3 seconds.
     */
    override fun upgradeProgress(progress: String) {
        Timber.d("Progress :- $progress")
        setUpTimerForCallBackFailure(progress)
        this.runOnUiThread(AppleHomeKitActivityUpgradeProgressClosure(this, progress))
    }


    /**
     * Brings back the enable button, then shows the cancelled state with the bar at 0.
     */
    override fun upgradeCancel() {
        this.runOnUiThread {
            mOTAHolder.deviceCheckEnable.show()
            updateUI("UPGRADE_CANCEL", 0, "UPGRADE", mOTAHolder)
        }
    }

    /**
     * Status 1 shows download progress. Status 2 checks that the downloaded file exists and then
     * hands it to the OTA presenter to start the upgrade. Status 3 restores the enable button and
     * pull-to-refresh. Any other status, including null, does nothing.
     */
    override fun sendProgressUpdateToActivity(value: Int, status: Int?, firmwarePath: String) {
        when (status) {
            1 -> {
                updateUI("UPGRADE_INPROGRESS", value, "DOWNLOAD", mOTAHolder)
            }
            2 -> {
                val file = File(firmwarePath)
                if (file.exists()) {
                    updateUI("FIRMWARE_DOWNLOAD_SUCCESS", 100, "DOWNLOAD", mOTAHolder)
                    mRoomOtaPresenter.startUpgradeLight(file)
                } else {
                    updateUI("FIRMWARE_DOWNLOAD_FAIL", 0, "DOWNLOAD", mOTAHolder)
                    Timber.d("FIle Not Found")
                }
            }
            3 -> {
                mOTAHolder.deviceCheckEnable.show()
                updateUI("FIRMWARE_DOWNLOAD_FAIL", 0, "DOWNLOAD", mOTAHolder)
                swipeContainer.isEnabled = true
            }
        }

    }

    override fun deviceConnected(status: Boolean) {
        // Moves handling onto the UI thread through a closure that receives this activity and the
        // status.
        runOnUiThread(AppleHomeKitActivityDeviceConnectedClosure(this, status))
    }


    /**
     * Starts the OTA and shows progress 0 on the UI thread. The busy flag is set on the calling
     * thread, which may happen before the posted block runs.
     */
    fun updateOTA() {
        runOnUiThread {
            mRoomOtaPresenter.initiateOtaUpdate()
            updateUI("UPGRADE_INPROGRESS", 0, "UPGRADE", mOTAHolder)
        }
        Constants.isWorkingWithDevice = true
    }


    /**
     * Stores the found firmware url and starts the firmware download when it was requested for a device
     */

    override fun onOtaUrlFound(otaFirmwarePath: String, type: String, device: BluetoothDevice?) {
        Timber.d("otaFirmwarePath: $otaFirmwarePath")
        mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())
        /**Save Path into preferences*/
        if (otaFirmwarePath.isNotEmpty())
            // An empty path is not stored, which leaves any earlier stored path in place.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("KEY_LATEST_FIRMWARE_PATH", otaFirmwarePath).apply()

        // Only DOWNLOAD_FIRMWARE requests trigger a download, so the start-up request with an
        // empty type never downloads.
        if (otaFirmwarePath.isNotEmpty() && type == "DOWNLOAD_FIRMWARE") {
            mAddDevicePresenter.downloadFirmwareFile(
                device!!,
                otaFirmwarePath,
                "Apple_Firmware"
            )
            mRoomOtaPresenter.selectedDevice(device)
        }
    }

    /**
     * The interfaces require these overrides; on this screen they have no behaviour.
     */
    override fun downloadFirmwareFile(
        device: BluetoothDevice,
        mHolder: AppleHomeKitAdapter.AppleHomeKitHolder,
        node: String
    ) {
    }

    override fun exportMeshNetwork() {
    }


    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {
    }


    override fun onDeviceFound(uuid: UUID, name: String) {
    }

    override fun onProvisionedDeviceFound(name: String) {
    }

    override fun onScanFailed() {
    }

    override fun onProvisionComplete(uuid: UUID, status: Byte) {
    }

    override fun showErrorMessage(stringId: Int, name: String, addr: String) {
    }

    override fun deviceProvisionFailed() {
    }

    override fun onNodeClick(node: String, position: Int) {
    }

    override fun showMessage(message: String) {
    }

    /**
     * Mesh devices go to the adapter and hide the spinner; for plain BLE devices, onBleDeviceFound
     * hides it instead.
     */
    private fun addBleDevice(uuid: UUID, name: String, device: BluetoothDevice) {
        mAppleHomeKitAdapter.addDevice(uuid, name, device)
        hideProgressBar()
    }

    private fun addBleDevice(device: BluetoothDevice, deviceName: String?) {
        mAppleHomeKitAdapter.addBleDevice(device, deviceName)
    }

    private fun addBleDevices(devices: List<BluetoothDevice>) {
        mAppleHomeKitAdapter.addBleDevices(devices)
        hideProgressBar()
    }

    /**
     * Stops both scans. It is called on back navigation, on both row actions and in onStop.
     */
    fun stopBLEScan() {
        mBleWrapper.stopScanning()
        mAddDevicePresenter.stopScanning()
    }


    /**
     * Sets a row's widgets for one state: value picks the state, and within UPGRADE_INPROGRESS,
     * type picks DOWNLOAD, UPGRADE or ENABLE. For example, ("UPGRADE_INPROGRESS", 0, "UPGRADE")
     * with isEnablePress true shows the enabling label, while progress 35 shows the upgrading
     * label with the bar at 35.
     */
    fun updateUI(
        value: String,
        progress: Int,
        type: String,
        holder: AppleHomeKitAdapter.AppleHomeKitHolder
    ) {
        when (value) {
            "FIRMWARE_DOWNLOAD_FAIL" -> {
                holder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                holder.googleDeviceProgressBar.progress = 0
                holder.cardLayoutGoogleProgress.show()
                holder.deviceCancelOTA.hide()
            }
            "FIRMWARE_DOWNLOAD_SUCCESS" -> {
                holder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                holder.cardLayoutGoogleProgress.show()
                holder.deviceCancelOTA.hide()
            }

            "UPGRADE_INPROGRESS" -> {
                // Any type value other than the three handled below only shows the progress card.
                holder.cardLayoutGoogleProgress.show()
                if (type == "DOWNLOAD") {
                    holder.deviceCancelOTA.hide()
                    holder.provisioningDeviceLabel.show()
                    holder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                } else if (type == "UPGRADE") {

                    if (progress == 0 && isEnablePress) {
                        holder.provisioningDeviceLabel.show()
                        holder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                        holder.deviceCancelOTA.show()
                    } else {
                        holder.provisioningDeviceLabel.show()
                        holder.provisioningDeviceLabel.text = getString(R.string.text_upgrading)
                        holder.googleDeviceProgressBar.progress = progress
                        holder.deviceCancelOTA.show()
                    }
                } else if (type == "ENABLE") {
                    holder.provisioningDeviceLabel.show()
                    holder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                    holder.googleDeviceProgressBar.progress = progress
                }
            }
            "UPGRADE_CANCEL" -> {
                // Cancelling clears the global busy flag, and isEnable decides which of the two
                // row buttons comes back.
                holder.provisioningDeviceLabel.show()
                holder.provisioningDeviceLabel.text = getString(R.string.text_upgrading_cancel)
                holder.googleDeviceProgressBar.progress = 0
                holder.cardLayoutGoogleProgress.show()
                Constants.isWorkingWithDevice = false
                holder.deviceCancelOTA.hide()
                if (isEnable) {
                    holder.deviceCheckEnable.visibility = View.VISIBLE
                    holder.deviceCheckForUpdate.visibility = View.GONE
                } else {
                    holder.deviceCheckEnable.visibility = View.GONE
                    holder.deviceCheckForUpdate.visibility = View.VISIBLE
                }
            }
            "UPGRADE_DEVICE_DISCONNECTED" -> {
                // Unlike a cancel, a disconnect hides the progress card entirely.
                holder.provisioningDeviceLabel.show()
                holder.googleDeviceProgressBar.progress = 0
                holder.cardLayoutGoogleProgress.gone()
                Constants.isWorkingWithDevice = false
                holder.deviceCancelOTA.hide()


                if (isEnable) {
                    holder.deviceCheckEnable.visibility = View.VISIBLE
                    holder.deviceCheckForUpdate.visibility = View.GONE
                } else {
                    holder.deviceCheckForUpdate.visibility = View.VISIBLE
                    holder.deviceCheckEnable.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Clears the list and shows the spinner until new scan results arrive, then starts both scans
     * at once.
     */
    fun refreshList() {
        Constants.isWorkingWithDevice = false
        mAppleHomeKitAdapter.clearDeviceList()
        showProgressBar()
        startBLEScan(true)
    }

    override fun onStop() {
        // Stops scanning whenever the screen is no longer visible.
        super.onStop()
        stopBLEScan()
    }

    /**
     * Update-check counterpart of onUpdateClick. isEnablePress false makes progress 0 show the
     * upgrading label, and the device name is reduced to printable ASCII before the adapter
     * records it.
     */
    override fun onCheckForUpdate(device: BluetoothDevice, mHolder: AppleHomeKitAdapter.AppleHomeKitHolder) {
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            isEnablePress = false
            swipeContainer.isEnabled = false
            isEnable = false
            mHolder.deviceCheckForUpdate.gone()
            mOTAHolder = mHolder
            val url: String = mAddDevicePresenter.getDeviceSpecificURL(device)
            val deviceName = device.name
            mAppleHomeKitAdapter.addDeviceForUpdateCheck(mDeviceMap, deviceName.strip(true), true)
            if (url.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(device, url, "Apple_Firmware")
                mRoomOtaPresenter.selectedDevice(device)
            } else {
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
            }
        } else {
            Utility.snackBar(getString(R.string.NO_INTERNET), container)
        }
    }

    /**
     * Cancels only the pending watchdog task, keeping its timer. It stores the caller's enable
     * state for the restore, posts the UI work, clears the busy flag and re-enables
     * pull-to-refresh.
     */
    override fun cancelOTA(isEnablePressed: Boolean) {
        timerTask?.cancel()
        isEnable = isEnablePressed
        runOnUiThread(AppleHomeKitActivityCancelOTAClosure(this))
        Constants.isWorkingWithDevice = false
        swipeContainer.isEnabled = true
    }

    /**
     * Opens the fixed help page with an ACTION_VIEW intent, which any installed handler such as a
     * browser can receive.
     */
    private fun loadUrl() {
        Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp")).also {
            startActivity(it)
        }
    }

    /**
     * Watchdog for upgrade progress. A cancelled Timer rejects new tasks, so the old timer is
     * cancelled and a fresh one is built on each call. The new task, carrying this progress
     * string, is scheduled 3000 ms later, and each step is logged to the text log.
     */
    private fun setUpTimerForCallBackFailure(progress: String) {
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Apple : Inside Timer function")
        if (timerTask != null) {
            timerTask?.cancel()
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Apple : Cancel TimerTask ")
        } else {
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Apple : TimerTask is null : For first time")
        }

        timerOfUpgradeProcess?.cancel()
        timerOfUpgradeProcess = Timer()
        timerTask = AppleHomeKitActivitySetUpTimerForCallBackFailureClosure(this, progress)
        timerOfUpgradeProcess?.schedule(timerTask, 3000)
    }


    /**
     * The spinner and the list are shown one at a time; this shows the list.
     */
    private fun hideProgressBar() {
        progressBarApple.gone()
        swipeContainer.show()
    }

    /**
     * Hides the list while the spinner shows, from the start of a refresh until results arrive.
     */
    private fun showProgressBar() {
        swipeContainer.gone()
        progressBarApple.show()
    }

    override fun onRefresh() {
        // Stops the swipe indicator at once, because showProgressBar shows a separate spinner
        // instead.
        swipeContainer.isRefreshing = false
        refreshList()
    }

    /**
     * Supplies images for img tags in the HTML note. Only ic_done.png is resolved; any other
     * source gets null. Bounds are set to the intrinsic size because Html draws a drawable within
     * its bounds.
     */
    private inner class ImageGetter : Html.ImageGetter {
        override fun getDrawable(source: String): Drawable? {
            return when (source) {
                "ic_done.png" -> {
                    val drawable = resources.getDrawable(R.drawable.ic_done, null)
                    drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    drawable
                }
                else -> {
                    // Handle any other source requested by the HTML string
                    null
                }
            }
        }

    }
}
