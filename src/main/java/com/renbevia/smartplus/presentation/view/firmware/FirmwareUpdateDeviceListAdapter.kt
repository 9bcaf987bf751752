/*
 * Shows one row per device name, labelled with the part before the first "-", with a switch icon
 * when the presenter reports device type 3 and a line saying when firmware was last checked. The
 * checked-on text is looked up in the provisioned-device list, which is lateinit, so
 * setProvisionedDeviceList must be called before any row is bound. Taps on a row or on its cancel
 * control go through one listener class, which forwards the full device name and the row's holder
 * to the delegate. Every bind first resets the progress and visibility state, because holders are
 * reused for other rows.
 */
package com.renbevia.smartplus.presentation.view.firmware

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.Utility

import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

class FirmwareUpdateDeviceListAdapter(private val mDeviceDelegate: FirmwareUpdateDeviceDelegate?,
                                      private var mBleDeviceList: List<String>?,
                                      private val mFirmwarePresenter: FirmwareUpdatePresenter,
                                      private var context: Context): RecyclerView.Adapter<FirmwareUpdateDeviceListAdapter.FirmwareDeviceViewHolder>() {
    /**
     * Both methods get the full device name, including any "-" suffix, together with the holder of
     * the row that was tapped.
     */
    interface FirmwareUpdateDeviceDelegate{
        fun checkDeviceVersion(device: String, mHolder: FirmwareDeviceViewHolder)
        fun cancelDeviceOTA(device: String, mHolder: FirmwareDeviceViewHolder)
    }

    /**
     * Read on every bind by getCheckOnDate; binding a row before this is set throws.
     */
    private lateinit var provisionedDeviceEntity: List<ProvisionedDeviceEntity>

    fun setProvisionedDeviceList(provisionedDevices: List<ProvisionedDeviceEntity>) {
        provisionedDeviceEntity = provisionedDevices
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirmwareDeviceViewHolder {
        val bleDeviceListItem = LayoutInflater.from(parent.context).inflate(R.layout.item_firmware_update_device, parent, false)
        return FirmwareDeviceViewHolder(bleDeviceListItem)
    }

    override fun onBindViewHolder(holder: FirmwareDeviceViewHolder, position: Int) {
        // The list is nullable, but getItemCount returns 0 for null, so this only runs once a list
        // is present.
        val deviceName = mBleDeviceList!![position]
        defaultIconsVisibility(holder)
        // Only the text before the first "-" is shown. For example, "Lamp-01" is shown as "Lamp",
        // while the whole name is still used for lookups and click callbacks.
        val split = deviceName.split("-")
        holder.bleDeviceName.text = split[0]
        val deviceType = mFirmwarePresenter.getDeviceType(deviceName)
        if (deviceType.toInt() == 3) {
            holder.nodeImage.setImageResource(R.drawable.ic_switch)
        }

        // The holder may have shown another row's progress, so the bar is reset to 0 here.
        holder.progressiveBG.progress = 0
        holder.rlBleDeviceNameContainer.setOnClickListener(BleDeviceClickListener(holder, deviceName))
        holder.checkedOn.text  = getCheckOnDate(deviceName)
        holder.cancelOTA.setOnClickListener(BleDeviceClickListener(holder, deviceName))
    }


    /**
     * Returns the text for the first entity whose name equals the full device name. A null or
     * empty date, or no matching entity, gives the never-checked text. US builds show the stored
     * string as it is. Other builds parse it and reformat it with a pattern chosen by the device
     * language.
     */
    private fun getCheckOnDate(deviceName: String): String {
        for (deviceEntity in provisionedDeviceEntity) {
            if (deviceEntity.deviceName == deviceName) {
                val checkedOn = deviceEntity.firmwareCheckedOn
                if (checkedOn != null && checkedOn.isNotEmpty()) {
                    return if (Utility.isUSBuild()) {
                        checkedOn
                    } else {
                        // Languages not listed keep the 12-hour hh pattern; de, es, fr and it
                        // switch to 24-hour HH with their own separators.
                        var localeFormat = "dd/MM/yyyy hh:mm"
                        when (Locale.getDefault().language) {
                            "de" -> localeFormat = "dd.MM.yyyy HH:mm"
                            "es" -> localeFormat = "dd/MM/yyyy HH:mm"
                            "fr" -> localeFormat = "dd.MM.yyyy HH:mm"
                            "it" -> localeFormat = "dd/MM/yyyy HH:mm"
                        }
                        Timber.d("checkedOn : $checkedOn")
                        val longFormat =
                            SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
                        // The stored value must match this English pattern of day name, month
                        // name, time, zone and year; otherwise parse throws ParseException.
                        val parse = longFormat.parse(checkedOn)
                        context.getString(R.string.firmware_checked_on) + " " + SimpleDateFormat(
                            localeFormat).format(parse)
                    }
                } else {
                    return context.getString(R.string.update_never_checked)
                }
            }
        }
        return context.getString(R.string.update_never_checked)
    }

    /**
     * Puts a row in its idle look: the progress container and cancel control are hidden and the
     * download icon is shown.
     */
    private fun defaultIconsVisibility(holder: FirmwareDeviceViewHolder) {
        holder.rlBleDeviceProgressContainer.gone()
        holder.cancelOTA.gone()
        holder.downloadImage.show()
    }

    override fun getItemCount(): Int {
        return mBleDeviceList?.size ?: 0
    }

    /**
     * One class serves both the row container and the cancel control. The view id picks the
     * delegate method, and nothing happens when there is no delegate.
     */
    private inner class BleDeviceClickListener(private val mHolder: FirmwareDeviceViewHolder, private val mDeviceName: String) : View.OnClickListener {

        override fun onClick(view: View) {
            if (mDeviceDelegate == null) return
            when (view.id) {
                R.id.rlDeviceListItem -> mDeviceDelegate.checkDeviceVersion(mDeviceName, mHolder)
                R.id.ivCancelOTA -> mDeviceDelegate.cancelDeviceOTA(mDeviceName, mHolder)
            }
        }
    }

    /**
     * All child views are looked up once, when the holder is created, and then reused on every
     * bind.
     */
    inner class FirmwareDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bleDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
        var nodeImage: ImageView = itemView.findViewById(R.id.ivOrangeBulb)
        var rlBleDeviceNameContainer: View = itemView.findViewById(R.id.rlDeviceListItem)
        var rlBleDeviceProgressContainer: View =
            itemView.findViewById(R.id.cvDeviceProgressContainer)
        var progressiveBG: ProgressBar = itemView.findViewById(R.id.pBarFirmwareUpdate)
        var updateStatus: TextView = itemView.findViewById(R.id.tvUpdateStatus)
        var checkedOn: TextView = itemView.findViewById(R.id.tvDeviceCheckedOn)
        var downloadImage: ImageView = itemView.findViewById(R.id.ivDownloadFirmware)
        var cancelOTA: TextView = itemView.findViewById(R.id.ivCancelOTA)
    }
}
