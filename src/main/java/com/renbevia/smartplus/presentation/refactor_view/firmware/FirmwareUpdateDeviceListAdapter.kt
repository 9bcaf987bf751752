/*
 * Backs a RecyclerView list of devices that can take firmware updates. Each row is drawn in one of
 * two modes, chosen by comparing its device name with positionOfOtaItem. Binding fills in the
 * name, icon, progress, status text and last-check date. setProvisionedDeviceList must be called
 * before the first bind, because every bind reads that list. Taps on a row or its cancel control
 * reach the delegate as a device name.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.OtaDevice
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.AppTools
import com.renbevia.smartplus.utils.TestConstants
import com.renbevia.smartplus.utils.Utility

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

class FirmwareUpdateDeviceListAdapter(private val mDeviceDelegate: FirmwareUpdateDeviceDelegate?,
                                      var mBleDeviceList: List<OtaDevice>, private var context: Context
) : RecyclerView.Adapter<FirmwareUpdateDeviceListAdapter.FirmwareDeviceViewHolder>() {
    /**
     * This is lateinit and getCheckOnDate reads it on every bind, so binding any row before
     * setProvisionedDeviceList has run throws UninitializedPropertyAccessException.
     */
    private lateinit var provisionedDeviceEntity: List<ProvisionedDeviceEntity>
    fun setProvisionedDeviceList(provisionedDevices: List<ProvisionedDeviceEntity>) {
        this.provisionedDeviceEntity = provisionedDevices
    }
    /**
     * This holds a device name, not an index. getItemViewType and getCurrentOtaItem compare it
     * with OtaDevice.name, so only rows whose name equals it are treated as updating.
     */
    var positionOfOtaItem: String=""
    /**
     * ViewHolder of the Device
     *
     * @param itemView : Item View
     */
    inner class FirmwareDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bleDeviceName: TextView          = itemView.findViewById(R.id.tvDeviceName)
        var nodeImage: ImageView             = itemView.findViewById(R.id.ivOrangeBulb)
        var rlBleDeviceNameContainer: View   = itemView.findViewById(R.id.rlDeviceListItem)
        var rlBleDeviceProgressContainer: View   = itemView.findViewById(R.id.cvDeviceProgressContainer)
        var progressiveBG: ProgressBar       = itemView.findViewById(R.id.pBarFirmwareUpdate)
        var updateStatus: TextView           = itemView.findViewById(R.id.tvUpdateStatus)
        var checkedOn: TextView              = itemView.findViewById(R.id.tvDeviceCheckedOn)
        var downloadImage: ImageView         = itemView.findViewById(R.id.ivDownloadFirmware)
        var cancelOTA: TextView              = itemView.findViewById(R.id.ivCancelOTA)
    }

    /**
     * Function to inflate the layout for Devices
     *
     * @param parent   : parent of ViewGroup
     * @param viewType : Type of the View
     * @return : view holder for the inflated view
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirmwareDeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_firmware_update_device, parent, false)
        return FirmwareDeviceViewHolder(view)
    }

    /**
     * The view type comes from the name, not the position. For example, with positionOfOtaItem
     * "Lamp1", the row named "Lamp1" gets VIEW_TYPE_OTA (1) and every other row gets
     * VIEW_TYPE_NORMAL (0). Changing positionOfOtaItem only takes effect for rows that are rebound
     * afterwards.
     */
    override fun getItemViewType(position: Int): Int {
        val name = mBleDeviceList[position].name
        return if (positionOfOtaItem==name) VIEW_TYPE_OTA else VIEW_TYPE_NORMAL
    }

    /**
     * Function to bind the data to the View Holder with the Device information
     *
     * @param holder   ViewHolder of Adapter
     * @param position position of the holder
     */
    override fun onBindViewHolder(holder: FirmwareDeviceViewHolder, position: Int) {
        val bleDevice = mBleDeviceList[position]
        // Visibility is reset on every bind because holders are recycled. A holder last shown in
        // OTA mode would otherwise keep its progress and cancel views when reused for a normal
        // row.
        when (holder.itemViewType) {
            VIEW_TYPE_NORMAL -> defaultIconsVisibility(holder)
            VIEW_TYPE_OTA -> OTAIconVisibility(holder)
        }
        // The test-UI flag is read from default shared preferences on every bind. When it is set,
        // the raw device name is shown instead of the display name from AppTools.
        val isTestUIEnabled = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).getBoolean(TestConstants.testUIEnable, false)
        if (bleDevice != null) {
            if (isTestUIEnabled) {
                holder.bleDeviceName.text = bleDevice.name
            } else {
                val displayName = AppTools.getDisplayName(bleDevice.name)
                holder.bleDeviceName.text = displayName
            }
            val iconRes =  Utility.getIconForDevice(bleDevice.name)
            holder.nodeImage.setImageResource(iconRes)
            holder.progressiveBG.progress = bleDevice.progress
            // The row and the cancel control get the same listener class. onClick tells them apart
            // by view id.
            holder.rlBleDeviceNameContainer.setOnClickListener(BleDeviceClickListener(bleDevice.name))
            holder.checkedOn.setText(getCheckOnDate(bleDevice.name))
            holder.cancelOTA.setOnClickListener(BleDeviceClickListener(bleDevice.name))

            // Status mapping: 4 shows retrieving, 1 shows downloading, and 3 shows download
            // failed. State 2 shows upgrading only while destinationFile exists on disk, otherwise
            // download failed. Any other value leaves the status text as it was.
            when (bleDevice.otaState) {
                4 -> {
                    holder.updateStatus.setText(context!!.getString(R.string.text_retrieving_update))
                }
                1 -> {
                    holder.updateStatus.setText(context!!.getString(R.string.text_downloading))
                }
                2 -> {
                    if (!File(bleDevice.destinationFile).exists()) {
                        holder.updateStatus.setText(context!!.getString(R.string.label_download_failed))
                    } else {
                        holder.updateStatus.setText(context!!.getString(R.string.text_upgrading))
                    }
                }
                3 -> {
                    holder.updateStatus.setText(context!!.getString(R.string.label_download_failed))
                }
                else -> {
                }
            }
        }
    }
    /**
     * Returns the first device whose name matches positionOfOtaItem, or null when no device
     * matches.
     */
    fun getCurrentOtaItem(): OtaDevice? {
        return mBleDeviceList.firstOrNull { it.name==positionOfOtaItem }
    }
    /**
     * Scans the provisioned list in order, and the first entry whose deviceName matches decides
     * the result. A null or empty firmwareCheckedOn gives the never-checked text.
     */
    private fun getCheckOnDate(deviceName: String): String {
        provisionedDeviceEntity.forEach {
            if (it.deviceName == deviceName) {
                val checkedOn =  it.firmwareCheckedOn
                return if (checkedOn == null || checkedOn.isEmpty()) {
                    context!!.getString(R.string.update_never_checked)
                } else {
                    if ("usProd".contains("us")) {
                        return checkedOn
                    } else {
                        val local = Locale.getDefault()
                        val dateFormat = when (local.language) {
                            "en" -> "dd/MM/yyyy hh:mm"
                            "de" -> "dd.MM.yyyy HH:mm"
                            "es",
                            "it" -> "dd/MM/yyyy HH:mm"
                            "fr" -> "dd.MM.yyyy HH:mm"
                            else -> "dd/MM/yyyy hh:mm"
                        }
                        Timber.d("checkedOn : $checkedOn")
                        val date = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(checkedOn)
                        return context!!.getString(R.string.firmware_checked_on) + " " + SimpleDateFormat(dateFormat).format(date)
                    }
                }
            }
        }
        // Reached only when no provisioned entry has this name, so a device unknown to that list
        // also reads as never checked.
        return context!!.getString(R.string.update_never_checked)
    }

    /**
     * Function to set the default Icons visibility when device is not OTA upgrading.
     *
     * @param holder : Holder of the View
     */
    private fun defaultIconsVisibility(holder: FirmwareDeviceViewHolder) = holder.run {
        // The normal mode hides the progress container and cancel control and shows the download
        // icon. OTAIconVisibility applies the opposite state to the same three views.
        rlBleDeviceProgressContainer.gone()
        downloadImage.show()
        cancelOTA.gone()
    }

    /**
     * Function to set the OTA Icons visibility when the device is OTA upgrading.
     *
     * @param holder : Holder of the View
     */
    private fun OTAIconVisibility(holder: FirmwareDeviceViewHolder) = holder.run {
        // These are the same three views that defaultIconsVisibility sets, each in the opposite
        // state, so every bind fully determines them whichever path runs.
        rlBleDeviceProgressContainer.show()
        downloadImage.gone()
        cancelOTA.show()
    }
    override fun getItemCount(): Int {
        return mBleDeviceList.size
    }

    /**
     * Interface to communicate device actions
     */
    interface FirmwareUpdateDeviceDelegate {
        /**
         * Called with the row's device name when the row container is tapped.
         */
        fun checkDeviceVersion(deviceName: String)
        /**
         * Called with the row's device name when the cancel control is tapped. That control is
         * shown only in OTA mode.
         */
        fun cancelDeviceOTA(deviceName: String)
    }

    /**
     * Click Listener for the items in the device list
     */
    private inner class BleDeviceClickListener(private val mDeviceName: String) : View.OnClickListener {
        /**
         * With no delegate, taps are ignored. Views whose id is neither the row container nor the
         * cancel control also fall through and do nothing.
         */
        override fun onClick(v: View) {
            if (mDeviceDelegate == null) return
            when (v.id) {
                R.id.rlDeviceListItem -> mDeviceDelegate.checkDeviceVersion(mDeviceName)
                R.id.ivCancelOTA -> mDeviceDelegate.cancelDeviceOTA(mDeviceName)
                else -> {
                }
            }
        }
    }

    /**
     * onCreateViewHolder ignores these values and inflates the same layout for both. The types
     * differ only in the visibility that onBindViewHolder applies.
     */
    companion object {
        /**
         * View type of an item that is not OTA upgrading
         */
        const val VIEW_TYPE_NORMAL = 0

        /**
         * View type of the item that is OTA upgrading
         */
        const val VIEW_TYPE_OTA = 1
    }
}
