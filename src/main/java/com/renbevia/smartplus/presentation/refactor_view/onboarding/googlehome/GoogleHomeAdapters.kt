/*
 * Lists nearby Bluetooth LED devices so each one can be enabled for Google Home or Alexa, or
 * checked for an update. Devices come in through addDevice, which skips repeats by MAC address and
 * category. addUpDevice records names whose update button should be hidden. mUpdateDevice marks
 * the one row that shows progress, and callers redraw it with upgradeItem. Row buttons forward
 * clicks to the GoogleHomeClickDelegate, but only while Constants.isWorkingWithDevice is false.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite

class GoogleHomeAdapters(
    private val mGoogleHomeDelegate: GoogleHomeClickDelegate,
    var isAlexa: Boolean = false,
    var context: Context
) :
    RecyclerView.Adapter<GoogleHomeAdapters.GoogleHomeHolder>() {
    /**
     * Backs the rows, in order of discovery; only clearDeviceList empties it, and it leaves
     * mGoogleList untouched.
     */
    private val mBleDeviceList: MutableList<LEDBleDevice> = ArrayList()
    private val mGoogleList: MutableList<String> = ArrayList()
    /**
     * Holds the name of the device in progress, its stage (0, 1 or 2, read in onBindViewHolder)
     * and the progress bar value; only a row whose name equals the first value shows the progress
     * card.
     */
    var mUpdateDevice: Triple<String, Int, Int> = Triple("", 0, 0)
    /**
     * Shared by every bind and overwritten with the current device's name segments each time.
     */
    private lateinit var deviceNameArray: List<String>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoogleHomeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_google_home_item, parent, false)
        return GoogleHomeHolder(view)
    }

    fun clearDeviceList() {
        mBleDeviceList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mBleDeviceList.size
    }

    /**
     * A name that is already present is ignored; nothing is redrawn here, so the button hides on
     * the next bind.
     */
    fun addUpDevice(name: String) {
        if (!mGoogleList.contains(name)) {
            mGoogleList.add(name)
        }
    }

    /**
     * If no row has this name, for example after a rename, every row is rebound instead.
     */
    fun upgradeItem(name: String) {
        val i = mBleDeviceList.indexOfFirst { it.deviceName == name }
        if (i != -1)
            notifyItemChanged(i)
        else
            notifyDataSetChanged()
    }

    /**
     * A device with the same MAC and category but a new name updates the existing entry in place;
     * an identical name changes nothing.
     */
    fun addDevice(device: LEDBleDevice) {
        var newDevice = mBleDeviceList.firstOrNull {
            it.macAddress == device.macAddress
                    && it.deviceCategory == device.deviceCategory
        }
        if (newDevice == null) {
            FileWrite.getInstance()
                .save("device found :${device.deviceName}", FileWrite.Level.INFO)
            LogUtil.e("addDevice ${device.deviceName}")
            mBleDeviceList.add(device)
            notifyItemInserted(mBleDeviceList.size - 1)
        } else if (newDevice.deviceName != device.deviceName) {
            LogUtil.e("notify")
            newDevice.deviceName = device.deviceName
            newDevice.deviceType = device.deviceType
            // The row is found by position after the copy, since the stored instance is kept
            // rather than replaced.
            notifyItemChanged(mBleDeviceList.indexOf(newDevice))
        }
    }

    override fun onBindViewHolder(holder: GoogleHomeHolder, position: Int) {
        val device = mBleDeviceList[position]
        holder.deviceName.setText(device.deviceName)
        var isEnabledDevice = false
        // A name without a hyphen is always treated as not yet enabled.
        if (device.deviceName.contains("-")) {
            deviceNameArray = device.deviceName.split("-")
            // The last name segment carries the assistant marker once the device is enabled
            val nodeName = if (isAlexa) "M" else "G"
            // For example, "Lamp-G1" under Google has the last segment "G1", which contains "G",
            // so the row offers an update; "Lamp-M1" under Google falls to the enable branch.
            if (deviceNameArray[deviceNameArray.size - 1].contains(nodeName)) {
                holder.deviceIcon.setImageResource(R.drawable.icon_able)
                holder.deviceCheckForLight.setText(R.string.label_update_2)
                holder.deviceCheckForLight.setOnClickListener {
                    if (!Constants.isWorkingWithDevice) {
                        mGoogleHomeDelegate.onCheckForUpdateDevice(device, holder)
                    }
                }
                // Devices already recorded by addUpDevice get no update button.
                if (mGoogleList.contains(device.deviceName)) {
                    holder.deviceCheckForLight.gone()
                } else {
                    holder.deviceCheckForLight.show()
                }
                holder.deviceCancelOTA.setOnClickListener {
                    mGoogleHomeDelegate.cancelOTA(false)
                }
            } else {
                holder.deviceCheckForLight.setText(R.string.label_enable)
                holder.deviceCheckForLight.show()
                // Marks the row as an enable action, so stage 2 reads "enabling" instead of
                // "upgrading".
                isEnabledDevice = true
                holder.deviceIcon.setImageResource(R.drawable.icon_enable)

                holder.deviceCheckForLight.setOnClickListener {
                    if (!Constants.isWorkingWithDevice) {
                        mGoogleHomeDelegate.onUpdateClick(device, holder)
                    }
                }

                holder.deviceCancelOTA.setOnClickListener {
                    mGoogleHomeDelegate.cancelOTA(true)
                }
            }
        } else {
            holder.deviceCheckForLight.setText(R.string.label_enable)
            holder.deviceCheckForLight.show()
            isEnabledDevice = true
            holder.deviceIcon.setImageResource(R.drawable.icon_enable)

            holder.deviceCheckForLight.setOnClickListener {
                if (!Constants.isWorkingWithDevice) {
                    mGoogleHomeDelegate.onUpdateClick(device, holder)
                }
            }

            holder.deviceCancelOTA.setOnClickListener {
                mGoogleHomeDelegate.cancelOTA(true)
            }
        }
        // Each branch resets visibility and listeners because holders are recycled between
        // devices.
        if (mUpdateDevice.first != device.deviceName) {
            holder.deviceCancelOTA.gone()
            holder.cardLayoutGoogleProgress.gone()
        } else {
            // While in progress, the action button is hidden so the same device cannot be started
            // twice.
            holder.deviceCheckForLight.gone()
            holder.cardLayoutGoogleProgress.show()
            // A stage outside 0–2 leaves the label and cancel button as a previous binding set
            // them.
            when (mUpdateDevice.second) {
                0 -> {
                    holder.deviceCancelOTA.gone()
                    holder.provisioningDeviceLabel.setText(context?.getString(R.string.text_retrieving_update))
                }
                1 -> {
                    holder.deviceCancelOTA.show()
                    holder.provisioningDeviceLabel.setText(context?.getString(R.string.text_downloading))
                }
                2 -> {
                    holder.deviceCancelOTA.show()
                    holder.provisioningDeviceLabel.setText(
                        context?.getString(
                            if (isEnabledDevice) R.string.label_enabling else R.string.text_upgrading
                        )
                    )
                }
            }
            // The progress value is passed straight to the bar, so its meaning depends on the
            // bar's configured maximum.
            holder.googleDeviceProgressBar.setProgress(mUpdateDevice.third)
        }
    }

    inner class GoogleHomeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView = itemView.findViewById(R.id.textViewDeviceName)
        var deviceIcon: ImageView = itemView.findViewById(R.id.imgLightIcon)
        var deviceCheckForLight: TextView = itemView.findViewById(R.id.buttonCheckForLight)
        var cardLayoutGoogleProgress: View =
            itemView.findViewById(R.id.cvGoogleAddDeviceProgressContainer)
        var googleDeviceProgressBar: ProgressBar =
            itemView.findViewById(R.id.pBarGoogleAddDeviceUpdate)
        var provisioningDeviceLabel: TextView =
            itemView.findViewById(R.id.tvGoogleAddDeviceUpdateStatus)
        var deviceCancelOTA: TextView =
            itemView.findViewById(R.id.textViewCancelOTA)
    }

    /**
     * Receives row actions; cancelOTA's flag tells whether the cancelled work came from an enable
     * row (true) or an update row (false).
     */
    interface GoogleHomeClickDelegate {
        fun onCheckForUpdateDevice(device: LEDBleDevice, mHolder: GoogleHomeHolder)

        fun onUpdateClick(device: LEDBleDevice, mHolder: GoogleHomeHolder)

        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: GoogleHomeHolder, node: String?)

        fun onNodeClick(node: String,position: Int)

        fun cancelOTA(isEnablePressed: Boolean)
    }
}
