/*
 * Screen that lists mesh devices for over-the-air firmware update and runs one update at a time. A
 * row tap reaches checkDeviceVersion, which asks the view model for the device's version. The OTA
 * engine then reports version bytes back to initObserver, which hands them to checkOtaUpgrade.
 * Download progress comes back through mDownloadProgress, and a finished download starts the
 * upgrade with startOtaUpgrade. mNodeName, isUpdateInProgress and the adapter's positionOfOtaItem
 * together mark the device in flight, and every failure, cancel or download-error path clears
 * them. Observers registered in initView are removed in onDestroy.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.OtaDevice
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.TeLinkEngineOTA
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.io.File
import timber.log.Timber

class FirmwareUpdateActivity : BaseActivity(R.layout.activity_firmware_update, AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST), View.OnClickListener,
        ConfirmationDialog.ConfirmationDialogDelegate, FirmwareUpdateDeviceListAdapter.FirmwareUpdateDeviceDelegate {
    val mViewModel: FirmwareUpdateViewModel by viewModels()
    internal lateinit var mFirmwareDeviceListAdapter: FirmwareUpdateDeviceListAdapter
    /**
     * Name of the device being updated; empty means none. onBackPressed stops the upgrade only
     * when this is non-empty.
     */
    var mNodeName = ""
    /**
     * BLE name taken from the version callback and later passed to startOtaUpgrade once the
     * download completes.
     */
    private var mBleName = ""
    /**
     * Passed unchanged to downloadFirmwareFile. checkDeviceVersion resets it to empty for each
     * newly chosen device.
     */
    internal var mFirmwareFile = ""
    /**
     * Guard that makes checkDeviceVersion ignore further row taps while one device is being
     * processed.
     */
    internal var isUpdateInProgress = false


    override fun initIntent() {

    }

    /**
     * Observers are registered first, then the device list is built from the view model's
     * addresses and paired with the stored provisioned-device records.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.getInstance().save("FirmwareUpdateActivity initView")
        initObserver()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        val recyclerViewOTA: RecyclerView = findViewById(R.id.rvUpdateDeviceList)
        recyclerViewOTA.layoutManager = LinearLayoutManager(this)
        val addressSet = mViewModel.getAllDevices()
        val otaList = ArrayList<OtaDevice>()

        // The mapped list is discarded; what matters is that each address is wrapped in an
        // OtaDevice and appended to otaList.
        addressSet.mapTo(ArrayList(addressSet.size)) {
            otaList.add(OtaDevice(it))
        }

        mFirmwareDeviceListAdapter = FirmwareUpdateDeviceListAdapter(this,otaList,this)
        val provisionedDeviceEntityList: List<ProvisionedDeviceEntity> = AppDatabase.instance.provisionedDeviceDao.allProvisionedDevices
        mFirmwareDeviceListAdapter.setProvisionedDeviceList(provisionedDeviceEntityList)
        recyclerViewOTA.adapter = mFirmwareDeviceListAdapter
        // The adapter is redrawn with notifyDataSetChanged on every progress step, so with no
        // animator the rows update without change animations.
        recyclerViewOTA.itemAnimator = null
        // An empty address set shows the empty image and the no-update message instead of the
        // list.
        if (addressSet.isNotEmpty()) {
            setVisibility(true)
        } else {
            setVisibility(false)
        }
        initListener()
        initConnectStatus()
    }

    private fun initConnectStatus() {
        // When disconnected, the indicator becomes a reconnect button handled in onClick; when
        // connected, its listener and clickability are removed.
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            (findViewById<View>(R.id.img_status_indicator) as ImageView).setImageResource(R.drawable.network_indicator_green)
            findViewById<TextView>(R.id.btn_status_indicator).text = getString(R.string.label_connected)
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
        } else {
            findViewById<TextView>(R.id.btn_status_indicator).text = getString(R.string.label_reconnect)
            (findViewById<View>(R.id.img_status_indicator) as ImageView).setImageResource(R.drawable.network_indicator_red)
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(this)
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = true
        }
    }

    private fun initObserver() {
        // Engine callbacks can arrive off the main thread, so the success flag is handled through
        // runOnUiThread.
        MeshEngineManager.shared.observeEnginesChanged(this, null, { opcode, success -> runOnUiThread(FirmwareUpdateActivityInitObserverSpecialInlinedRunLambda1x1(this, success)) })
        MeshEngineManager.shared.mOTAEngine
                .observeOTAChanged(this,
                        { device, progress -> runOnUiThread(FirmwareUpdateActivityInitObserverSpecialInlinedRunLambda2x1(this, device, progress)) },
                        { device, deviceBLEname, versionCode ->
                            if (versionCode != null) {
                                // failure markers are compared by reference
                                if (versionCode == TeLinkEngineOTA.FAILED_ORDINARY_BYTE_ARRAY || versionCode == TeLinkEngineOTA.FAILED_TIME_OUT_BYTE_ARRAY) {
                                    // Version read failed: the same reset as
                                    // deviceConnectionFailed is applied, with a disconnected
                                    // snackbar instead.
                                    FileWrite.getInstance().save("FirmwareUpdate get device version failed [$device]", FileWrite.Level.ERROR)
                                    LogUtil.e("get device version failed.")
                                    isUpdateInProgress = false;
                                    mNodeName = "";
                                    // State 4 is the value every reset path and checkDeviceVersion
                                    // assign to the current row, together with progress 0.
                                    mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.progress = 0 }
                                    mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.otaState = 4 }
                                    mFirmwareDeviceListAdapter.positionOfOtaItem = ""
                                    mFirmwareDeviceListAdapter.notifyDataSetChanged()
                                    Utility.snackBar(getString(R.string.device_disconnected), findViewById(R.id.firmwareContainer))
                                } else {
                                    FileWrite.getInstance().save("FirmwareUpdate deviceName[${deviceBLEname}] versionCode->${Utility.convertversionBytestoString(versionCode)}", FileWrite.Level.INFO)
                                    LogUtil.e("deviceBLEname = $deviceBLEname versionCode =${Utility.convertversionBytestoString(versionCode)}")
                                    mBleName = deviceBLEname
                                    // The version bytes are converted to a string and checked
                                    // against the available firmware for this BLE name.
                                    mViewModel.checkOtaUpgrade(deviceBLEname, Utility.convertversionBytestoString(versionCode))
                                }
                            }
                        },
                        {
                            LogUtil.e("otaDeviceConnectionHandler $it")
                            deviceConnectionFailed()
                        })
        mViewModel.mCheckOtaUpgrade.observe(this, FirmwareUpdateActivityInitObserverClosure5(this))
        // Download states: 1 reports progress, 2 means the download finished and the upgrade may
        // start, 3 means it failed. For example, state 1 with progress 40 sets the current row to
        // 40.
        mViewModel.mDownloadProgress.observe(this, { device ->
            val currentOtaItem = mFirmwareDeviceListAdapter.getCurrentOtaItem()
            // The state and destination file are copied onto the current row before the branch, so
            // each state keeps the row in step.
            currentOtaItem?.let { it.otaState = device.otaState }
            currentOtaItem?.let { it.destinationFile = device.destinationFile }
            when (device.otaState) {
                1 -> {
                    mFirmwareDeviceListAdapter.positionOfOtaItem = mNodeName
                    mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.otaState = 1 }
                    currentOtaItem?.let { it.progress = device.progress }
                }
                2 -> {
                    mFirmwareDeviceListAdapter.positionOfOtaItem = mNodeName;
                    mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.otaState = 2 }
                    currentOtaItem?.let { it.progress = 0 }
                    // The upgrade is started only if the downloaded file is actually on disk,
                    // using the node name and the BLE name saved earlier.
                    if (File(device.destinationFile).exists()) {
                        mViewModel.startOtaUpgrade(mNodeName, device.destinationFile, mBleName)

                    }
                }
                3 -> {
                    // Download error: positionOfOtaItem, mNodeName and the in-progress flag are
                    // all cleared, so a new device can be chosen.
                    mFirmwareDeviceListAdapter.positionOfOtaItem = "";
                    mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.otaState = 3 }
                    currentOtaItem?.let { it.progress = 0 }
                    Utility.snackBar(getString(R.string.text_error_downloading), findViewById(R.id.firmwareContainer))
                    isUpdateInProgress = false
                    mNodeName = ""
                }
            }
            // A single redraw covers all three states, and also any other state value, which only
            // updates the row's fields.
            mFirmwareDeviceListAdapter.notifyDataSetChanged()
        })

    }


    private fun removeNetworkIndicator() {
        findViewById<RelativeLayout>(R.id.relative_proxy_indicator).visibility = View.GONE
    }

    private fun setVisibility(isDevicePresent: Boolean) {
        if (isDevicePresent) {
            findViewById<ImageView>(R.id.ivEmptyFirmwareDevicesList).gone()
            findViewById<RelativeLayout>(R.id.rlFirmwareDevicesList).show()
            findViewById<TextView>(R.id.tvFirmwareMessage)
                    .text = getString(R.string.firmware_default_msg)
        } else {
            findViewById<ImageView>(R.id.ivEmptyFirmwareDevicesList).show()
            findViewById<RelativeLayout>(R.id.rlFirmwareDevicesList).gone()
            findViewById<TextView>(R.id.tvFirmwareMessage)
                    .text = getString(R.string.msg_firmware_update_no_req)
        }
    }

    fun initListener() {
        // Safe calls are used, so a layout without these views does not fail here.
        findViewById<TextView>(R.id.tvFirmwareUpdateAll)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvFirmwareCancel)?.setOnClickListener(this)
    }

    /**
     * The reconnect indicator only has this listener while disconnected. Cancel asks for
     * confirmation, and the answer arrives in onYesClicked or onNoClicked.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.relative_proxy_indicator -> {
                MeshEngineManager.shared.mEngine.connectNetwork()
            }
            R.id.tvFirmwareCancel -> {
                val confirmationDialog: ConfirmationDialog = ConfirmationDialog.newInstance(this.getString(R.string.title_cancel_firmware_update), this.getString(R.string.msg_cancel_firmware_update))
                confirmationDialog.setDialogDelegate(this)
                confirmationDialog.show(this.supportFragmentManager, ConfirmationDialog::class.java.simpleName)
            }
        }
    }

    override fun onDestroy() {
        // Observers registered in initObserver are removed before the activity is torn down.
        MeshEngineManager.shared.removeObserver(this)
        MeshEngineManager.shared.mOTAEngine.removeObserver(this)
        super.onDestroy()
    }


    /**
     * Both branches download the firmware again. An existing non-empty file is deleted first,
     * while a missing or zero-length file also marks the row before downloading.
     */
    fun fileProcess(deviceModel: String) {
        LogUtil.d("ota url json downloaded success and deviceModel is $deviceModel")

        val destinationFile = Utility.getFirmwareDestFile(deviceModel)
        if (!checkFirmwareDownloaded(destinationFile)) {
            mFirmwareDeviceListAdapter.positionOfOtaItem = deviceModel
            mFirmwareDeviceListAdapter.notifyDataSetChanged()
            mViewModel.downloadFirmwareFile(deviceModel, mFirmwareFile);
        } else {
            Timber.d("Firmware available on SDCARD")
            destinationFile.delete();
            mViewModel.downloadFirmwareFile(deviceModel, mFirmwareFile);
        }
    }

    override fun onYesClicked() {
        // Confirmed cancel cancels the download and the upgrade for the current node.
        cancelDeviceOTA(mNodeName)
    }

    override fun onNoClicked() {
        Timber.d("Cancel Firmware Update")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Toolbar up goes through onBackPressed, so leaving that way also stops a running upgrade.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        if (mNodeName.isNotEmpty()) mViewModel.stopOtaUpgrade()
        super.onBackPressed();
    }


    private fun checkFirmwareDownloaded(destinationFile: File): Boolean {
        // A zero-length file counts as not downloaded, so a truncated leftover falls into the
        // first branch of fileProcess.
        return destinationFile.exists() && destinationFile.length() > 0
    }

    /**
     * Called from the OTA engine's connection handler, so the UI changes are posted to the main
     * thread. It clears the in-flight state and resets the current row to state 4 with progress 0.
     */
    private fun deviceConnectionFailed() {
        runOnUiThread {
            mNodeName = ""
            isUpdateInProgress = false
            Utility.snackBar(getString(R.string.device_not_reachable), findViewById(R.id.firmwareContainer))
            mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.progress = 0 }
            mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.otaState = 4 }
            mFirmwareDeviceListAdapter.positionOfOtaItem = ""
            mFirmwareDeviceListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only one device is processed at a time: the flag is set before the version request so
     * repeated taps return early.
     */
    override fun checkDeviceVersion(device: String) {
        if (isUpdateInProgress) return
        isUpdateInProgress = true
        mNodeName = device
        // The adapter is pointed at this device before its current item is reset and the list
        // redrawn.
        mFirmwareDeviceListAdapter.positionOfOtaItem = device;
        mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let {
            it.progress = 0
            mFirmwareFile = ""
            it.otaState = 4
        }
        mFirmwareDeviceListAdapter.notifyDataSetChanged()
        FileWrite.getInstance().save("FirmwareUpdate deviceName[${device}]", FileWrite.Level.INFO)
        // The version request is asynchronous; the result arrives in the OTA engine's version
        // callback registered in initObserver.
        mViewModel.checkDeviceNameVersionNumber(device)
    }

    override fun cancelDeviceOTA(device: String) {
        isUpdateInProgress = false
        // downLoadManager may be null when no download has been started, so only an existing
        // download is cancelled.
        mViewModel.downLoadManager?.cancel()
        mViewModel.stopOtaUpgrade()
        mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.progress = 0 }
        mFirmwareDeviceListAdapter.getCurrentOtaItem()?.let { it.otaState = 4 }
        mFirmwareDeviceListAdapter.positionOfOtaItem = "";
        mFirmwareDeviceListAdapter.notifyDataSetChanged()
        Utility.snackBar(getString(R.string.device_upgrade_cancelled), findViewById(R.id.firmwareContainer))
        // The node name is cleared last, so a later back press does not call stopOtaUpgrade again.
        mNodeName = ""

    }
}
