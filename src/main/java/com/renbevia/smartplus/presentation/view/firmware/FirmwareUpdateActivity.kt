/*
 * Lets the user pick one device from a list and takes it through a firmware version check, a
 * firmware download and an OTA upgrade, all driven by the injected presenter, whose callbacks land
 * back here. A row tap calls checkDeviceVersion. The presenter then answers through
 * showUpdateAvailable, then downloadProgress or firmwareDownloadStatus, and then
 * onOtaUpgradeStatus. Every step reads the shared mNodeName, isUpdateInProgress and
 * mDeviceViewHolder, so those must stay set until success, cancellation or connection failure
 * clears them. Progress is drawn into the chosen row's own views rather than into a separate
 * dialog.
 */
package com.renbevia.smartplus.presentation.view.firmware

import android.os.Bundle
import android.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.view.firmware.FirmwareUpdateDeviceListAdapter.FirmwareDeviceViewHolder
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import java.io.File

import javax.inject.Inject

import timber.log.Timber

class FirmwareUpdateActivity : BaseActivity(), FirmwareUpdateContract.View,
    View.OnClickListener,
    ConfirmationDialog.ConfirmationDialogDelegate,
    FirmwareUpdateDeviceListAdapter.FirmwareUpdateDeviceDelegate {

    @Inject
    lateinit var mFirmwareUpdatePresenter: FirmwareUpdatePresenter
    /**
     * Lets only one device be processed at a time; checkDeviceVersion returns early while this is
     * true, and each success, no-update, cancel or failure path resets it.
     */
    private var isUpdateInProgress: Boolean = false

    private lateinit var mFirmwareDeviceListAdapter: FirmwareUpdateDeviceListAdapter
    /**
     * Name of the device currently being updated; an empty string means none, which onBackPressed
     * uses to decide whether an OTA run must be stopped.
     */
    private var mNodeName = ""
    /**
     * Firmware file name taken from the last showUpdateAvailable call and passed as the second
     * argument of every downloadFirmwareFile call.
     */
    private var mFirmwareFile: String = ""

    /**
     * Points into the selected row's views once showUpgradeDialogForOTA runs; until then it is
     * null and the ?. writes in the progress callbacks do nothing.
     */
    private var mProgressBar: ProgressBar? = null
    private var mTextUpdate: TextView? = null
    private var mTextProgress: TextView? = null
    /**
     * Row holder of the device being processed, captured in checkDeviceVersion so that later
     * callbacks can update that row.
     */
    private var mDeviceViewHolder: FirmwareDeviceViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and initMembers, because initMembers dereferences
        // the lateinit presenter.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_update)
        // initMembers must run first so that the presenter has its view before initView calls
        // onViewCreated and getAllDevices.
        initMembers()
        initView()
        initListener()
        removeNetworkIndicator()
    }

    private fun removeNetworkIndicator() {
        val mRLProxyIndicator = findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
        mRLProxyIndicator.visibility = View.GONE
    }

    override fun initMembers() {
        this.mFirmwareUpdatePresenter.setView(this)
    }

    override fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        mFirmwareUpdatePresenter.onViewCreated()
        findViewById<RecyclerView>(R.id.rvUpdateDeviceList).layoutManager =
            LinearLayoutManager(this)
        val firmwareUpdateDeviceList = mFirmwareUpdatePresenter.getAllDevices()
        mFirmwareDeviceListAdapter = FirmwareUpdateDeviceListAdapter(
            this, firmwareUpdateDeviceList,
            mFirmwareUpdatePresenter, this
        )

        // The adapter also gets the provisioned devices read from the database, and the same
        // refresh is repeated after an update finishes, so rows can show updated checked-on data.
        val provisionedDeviceList = AppDatabase.getInstance().provisionedDeviceDao.allProvisionedDevices
        mFirmwareDeviceListAdapter.setProvisionedDeviceList(provisionedDeviceList)

        findViewById<RecyclerView>(R.id.rvUpdateDeviceList).adapter = mFirmwareDeviceListAdapter
        // An empty device list shows the empty-state image and the no-update message instead of
        // the list.
        if (firmwareUpdateDeviceList.isNotEmpty()) {
            setVisibility(true)
        } else {
            setVisibility(false)
        }
    }

    private fun setVisibility(isDevicePresent: Boolean) {
        if (isDevicePresent) {
            findViewById<ImageView>(R.id.ivEmptyFirmwareDevicesList).gone()
            findViewById<RelativeLayout>(R.id.rlFirmwareDevicesList).show()
            findViewById<TextView>(R.id.tvFirmwareMessage).text =
                getString(R.string.firmware_default_msg)
        } else {
            findViewById<ImageView>(R.id.ivEmptyFirmwareDevicesList).show()
            findViewById<RelativeLayout>(R.id.rlFirmwareDevicesList).gone()
            findViewById<TextView>(R.id.tvFirmwareMessage).text = getString(R.string.msg_firmware_update_no_req)
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvFirmwareUpdateAll)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvFirmwareCancel)?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        mFirmwareUpdatePresenter.onViewVisible()
    }

    override fun onDestroy() {
        mFirmwareUpdatePresenter.onViewDestroyed()
        super.onDestroy()
    }

    /**
     * Only the cancel id is handled; it opens a confirmation dialog whose delegate is this
     * activity, so the answer arrives in onYesClicked or onNoClicked.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvFirmwareCancel -> {
                var title = getString(R.string.title_cancel_firmware_update)
                var message = getString(R.string.msg_cancel_firmware_update)
                ConfirmationDialog.newInstance(
                    title,
                    message
                ).apply {
                    setDialogDelegate(this@FirmwareUpdateActivity)
                }.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)

            }
        }
    }

    /**
     * Both branches end in a download: a missing or zero-length file first switches the row into
     * progress state, while an existing non-empty file is deleted so the fresh download replaces
     * it.
     */
    private fun fileProcess(file: String){
        //Inside destination folder if there is an firmware file it will be removed and latest firmware file will be downloaded from server
        val destination = Utility.getFirmwareDestFile(file)
        if (!checkFirmwareDownloaded(destination)) {
            showUpgradeDialogForOTA()
            mFirmwareUpdatePresenter.downloadFirmwareFile(file, mFirmwareFile )
        } else {
            Timber.d("Firmware available on SDCARD")
            destination.delete()
            mFirmwareUpdatePresenter.downloadFirmwareFile(file,  mFirmwareFile)
        }
    }

    /**
     * A confirmed cancel stops OTA, rebinds every row so the progress views are redrawn, and
     * clears the per-device state so another row can start.
     */
    override fun onYesClicked() {
        isUpdateInProgress = false
        mFirmwareUpdatePresenter.stopOtaUpgrade()
        mFirmwareDeviceListAdapter.notifyDataSetChanged()
        var message =
            getString(R.string.device_upgrade_cancelled)
        Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))
        mNodeName = ""
    }

    override fun onNoClicked() {
        Timber.d("Cancel Firmware Update")
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * OTA is stopped only while a device is selected; with an empty node name, back just closes
     * the screen.
     */
    override fun onBackPressed() {
        if (mNodeName.isNotEmpty())
            mFirmwareUpdatePresenter.stopOtaUpgrade()
        super.onBackPressed()
    }

    override fun getPreTextOfCheckedOn(): String {
        return getString(R.string.firmware_checked_on)
    }

    /**
     * The path is saved under a fixed key and also under the device name, so deviceName is used as
     * a preference key. When value is true, deviceName!! throws on null. The UI work is posted
     * with runOnUiThread, so this callback can arrive from any thread.
     */
    override fun showUpdateAvailable(value: Boolean, deviceName: String?, firmwareFile: String) {
        mFirmwareFile = firmwareFile
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        sharedPrefs.edit().putString("KEY_LATEST_FIRMWARE_PATH",firmwareFile).apply()
        sharedPrefs.edit().putString(deviceName, firmwareFile).apply()

        runOnUiThread {
            if (value) {
                fileProcess(deviceName!!)
            } else {
                // No update is needed, so the checked-on time is recorded for the current device,
                // the rows are reloaded from the database, and the state is cleared.
                mFirmwareUpdatePresenter.updateCheckedOn(mNodeName)
                val provisionedDeviceList = AppDatabase.getInstance().provisionedDeviceDao.allProvisionedDevices
                mFirmwareDeviceListAdapter.setProvisionedDeviceList(provisionedDeviceList)
                mFirmwareDeviceListAdapter.notifyDataSetChanged()
                isUpdateInProgress = false
                mNodeName = ""
                var message = getString(R.string.device_on_latest_firmware)
                Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))

            }
        }
    }

    /**
     * Starts OTA with the given path whatever value is; fwPath!! throws if the presenter passes
     * null.
     */
    override fun firmwareDownloadStatus(value: Boolean, fwPath:String?) {
        showUpgradeDialogForOTA()
        mFirmwareUpdatePresenter.startOtaUpgrade(mNodeName, fwPath!!)
    }

    /**
     * A zero-length file counts as not downloaded, so a 0-byte leftover takes the
     * download-with-progress branch in fileProcess.
     */
    private fun checkFirmwareDownloaded(destinationFile: File): Boolean {
        return destinationFile.exists() && destinationFile.length() > 0
    }

    // status: 1 = downloading, 2 = download finished, 3 = download failed
    override fun downloadProgress(value: Int,  status: Int?, firmwarePath: String) {
        // A null or unlisted status changes nothing. For status 2, the upgrade starts only if a
        // file really exists at firmwarePath, for example with value 100 the bar is set to 100 and
        // OTA begins; otherwise the row shows a failure.
        when (status) {
            2 -> {
                val file = File(firmwarePath)
                if (file.exists()) {
                    mProgressBar?.progress = value
                    mTextUpdate?.text = getString(R.string.text_upgrading)
                    mFirmwareUpdatePresenter.startOtaUpgrade(mNodeName, firmwarePath)
                } else {
                    mProgressBar?.progress = 0
                    mTextUpdate?.text = getString(R.string.label_download_failed)
                }
            }
            1 -> {
                mProgressBar?.progress = value
                mTextUpdate?.text = getString(R.string.text_downloading)
            }
            3 -> {
                mTextProgress?.text = "0%"
                mProgressBar?.progress = 0
                mTextUpdate?.text = getString(R.string.label_download_failed)
            }
        }
    }

    /**
     * The status byte is compared as an Int. Codes other than 0 to 3 are ignored. For example,
     * status 2 with percentComplete 40 moves the row's bar to 40.
     */
    override fun onOtaUpgradeStatus(status: Byte, percentComplete: Int) {
        runOnUiThread {
            when (status.toInt()) {
                0 -> {
                    var message = getString(R.string.device_connected)
                    Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))
                    Timber.e("Device connected")
                }
                1 -> {
                    var message = getString(R.string.device_disconnected)
                    Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))
                    Timber.e("Device disconnected")
                }
                2 -> {
                    mProgressBar?.progress = percentComplete
                    Timber.e("Percentage Complete : $percentComplete")
                }
                3 -> {
                    var message = getString(R.string.firmware_upgrade_success)
                    Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))
                    Timber.e("OTA upgrade Success")
                    // After success, the checked-on time is stored, the rows are reloaded so the
                    // new data shows, and the guard and node name are cleared so another device
                    // can be chosen.
                    mFirmwareUpdatePresenter.updateCheckedOn(mNodeName)

                    val provisionedDeviceList = AppDatabase.getInstance().provisionedDeviceDao.allProvisionedDevices
                    mFirmwareDeviceListAdapter.setProvisionedDeviceList(provisionedDeviceList)
                    mFirmwareDeviceListAdapter.notifyDataSetChanged()

                    isUpdateInProgress = false
                    mNodeName = ""
                }
            }
        }
    }

    /**
     * With no holder selected, every call here does nothing and both progress references become
     * null.
     */
    private fun showUpgradeDialogForOTA() {
        // Switch the selected device row into its progress state.
        mDeviceViewHolder?.rlBleDeviceProgressContainer?.show()
        mDeviceViewHolder?.downloadImage?.gone()
        mDeviceViewHolder?.cancelOTA?.show()
        // These references let the download and OTA callbacks write progress without looking up
        // the row again.
        mProgressBar = mDeviceViewHolder?.progressiveBG
        mTextUpdate = mDeviceViewHolder?.updateStatus
    }



    /**
     * Taps are ignored while another device is in progress. The node name and holder are stored
     * before the version check, because the presenter's later callbacks only carry status and
     * depend on these fields to know the target.
     */
    override fun checkDeviceVersion(device: String, mHolder: FirmwareDeviceViewHolder) {
        if (isUpdateInProgress)
            return
        isUpdateInProgress = true
        mNodeName = device
        mDeviceViewHolder = mHolder
        showUpgradeDialogForOTA()
        mFirmwareUpdatePresenter.checkDeviceNameVersionNumber(device)
    }

    /**
     * Does the same cleanup as onYesClicked but without a confirmation dialog, for the cancel
     * control inside a row.
     */
    override fun cancelDeviceOTA(device: String ,  mHolder: FirmwareDeviceViewHolder) {
        isUpdateInProgress = false
        mFirmwareUpdatePresenter.stopOtaUpgrade()
        mFirmwareDeviceListAdapter.notifyDataSetChanged()
        var message = getString(R.string.device_upgrade_cancelled)
        Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))
        mNodeName = ""
    }

    /**
     * The whole cleanup is posted to the main thread because it touches views, rebinding the rows
     * and showing the unreachable message.
     */
    override fun deviceConnectionFailed() {
        runOnUiThread {
            mNodeName = ""
            isUpdateInProgress = false
            var message = getString(R.string.device_not_reachable)
            Utility.snackBar(message, findViewById<RelativeLayout>(R.id.firmwareContainer))
            mFirmwareDeviceListAdapter.notifyDataSetChanged()
        }
    }

    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {
    }
}
