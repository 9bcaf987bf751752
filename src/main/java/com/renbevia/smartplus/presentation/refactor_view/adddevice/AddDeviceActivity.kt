/*
 * Screen flow for adding lights to a room: a Bluetooth scan fills the list, and picking a light
 * either provisions it through the current mesh engine or fetches a firmware URL, downloads the
 * file and writes it over the air. Scan results and update status arrive through
 * MeshEngineBLEManager callbacks, which move onto the UI thread before touching views, while
 * firmware lookup and download arrive through the view model's LiveData. startOperation and
 * resetOperation bracket each job: they set the shared Constants.isWorkingWithDevice flag, block
 * Back and disable pull-to-refresh. The holder fields remember which list row shows the running
 * job's progress.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshProvisionState
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.AnalyticsManager
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.io.File
import javax.inject.Inject

/**
 * Adds lights to a room: lists the lights found nearby; a mesh light is provisioned into the room
 * (with its progress), tested by blinking and can be renamed; a light with another firmware
 * (e.g. Google Home) gets the mesh firmware over the air first.
 */
class AddDeviceActivity : BaseActivity(
    R.layout.activity_add_device,
    AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST
), AddDeviceListAdapters.BleDeviceDelegate, SwipeRefreshLayout.OnRefreshListener,
    AddEditDialog.EditNameDialogDelegate {

    /**
     * Used to report each provisioned device with its room and the room's component count.
     */
    @Inject
    lateinit var mAnalyticsManager: AnalyticsManager

    internal val mViewModel: AddDeviceViewModel by viewModels()
    private lateinit var mBleDeviceListAdapter: AddDeviceListAdapters
    private lateinit var mBLEViewModel: MeshEngineBLEManager
    private var mGroupName = ""
    /**
     * The light of the running job; reConnectDevice compares the tapped light against it before
     * reusing a downloaded file.
     */
    private var mSelectedDevice: LEDBleDevice? = null
    /**
     * Rows showing provisioning and firmware progress; the handlers ignore events while the
     * matching row is null.
     */
    private var provisioningHolder: AddDeviceListAdapters.BleDeviceViewHolder? = null
    private var otaHolder: AddDeviceListAdapters.BleDeviceViewHolder? = null
    /**
     * Path of the last downloaded firmware, kept so a retry after a disconnection can skip the
     * download.
     */
    private var mFirmwarePath = ""
    /**
     * Full name of the node being renamed, set by renameComponent and read back in onSaveClicked.
     */
    private var mRenameDevice = ""
    /**
     * False while a job runs; onBackPressed then shows a message instead of leaving.
     */
    private var isBackAllow = true

    /**
     * These getters look the views up on every access.
     */
    private val swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)
    private val addDeviceContainer: RelativeLayout get() = findViewById(R.id.addDeviceContainer)

    override fun initIntent() {
        // An intent without "room_name" leaves the room name empty.
        mGroupName = intent.getStringExtra("room_name") ?: ""
    }

    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.instance.save("AddDeviceActivity initView room[$mGroupName]")
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.label_add_device)
        findViewById<RelativeLayout>(R.id.relative_proxy_indicator).gone()

        mBleDeviceListAdapter = AddDeviceListAdapters(this)
        findViewById<RecyclerView>(R.id.recyclerViewAddDevice).apply {
            layoutManager = LinearLayoutManager(this@AddDeviceActivity)
            adapter = mBleDeviceListAdapter
            itemAnimator = null
        }
        swipeContainer.setOnRefreshListener(this)
        // Cleared before the first refresh, because onRefresh does nothing while this shared flag
        // is set.
        Constants.isWorkingWithDevice = false
        initObserver()
        // the cloud device list gives the new devices' types and the firmware addresses
        mViewModel.getOtaFileUrl("CLOUD_DEVICES", null)
        onRefresh()
    }

    private fun initObserver() {
        mBLEViewModel = MeshEngineBLEManager.shared
        // Three callbacks follow: scan results, firmware update status, and a disconnection during
        // the update.
        mBLEViewModel.observeBLEManagerChanged(this, { scanStatus, device ->
            runOnUiThread {
                // A found device is added to the list; the spinner stops on the first result or on
                // a scan error.
                if (scanStatus == MeshEngineBLEAssistant.BleScanStatus.IN_SUCCESS) {
                    device?.let { mBleDeviceListAdapter.addDevice(it) }
                    swipeContainer.isRefreshing = false
                } else {
                    swipeContainer.isRefreshing = false
                    showMsg(R.string.try_after_some_time)
                }
            }
        }, { status, progress, _ ->
            runOnUiThread { onUpgradeStatus(status, progress) }
        }, {
            // The light dropped during the update, so the job ends and the user is told to reset
            // it.
            runOnUiThread {
                LogUtil.e("${mSelectedDevice?.deviceName} upgrade on error, the device needs a reset")
                resetOperation()
                showMsg(R.string.device_disconnect_while_ota)
            }
        })

        // The pair's first value is the success flag, its second the tag, response and Bluetooth
        // device, and its third the error text; answers with any other tag are ignored.
        mViewModel.mDevicesData.observe(this) {
            if (it.second.first != "DOWNLOAD_FIRMWARE") return@observe
            val device = it.second.third
            val firmwareUrl = Utility.getFirmwareUrlFromResponse(it.second.second, device?.name ?: "")
            // The download starts only if the call succeeded, the device is known and the response
            // holds a URL for its name; a successful call without a URL shows the "not available
            // on cloud" message rather than the error text.
            if (it.first && device != null && firmwareUrl.isNotEmpty()) {
                mViewModel.downloadFirmwareFile(device, firmwareUrl, "Mesh_Firmware")
            } else {
                resetOperation()
                Utility.snackBar(
                    if (it.first) getString(R.string.fw_for_device_not_available_on_cloud) else it.third,
                    addDeviceContainer
                )
            }
        }

        // The second value is the download state (1 downloading, 2 done, 3 failed), the first the
        // percent, the third the file path.
        mViewModel.sendProgressUpdate.observe(this) {
            val holder = otaHolder ?: return@observe
            when (it.second) {
                // downloading
                1 -> showProgress(holder, getString(R.string.text_downloading), it.first, true)
                // downloaded: update the light
                2 -> {
                    val device = mSelectedDevice
                    // The file must exist before its path goes to the update; the path is kept for
                    // reConnectDevice.
                    if (File(it.third).exists() && device != null) {
                        mFirmwarePath = it.third
                        FileWrite.instance.save("startOTAUpgrade deviceName[${device.deviceName}]", FileWrite.Level.INFO)
                        // This resets the bar to 0 under the upgrading label before the update
                        // reports its own progress.
                        updateOTA()
                        mBLEViewModel.startUnprovisionedOTAUpgrade(it.third, device, null)
                    } else {
                        resetOperation()
                        showMsg(R.string.label_download_failed)
                    }
                }
                // download failed
                3 -> {
                    resetOperation()
                    showMsg(R.string.text_error_downloading)
                }
            }
        }
    }

    private fun onUpgradeStatus(status: MeshEngineBLEAssistant.BLEOTAStatus, progress: Int) {
        val holder = otaHolder ?: return
        when (status) {
            MeshEngineBLEAssistant.BLEOTAStatus.IN_PROGRESS ->
                showProgress(holder, getString(R.string.text_upgrading), progress, true)
            MeshEngineBLEAssistant.BLEOTAStatus.IN_SUCCESS -> {
                FileWrite.instance.save("ota deviceName[${mSelectedDevice?.deviceName}] Success", FileWrite.Level.INFO)
                resetOperation()
                showMsg(R.string.label_device_upgrade_success)
                // the light now advertises with the mesh firmware
                onRefresh()
            }
            // Unlike success, this keeps mFirmwarePath and shows the reconnect card, so
            // reConnectDevice can retry without downloading again.
            MeshEngineBLEAssistant.BLEOTAStatus.IN_ERROR -> {
                FileWrite.instance.save("ota deviceName[${mSelectedDevice?.deviceName}] error", FileWrite.Level.ERROR)
                holder.rlBleDeviceProgressContainer.gone()
                holder.cvDeviceDisconnectedContainer.show()
                Constants.isWorkingWithDevice = false
                isBackAllow = true
                swipeContainer.isEnabled = true
                showMsg(R.string.auto_ota_update)
            }
            else -> {}
        }
    }

    override fun onRefresh() {
        // This is skipped while a job runs, because clearData would drop the row that shows its
        // progress.
        if (Constants.isWorkingWithDevice) {
            swipeContainer.isRefreshing = false
            return
        }
        swipeContainer.isRefreshing = true
        mBleDeviceListAdapter.clearData()
        mBLEViewModel.startBLEScan()
    }

    private fun stopBLEScan() {
        swipeContainer.isRefreshing = false
        mBLEViewModel.stopBLEScan(false)
    }

    override fun onBleDeviceSelected(device: LEDBleDevice, mHolder: AddDeviceListAdapters.BleDeviceViewHolder) {
        // Provisioning needs the light's UUID; a light without one is ignored.
        val uuid = device.uuid ?: return
        stopBLEScan()
        startOperation(device)
        provisioningHolder = mHolder
        // Clears the states recorded for the previous provisioning; onProvisionState appends each
        // new one.
        mViewModel.mProvisionState.clear()
        showProgress(mHolder, getString(R.string.label_provisioning), 0, false)
        FileWrite.instance.save("provision device[${device.deviceName}] into room[$mGroupName]")
        // The engine's callback is moved onto the UI thread before any row is touched.
        MeshEngineManager.shared.mEngine.provisionDevice(mGroupName, uuid, device.deviceName) { _, state ->
            runOnUiThread { onProvisionState(device, state) }
        }
    }

    private fun onProvisionState(device: LEDBleDevice, state: Int) {
        val holder = provisioningHolder ?: return
        mViewModel.mProvisionState.add(state)
        FileWrite.instance.save("Provision Process : $state")
        // Each stage sets a fixed bar value: STARTED 20, IN_PROGRESS 40, INTERMEDIATE 60,
        // CONNECTING 80, SUCCESS 100. FINALIZE, not SUCCESS, completes the job, and other states
        // are only recorded.
        when (state) {
            MeshProvisionState.ENGINE_PROVISION_STATUS_STARTED.value -> showProgress(holder, getString(R.string.label_provisioning), 20, false)
            MeshProvisionState.ENGINE_PROVISION_STATUS_IN_PROGRESS.value -> showProgress(holder, getString(R.string.label_provisioning), 40, false)
            MeshProvisionState.ENGINE_PROVISION_STATUS_INTERMEDIATE.value -> showProgress(holder, getString(R.string.label_provisioning), 60, false)
            MeshProvisionState.ENGINE_PROVISION_STATUS_CONNECTING.value -> showProgress(holder, getString(R.string.label_provisioning), 80, false)
            MeshProvisionState.ENGINE_PROVISION_STATUS_SUCCESS.value -> showProgress(holder, getString(R.string.label_provisioning), 100, false)
            MeshProvisionState.ENGINE_PROVISION_STATUS_FINALIZE.value -> onProvisionComplete(device)
            MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED.value -> {
                resetOperation()
                showMsg(R.string.provision_failed)
            }
        }
    }

    private fun onProvisionComplete(device: LEDBleDevice) {
        val components = MeshEngineManager.shared.mEngine.getGroupComponent(mGroupName)
        // The new node is the room's last component whose name contains the light's advertised
        // name, else the last component: for "Bulb" among Lamp-A, Bulb-B and Lamp-C it is Bulb-B.
        val deviceName = components.lastOrNull { it.contains(device.deviceName) } ?: components.lastOrNull()
        if (deviceName != null) {
            mViewModel.addProvisionedDeviceToDatabase(deviceName)
            mViewModel.onCreateDevice(deviceName, device.deviceName)
            mAnalyticsManager.sendAddDeviceEvent(deviceName, mGroupName, components.size)
            testComponent(deviceName)
            mBleDeviceListAdapter.deviceProvisioned(deviceName)
            mViewModel.putFile()
        }
        // Cleared so late engine callbacks for this light no longer update any row.
        provisioningHolder = null
        resetOperation()
        showMsg(R.string.provision_success)
    }

    override fun testComponent(deviceName: String?, testManually: Boolean) {
        val name = deviceName ?: return
        // Switches get their own test; every other device is tested by blinking.
        if (Utility.isDeviceIsSwitch(name)) {
            mViewModel.testSwitchComponent(name)
        } else {
            mViewModel.testComponentByBlinking(name)
        }
    }

    override fun renameComponent(deviceName: String?) {
        mRenameDevice = deviceName ?: return
        // The dialog edits only the text before the first "-"; onSaveClicked adds the old name's
        // last "-" part back.
        val dialog = AddEditDialog.newInstance(getString(R.string.title_edit_node_name), mRenameDevice.split("-")[0])
        dialog.setDialogDelegate(this)
        dialog.setTextMaxLength(25)
        dialog.show(supportFragmentManager, AddEditDialog::class.java.simpleName)
    }

    override fun onSaveClicked(name: String, dialog: DialogFragment) {
        dialog.dismiss()
        val oldName = mRenameDevice
        val parts = oldName.split("-")
        // For example, "Lamp-A1B2" saved as "Desk" becomes "Desk-A1B2", and a name without "-" is
        // replaced whole.
        val newName = if (parts.size > 1) "$name-${parts[parts.size - 1]}" else name
        // An unchanged name makes no engine call.
        if (oldName == newName) return
        // The busy dialog stays up until the engine answers, and it is hidden on either result.
        showDialog()
        MeshEngineManager.shared.mEngine.renameCom(oldName, newName) { _, result ->
            runOnUiThread {
                hideDialog()
                if (result == MeshState.ENGINE_SUCCESS.value) {
                    FileWrite.instance.save("$oldName Rename device Successful - $newName")
                    // The database, cloud record, list and cloud file change only after the engine
                    // has accepted the new name.
                    mViewModel.changeDeviceNameInDatabase(oldName, newName)
                    mViewModel.updateDeviceNameInCloud(oldName, name, newName)
                    mBleDeviceListAdapter.changeDeviceNameInList(oldName, newName)
                    mViewModel.putFile()
                } else {
                    showMsg(R.string.error_node_name_update)
                }
            }
        }
    }

    override fun onCancelClicked() {}

    override fun downloadFirmwareFile(device: LEDBleDevice, mHolder: AddDeviceListAdapters.BleDeviceViewHolder) {
        if (!Utility.isConnectedToInternet(this)) {
            showMsg(R.string.NO_INTERNET)
            return
        }
        stopBLEScan()
        startOperation(device)
        otaHolder = mHolder
        showProgress(mHolder, getString(R.string.text_retrieving_update), 0, false)
        // If the cloud list isn't loaded yet, it is fetched under the DOWNLOAD_FIRMWARE tag and
        // the mDevicesData observer starts the download; otherwise the URL comes from the list
        // already held.
        if (mViewModel.mBluData.isEmpty()) {
            mViewModel.getOtaFileUrl("DOWNLOAD_FIRMWARE", device.device)
        } else {
            val url = mViewModel.getDeviceSpecificURL(device.deviceName)
            if (url.isNotEmpty()) {
                mViewModel.downloadFirmwareFile(device.device, url, "Mesh_Firmware")
            } else {
                resetOperation()
                showMsg(R.string.fw_for_device_not_available_on_cloud)
            }
        }
    }

    override fun reConnectDevice(mHolder: AddDeviceListAdapters.BleDeviceViewHolder, bluetoothDevice: LEDBleDevice) {
        // Reuses the kept file only if it still exists and the same light was tapped; anything
        // else starts over with a fresh download.
        if (mFirmwarePath.isNotEmpty() && File(mFirmwarePath).exists() && mSelectedDevice == bluetoothDevice) {
            mHolder.cvDeviceDisconnectedContainer.gone()
            startOperation(bluetoothDevice)
            otaHolder = mHolder
            updateOTA()
            mBLEViewModel.startUnprovisionedOTAUpgrade(mFirmwarePath, bluetoothDevice, null)
        } else {
            downloadFirmwareFile(bluetoothDevice, mHolder)
        }
    }

    override fun showMsg(messageID: Int) {
        Utility.snackBar(getString(messageID), addDeviceContainer)
    }

    override fun cancelOTA() {
        // Both stages are stopped, since the job may still be downloading or already writing
        // firmware.
        mViewModel.downLoadManager?.cancel()
        mBLEViewModel.stopUnProvisionedOTAUpgrade()
        resetOperation()
        showMsg(R.string.device_upgrade_cancelled)
    }

    // The light is connected: its firmware is being written
    override fun updateOTA() {
        otaHolder?.let { showProgress(it, getString(R.string.text_upgrading), 0, true) }
    }

    private fun startOperation(device: LEDBleDevice) {
        mSelectedDevice = device
        Constants.isWorkingWithDevice = true
        isBackAllow = false
        swipeContainer.isEnabled = false
    }

    private fun resetOperation() {
        Constants.isWorkingWithDevice = false
        isBackAllow = true
        swipeContainer.isEnabled = true
        // Rebinding every row removes the progress views left by the finished job.
        mBleDeviceListAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the row's add and download icons with the progress bar; only firmware jobs show the
     * cancel button.
     */
    private fun showProgress(holder: AddDeviceListAdapters.BleDeviceViewHolder, label: String, progress: Int, cancellable: Boolean) {
        holder.imgAddDevice.gone()
        holder.imgDownloadFirmware.gone()
        holder.rlBleDeviceProgressContainer.show()
        holder.provisioningDeviceLabel.show()
        holder.provisioningDeviceLabel.text = label
        holder.progressiveBG.progress = progress
        if (cancellable) holder.cancelOTA.show() else holder.cancelOTA.gone()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar arrow through onBackPressed, so it gets the same isBackAllow check as
        // Back.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        if (isBackAllow) {
            super.onBackPressed()
        } else {
            showMsg(R.string.device_in_operation)
        }
    }

    override fun onDestroy() {
        // Stops any download, update and scan, and drops this screen's observers from the shared
        // manager.
        mViewModel.downLoadManager?.cancel()
        mBLEViewModel.stopUnProvisionedOTAUpgrade()
        mBLEViewModel.stopBLEScan(false)
        mBLEViewModel.removeObserver(this)
        // Clears the shared flag that onRefresh checks, even if the screen closes in the middle of
        // a job.
        Constants.isWorkingWithDevice = false
        super.onDestroy()
    }
}
