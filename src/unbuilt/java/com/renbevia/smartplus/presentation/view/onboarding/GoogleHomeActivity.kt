/*
 * Shows a list of nearby Bluetooth lights, filled from the scan callbacks, and drives a firmware
 * download and over-the-air upgrade for the light the user picks, reporting each stage onto that
 * light's list row. The injected AddDevicePresenter fetches firmware URLs, scans and downloads
 * files. A locally created AddDeviceOtaPresenter connects to the chosen light and pushes the
 * upgrade, calling back here through AddDeviceContract.View. The two row actions, onUpdateClick
 * and onCheckForUpdateDevice, stop scanning, store the row in OTAHolder and start a download, so
 * one of them must run before any progress, cancel or disconnect callback touches that row.
 * Flavors whose name contains "eu" swap the note for an HTML web view, hide the open-app buttons
 * and choose help pages by locale.
 */
package com.renbevia.smartplus.presentation.view.onboarding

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
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.BuildConfig
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ble.BleWrapperUiCallbacks
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.MyWebClient
import com.renbevia.smartplus.presentation.view.adddevice.AddDeviceContract
import com.renbevia.smartplus.presentation.view.adddevice.AddDeviceOtaPresenter
import com.renbevia.smartplus.presentation.view.adddevice.AddDevicePresenter
import com.renbevia.smartplus.presentation.view.onboarding.GoogleHomeDevices.GoogleHomeAdapter
import com.renbevia.smartplus.presentation.view.onboarding.googlehome.ICallBackFroGoogleHome
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import java.io.File
import java.util.Locale
import java.util.UUID

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_google_home.*

import timber.log.Timber

class GoogleHomeActivity : BaseActivity(), View.OnClickListener, GoogleHomeAdapter.GoogleHomeClickDelegate, BleWrapperUiCallbacks.BleScanCallback, AddDeviceContract.View, ICallBackFroGoogleHome {
    /**
     * Handed to the adapter on every update-check request, together with the device name; only the
     * adapter reads or fills it.
     */
    var deviceMap = HashMap<String, Boolean>()


    @Inject
    lateinit var mAddDevicePresenter: AddDevicePresenter
    /**
     * The row whose light is being downloaded or upgraded; it is lateinit, so a callback that
     * reads it before a row action has set it throws UninitializedPropertyAccessException.
     */
    internal lateinit var OTAHolder: GoogleHomeAdapter.GoogleHomeHolder

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    private lateinit var mGoogleHomeAdapter: GoogleHomeAdapter
    /**
     * Built by hand in initView rather than injected, so it exists only after initView has run.
     */
    internal lateinit var mRoomOtaPresenter: AddDeviceOtaPresenter
    /**
     * Becomes true only in onDeviceDisconnect; deviceConnected(false) reports a lost device only
     * after that has happened.
     */
    internal var isDeviceDisconnect = false
    /**
     * True for the enable path (onUpdateClick) and false for the update-check path; updateUI uses
     * it to pick the label shown at 0 % upgrade progress.
     */
    internal var isEnablePress = true

    @Suppress("PrivatePropertyName")
    internal var mOTACompleted = false

    /**
     * Injection runs before super.onCreate, so the lateinit presenters are set before initView
     * uses them. initView builds the adapter before initMembers starts work whose results land in
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_home)
        initView()
        initMembers()
        initListener()
        removeGoogleHomeForEU()
        setUpGoogleText()


    }

    /**
     * The flavor check is a substring test, so any flavor name containing "eu" hides both ways of
     * opening the home app.
     */
    private fun removeGoogleHomeForEU() {
        if (BuildConfig.FLAVOR.contains("eu")) {
            button_google_home.visibility = View.GONE
            txt_to_open_google_home.visibility = View.GONE
        }
    }

    /**
     * The same flavor test decides between an HTML web view and a note rendered from a string
     * resource.
     */
    private fun setUpGoogleText() {
        if (BuildConfig.FLAVOR.contains("eu")) {
            setUpWebForEU()
        } else {
            tvHeading.visibility = View.VISIBLE
            val text = resources.getString(R.string.label_ready_for_google_home_note)
            // API 24 and later need the flag overload of Html.fromHtml. Both branches pass
            // ImageGetter, so image tags in the string resource turn into drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                tvHeadingNote.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, ImageGetter(), null)
            else
                tvHeadingNote.text = Html.fromHtml(text, ImageGetter(), null);
        }
    }

    /**
     * Loads the HTML from a string resource instead of a remote page; link handling is left to
     * MyWebClient.
     */
    private fun setUpWebForEU() {
        webView_google.visibility = View.VISIBLE
        webView_google.loadDataWithBaseURL("", getString(R.string.label_google_html_data), "text/html", "UTF-8", "")
        webView_google.webViewClient = MyWebClient(this, "google_here")
    }


    override fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        if (BuildConfig.FLAVOR.contains("eu")) {
            imgLogoEu.visibility = View.VISIBLE
        }
        // Both presenters get this activity as their view, so every callback below can come from
        // either one.
        mRoomOtaPresenter = AddDeviceOtaPresenter()
        mRoomOtaPresenter.setView(this)
        mAddDevicePresenter.setView(this)
        mAddDevicePresenter.onViewCreated()
        setUpRecyclerView()

    }

    private fun setUpRecyclerView() {
        recyclerViewGoogleHome.layoutManager = LinearLayoutManager(this)
        mGoogleHomeAdapter = GoogleHomeAdapter(this)
        recyclerViewGoogleHome.adapter = mGoogleHomeAdapter
    }

    /**
     * The initial URL request passes an empty type and no device, so onOtaUrlFound only stores the
     * path and never starts a download for it. startBLEScan(false) starts only the presenter scan.
     * The wrapper scan begins in onOtaUrlFound.
     */
    override fun initMembers() {
        getOtaUrl("", null)
        startBLEScan(false)

    }

    /**
     * The presenter answers through onOtaUrlFound; otaType "DOWNLOAD_FIRMWARE" asks that callback
     * to start a download for device.
     */
    private fun getOtaUrl(otaType: String, device: BluetoothDevice?) {

        mAddDevicePresenter.getOtaFileUrlForGoogle(otaType, device)
    }

    override fun initListener() {
        imgViewGoogleHome.setOnClickListener(this)
        buttonHelp.setOnClickListener(this)
        button_google_home.setOnClickListener(this)
        mBleWrapper.setUiBleScanCallback(this)
    }

    /**
     * With true, the Bluetooth wrapper also scans using the cloud device data from the presenter;
     * refreshList is the caller that passes true.
     */
    private fun startBLEScan(isClouldDeviceData: Boolean) {


        mAddDevicePresenter.startScanningDevices()
        if (isClouldDeviceData) {
            mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())

        }


    }

    /**
     * Scanning stops before leaving. The adapter's enabled items are cleared after onBackPressed,
     * so that step still runs while the activity is finishing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                stopBLEScan()
                onBackPressed()
                mGoogleHomeAdapter.clearEnabledItems()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both the image and the button open the home app; the help button opens a web page.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.buttonHelp -> loadUrl()
            R.id.imgViewGoogleHome, R.id.button_google_home -> openGoogleHomeApplication()
        }
    }

    @Suppress("PrivateApi")
    private fun loadUrl() {
        // In eu flavors only the language code "de" gets a separate page. "en", "es", "fr", "it"
        // and every other language share one page. Other flavors always get a single fixed page.
        val url = if (BuildConfig.FLAVOR.contains("eu")) {
            when (Locale.getDefault().language) {
                "de" -> "https://www.lighting-vendor-de.example/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte/index.jsp"
                "en" -> "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                "es" -> "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                "fr" -> "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                "it" -> "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                else -> "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
                //"en" for all the remaining countries
            }
        } else
            "https://consumer.lamp-brand.example/our-products/smart/getting-started/p001-microsite-content-page-32.jsp"

        // Hands the page to whatever app handles ACTION_VIEW for the URL, usually a browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    override fun onDestroy() {
        mAddDevicePresenter.onViewDestroyed()
        super.onDestroy()


    }

    /**
     * If the app is installed, its launch intent is started. Otherwise eu flavors go to its store
     * listing, and other flavors only show a toast.
     */
    private fun openGoogleHomeApplication() {

        if (isAppInstalled(this, "com.google.android.apps.chromecast.app")) {
            val intent = packageManager.
                    getLaunchIntentForPackage("com.google.android.apps.chromecast.app")
            startActivity(intent)
        } else {
            if (BuildConfig.FLAVOR.contains("eu")) {
                try {
                    // The market: scheme needs an installed store app. Without one, startActivity
                    // throws ActivityNotFoundException and the catch opens the web listing
                    // instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.chromecast.app")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.chromecast.app")))

                }

            } else
                Toast.makeText(this, "There is no Google Home Application in mobile", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and the
     * catch turns that into false.
     */
    private fun isAppInstalled(activity: Activity, packageName: String): Boolean {
        val pm = activity.packageManager
        var installed: Boolean
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }

        return installed
    }

    /*
       GoogleHomeDelegate
        */
    override fun onUpdateClick(device: BluetoothDevice, mHolder: GoogleHomeAdapter.GoogleHomeHolder) {
        // Without a connection only a snackbar appears and nothing else changes.
        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            // Marks this as the enable path, so updateUI labels the first 0 % upgrade step as
            // enabling.
            isEnablePress = true
            mHolder.deviceCheckForLight.gone()
            // Must be stored before the download starts, because every later progress callback
            // writes to OTAHolder.
            OTAHolder = mHolder
            val firmwareUrl = mAddDevicePresenter.getDeviceSpecificURL(device)
            // A non-empty device URL downloads straight away. An empty one fetches a URL first,
            // and onOtaUrlFound then downloads for this device.
            if (firmwareUrl.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(device, firmwareUrl, "Google_Firmware")
                mRoomOtaPresenter.selectedDevice(device)
                val dN = device.name
                mGoogleHomeAdapter.addDeviceIfEnabled(dN)
            } else
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
        } else
            Utility.snackBar(getString(R.string.NO_INTERNET), container)
    }


    /**
     * {@link BleWrapperUiCallbacks.BleScanCallback}
     */
    override fun onBleDevicesBatchResult(devices: MutableList<BluetoothDevice>) {
        addBleDevices(devices)
    }

    override fun onMeshDeviceFound(uuid: UUID, name: String, device: BluetoothDevice) {
        addBleDevice(uuid, name, device)
    }

    override fun onBleDeviceFound(device: BluetoothDevice, deviceName: String?) {
        addBleDevice(device, deviceName)
    }

    /**
     * [[AddDeviceContract.View]
     */
    override fun deviceProvisionFailed() {
        //[no op]
    }

    override fun onProvisionComplete(uuid: UUID, status: Byte) {
        //[no op]
    }

    override fun onNodeClick(node: String, position: Int) {
        //[no op]
    }


    override fun onDeviceFound(uuid: UUID, name: String) {
        //[no op]
    }

    override fun exportMeshNetwork() {
        //[no op]
    }

    /**
     * Returns null either when no device was given or when connectGatt could not start a
     * connection; each case builds an error message first.
     */
    override fun onDeviceConnect(device: BluetoothDevice?, mGattCallback: AddDeviceOtaPresenter.GattCallback) : BluetoothGatt? {
        if (device == null) {
            val errMsg = getString(R.string.error_connect, null, null)
            showMessage(errMsg)
            return null
        }
        // autoConnect is false, so this is a direct connection attempt rather than a background
        // wait for the device to appear.
        val mGatt = device.connectGatt(this, false, mGattCallback)

        if (mGatt == null) {
            val errMsg = getString(R.string.error_connect, device.name, device.address)
            showMessage(errMsg)
        }
        return mGatt
    }

    /**
     * Disconnects and records it, so a later deviceConnected(false) is treated as a device lost
     * during the upgrade.
     */
    override fun onDeviceDisconnect(mPickedDeviceGatt: BluetoothGatt) {
        mPickedDeviceGatt.disconnect()
        isDeviceDisconnect = true
    }

    /**
     * Can be called off the main thread, so the row update is posted with runOnUiThread.
     */
    override fun upgradeProgress(progress: String) {
        Timber.d("Progress :- $progress")

        runOnUiThread(GoogleHomeActivityUpgradeProgressClosure(this, progress))
    }

    /**
     * Puts the check control back on the row so the user can try again, then shows the cancel
     * state.
     */
    override fun upgradeCancel() {
        runOnUiThread {

            OTAHolder.deviceCheckForLight.show()
            updateUI("UPGRADE_CANCEL", 0, "UPGRADE", OTAHolder)
        }
    }

    @Suppress("NAME_SHADOWING")
    override fun sendProgressUpdateToActivity(value: Int, status: Int?, firmwarePath: String) {
        // Any other status, including null, changes nothing. For example, status 1 with value 40
        // goes to updateUI("UPGRADE_INPROGRESS", 40, "DOWNLOAD"), which shows the retrieving label
        // but leaves the progress bar untouched.
        when (status) {

            // 3: firmware download failed
            3 -> {
                OTAHolder.deviceCheckForLight.show()
                updateUI("FIRMWARE_DOWNLOAD_FAIL", 0, "DOWNLOAD", OTAHolder)
            }
            // 1: firmware download in progress
            1 -> updateUI("UPGRADE_INPROGRESS", value, "DOWNLOAD", OTAHolder)
            // 2: firmware download finished
            2 -> {

                // The download can report finished with no file at firmwarePath, so the file is
                // checked before the upgrade starts.
                val file = File(firmwarePath)
                if (file.exists()) {
                    updateUI("FIRMWARE_DOWNLOAD_SUCCESS", 100, "DOWNLOAD", OTAHolder)
                    // The upgrade begins only here, after a finished download whose file exists.
                    mRoomOtaPresenter.startUpgradeLight(file)

                } else {
                    updateUI("FIRMWARE_DOWNLOAD_FAIL", 0, "DOWNLOAD", OTAHolder)
                    Timber.d("FIle Not Found")
                }
            }
        }
    }

    /**
     * Row views may only be touched on the main thread. Because updateOTA is reached from inside
     * this block, its own runOnUiThread runs at once.
     */
    override fun deviceConnected(status: Boolean) {
        runOnUiThread {
            if (status) {
                updateOTA()
            } else {

                // Without isDeviceDisconnect, a false status before onDeviceDisconnect has run is
                // ignored; while mOTACompleted is true it is ignored too.
                if (!mOTACompleted && isDeviceDisconnect) {
                    OTAHolder.deviceCheckForLight.show()
                    Timber.d("Device is Disconnected")

                    updateUI("UPGRADE_DEVICE_DISCONNECTED", 0, "UPGRADE", OTAHolder)
                    Utility.snackBar(getString(R.string.device_disconnect_while_ota), container)
                }
            }
        }
    }

    /**
     * Starts the upgrade on the connected device and shows 0 % progress. With isEnablePress true
     * the label reads enabling.
     */
    private fun updateOTA() {

        runOnUiThread {

            mRoomOtaPresenter.initiateOtaUpdate()
            updateUI("UPGRADE_INPROGRESS", 0, "UPGRADE", OTAHolder)
        }
        // Set even when the block above was only posted; refreshList sets it back to false.
        Constants.isWorkingWithDevice = true
    }

    /**
     * Each call restarts the wrapper scan with cloud device data. That includes the first call,
     * made after initMembers' request with an empty type.
     */
    override fun onOtaUrlFound(otaFirmwarePath: String, type: String, device: BluetoothDevice?) {
        Timber.d("otaFirmwarePath: $otaFirmwarePath")

        mBleWrapper.startScanning(mAddDevicePresenter.getCloudDevicesData())

        // Any non-empty path is saved as the latest firmware path, whatever the type, so the saved
        // value follows the most recent answer.
        if (otaFirmwarePath.isNotEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("KEY_LATEST_FIRMWARE_PATH", otaFirmwarePath)
                    .apply()
        }
        // Only requests made from the row actions carry "DOWNLOAD_FIRMWARE", and they always pass
        // a device, so device is non-null here.
        if (otaFirmwarePath.isNotEmpty() && type === "DOWNLOAD_FIRMWARE") {
            mAddDevicePresenter.downloadFirmwareFile(device!!, otaFirmwarePath, "Google_Firmware")
            mRoomOtaPresenter.selectedDevice(device)
        }
    }

    override fun showMessage(message: String) {
        //[no op]
    }

    override fun showErrorMessage(stringId: Int, name: String, addr: String) {
        //[no op]

    }

    override fun onProvisionedDeviceFound(name: String) {
        //[no op]
    }

    private fun addBleDevice(uuid: UUID, name: String, device: BluetoothDevice) {
        mGoogleHomeAdapter.addDevice(uuid, name, device)

    }

    private fun addBleDevice(device: BluetoothDevice, deviceName: String?) {
        mGoogleHomeAdapter.addBleDevice(device, deviceName)
    }

    private fun addBleDevices(deviceList: MutableList<BluetoothDevice>) {
        mGoogleHomeAdapter.addBleDevices(deviceList)
    }

    private fun stopBLEScan() {
        mBleWrapper.stopScanning()
        mAddDevicePresenter.stopScanning()
    }

    /**
     * Maps a status string and a type to what the row shows. For example, status
     * "UPGRADE_INPROGRESS" with type "UPGRADE" and progress 0: with isEnablePress true the label
     * reads enabling and the bar is left alone. With it false the label reads upgrading and the
     * bar is set to 0.
     */
    fun updateUI(status: String, progress: Int, type: String, holder: GoogleHomeAdapter.GoogleHomeHolder) {
        when (status) {
            "UPGRADE_INPROGRESS" -> {
                holder.cardLayoutGoogleProgress.show()

                // Download progress changes only the label, never the bar.
                if (type === "DOWNLOAD") {
                    holder.provisioningDeviceLabel.show()

                    holder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                } else if (type == "UPGRADE") {
                    if (progress == 0 && isEnablePress) {
                        holder.provisioningDeviceLabel.show()
                        holder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                    } else {
                        holder.provisioningDeviceLabel.show()
                        holder.provisioningDeviceLabel.text = getString(R.string.text_upgrading)
                        holder.googleDeviceProgressBar.progress = progress
                    }
                } else if (type == "ENABLE") {
                    holder.provisioningDeviceLabel.show()
                    holder.provisioningDeviceLabel.text = getString(R.string.label_enabling)
                    holder.googleDeviceProgressBar.progress = progress
                }
            }
            "UPGRADE_CANCEL" -> {
                holder.provisioningDeviceLabel.show()
                holder.provisioningDeviceLabel.text = getString(R.string.text_upgrading_cancel)
                holder.googleDeviceProgressBar.progress = 0
                holder.cardLayoutGoogleProgress.show()
                if (BuildConfig.FLAVOR.contains("eu"))
                    Utility.snackBar(getString(R.string.label_firmware_fail), container)
            }

            "UPGRADE_DEVICE_DISCONNECTED" -> {
                holder.provisioningDeviceLabel.show()
                holder.googleDeviceProgressBar.progress = 0
                holder.cardLayoutGoogleProgress.hide()
            }
            "FIRMWARE_DOWNLOAD_SUCCESS" -> {
                holder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                holder.cardLayoutGoogleProgress.show()

            }
            "FIRMWARE_DOWNLOAD_FAIL" -> {
                holder.provisioningDeviceLabel.text = getString(R.string.text_retrieving_update)
                holder.googleDeviceProgressBar.progress = 0
                holder.cardLayoutGoogleProgress.show()

            }


        }
    }

    /**
     * Clears the list and the working-with-device flag, then scans again with cloud device data so
     * lights are found afresh.
     */
    @Suppress("FunctionName")
    fun refreshList() {

        Constants.isWorkingWithDevice = false
        mGoogleHomeAdapter.clearDeviceList()
        startBLEScan(true)
    }


    override fun downloadFirmwareFile(device: BluetoothDevice, mHolder: GoogleHomeAdapter.GoogleHomeHolder, node: String) {
        //[no op]
    }


    /**
     * The update-check version of onUpdateClick. It clears isEnablePress, hides the update-check
     * control rather than the enable one, and records the device in the adapter through
     * addDeviceForUpdateCheck.
     */
    override fun onCheckForUpdateDevice(device: BluetoothDevice, mHolder: GoogleHomeAdapter.GoogleHomeHolder) {

        if (Utility.isConnectedToInternet(this)) {
            stopBLEScan()
            isEnablePress = false
            mHolder.deviceCheckForUpdateLight.gone()
            OTAHolder = mHolder
            val firmwareUrl = mAddDevicePresenter.getDeviceSpecificURL(device)
            if (firmwareUrl.isNotEmpty()) {
                mAddDevicePresenter.downloadFirmwareFile(device, firmwareUrl, "Google_Firmware")
                mRoomOtaPresenter.selectedDevice(device)
                val dN = device.name
                mGoogleHomeAdapter.addDeviceForUpdateCheck(deviceMap,dN, true)

            } else
                getOtaUrl("DOWNLOAD_FIRMWARE", device)
        } else
            Utility.snackBar(getString(R.string.NO_INTERNET), container)


    }

    /**
     * Resolves image tags inside the HTML note text.
     */
    @Suppress("DEPRECATION")
    private inner class ImageGetter : Html.ImageGetter {
        override fun getDrawable(imageTag: String): Drawable? {
            // Only this one source name gets a drawable; any other tag gets null.
            if (imageTag == "ic_done.png") {
                val drawable = resources.getDrawable(R.drawable.ic_done, null)
                // Bounds are set to the intrinsic size because a drawable without bounds draws at
                // zero size inside the text.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                return drawable
            }
            return null
        }

    }

    override fun googleHomeOpen() {
        openGoogleHomeApplication()
    }

    /**
     * Scanning stops whenever the activity leaves the foreground; nothing here restarts it on
     * return except refreshList or onOtaUrlFound.
     */
    override fun onStop() {
        super.onStop()
        stopBLEScan()
    }

}
