/*
 * Backs a RecyclerView list of Bluetooth devices and sends row taps to an AlexaFirmwareDelegate.
 * Devices arrive through three add methods. Two of them skip entries whose address or UUID is
 * already listed; addBleDevices appends without that check. Each row is bound either as an enable
 * row or as a check-for-update row, chosen by whether the device name contains "-M". The caller
 * fills the checked and enabled name lists through the public helpers, and those lists decide
 * whether the update button shows. While Constants.isWorkingWithDevice is set, only the cancel
 * text reacts to taps.
 */
package com.renbevia.smartplus.presentation.view.alexahomekit

import android.bluetooth.BluetoothDevice
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.presentation.view.room.MBTDevice
import com.renbevia.smartplus.utils.Constants
import java.util.UUID
import timber.log.Timber

class AlexaHomeKitAdapter(private val mAlexaHomeDelegate: AlexaFirmwareDelegate) : RecyclerView.Adapter<AlexaHomeKitAdapter.AlexaFirmwareHolder>() {

    /**
     * Stays null until the first add, and clearDeviceList sets it back to null; getItemCount
     * reports 0 in both cases.
     */
    private var mBleDeviceList: MutableList<MBTDevice>? = null
    /**
     * Matched against the ASCII-stripped device name during bind, so a match needs the name in
     * that stripped form.
     */
    private var listOfDeviceChecked: ArrayList<String> = ArrayList()
    /**
     * Matched against the raw device name; when this list is empty, every unchecked "-M" device
     * shows its update button.
     */
    private var listOfDeviceEnabled: MutableList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlexaFirmwareHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.activity_alexa_firmware_item, parent, false)
        return AlexaFirmwareHolder(itemView)
    }

    override fun getItemCount(): Int {
        return if (mBleDeviceList != null) mBleDeviceList!!.size else 0
    }

    override fun onBindViewHolder(holder: AlexaFirmwareHolder, position: Int) {
        // The non-null assertion holds because RecyclerView only binds positions below
        // getItemCount, which is 0 while the list is null.
        val device = mBleDeviceList!![position]

        // Rows are recycled, so the progress container and cancel text are hidden again on every
        // bind before the row is set up.
        defaultIconVisibility(holder)
        if (device != null) {
            holder.deviceName.text = removeNonASCII(device.name.orEmpty())

            holder.deviceCheckForUpdateLight.visibility = View.GONE

            // For example, "Lamp-M2" gets the done icon and the update button, while "Lamp" gets
            // the cross icon and the enable button.
            if (device.name.orEmpty().contains("-M")) {
                holder.deviceIcon.setImageResource(R.drawable.ic_done)

                holder.deviceCheckForLight.visibility = View.GONE

                holder.deviceCheckForUpdateLight.setText(R.string.label_check_for_update)
                holder.deviceCheckForUpdateLight.visibility = View.VISIBLE

                // This overrides the visibility set just above. If checked holds "Lamp-M", the
                // button hides; if enabled is ["Other-M"], a "Lamp-M" row hides it; if enabled is
                // empty and the name is unchecked, it shows.
                if (!listOfDeviceChecked.contains(removeNonASCII(device.name.orEmpty())) && (listOfDeviceEnabled.contains(device.name.orEmpty()) || listOfDeviceEnabled.isEmpty())) {
                    holder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                } else {
                    holder.deviceCheckForUpdateLight.visibility = View.GONE
                }

                // Both views share one listener class, which tells them apart by view id.
                holder.deviceCheckForUpdateLight.setOnClickListener(BleDeviceUpdateClickListener(holder, device))
                holder.deviceCancelOTA.setOnClickListener(BleDeviceUpdateClickListener(holder, device))
            } else {
                holder.deviceCheckForLight.visibility = View.VISIBLE
                holder.deviceCheckForUpdateLight.visibility = View.GONE
                holder.deviceIcon.setImageResource(R.drawable.ic_cross)
                holder.deviceCheckForLight.setText(R.string.label_enable)
                holder.deviceCheckForLight.setOnClickListener(BleDeviceClickListener(holder, device))
                holder.deviceCancelOTA.setOnClickListener(BleDeviceClickListener(holder, device))
            }
        }
    }

    /**
     * Builds an entry with a null address and a set UUID, so duplicates are detected by UUID only.
     */
    fun addDevice(uuid: UUID, deviceName: String, device: BluetoothDevice) {
        if (mBleDeviceList == null) {
            mBleDeviceList = ArrayList()
        }
        Timber.d("Mesh Device DeviceName : $deviceName")
        updateListIfRequired(MBTDevice(device, null, deviceName, uuid))
    }

    fun addBleDevice(device: BluetoothDevice, deviceName: String?) {
        if (mBleDeviceList == null) {
            mBleDeviceList = ArrayList()
        }
        Timber.d("Homekit Device DeviceName : $deviceName")
        // Builds an entry with an address and no UUID, so duplicates are detected by address.
        val mbtDevice = MBTDevice(device, device.address, deviceName, null)
        updateListIfRequired(mbtDevice)
    }

    /**
     * Unlike the other add methods, this one has no duplicate check and sends one insert
     * notification per device.
     */
    fun addBleDevices(devices: List<BluetoothDevice>) {
        if (mBleDeviceList == null) {
            mBleDeviceList = ArrayList()
        }

        for (device in devices) {
            val mbtDevice = MBTDevice(device, null, device.name, null)
            val index = mBleDeviceList!!.size
            mBleDeviceList!!.add(mbtDevice)
            notifyItemInserted(index)
        }
    }

    /**
     * Returns at the first existing entry whose address matches case-insensitively or whose UUID
     * string matches; otherwise the device is appended.
     */
    private fun updateListIfRequired(mbtDevice: MBTDevice) {
        for (d in mBleDeviceList!!) {
            if (d.address != null && d.address.equals(mbtDevice.address, ignoreCase = true)) {
                return
            }
            if (d.mUUID != null && d.mUUID.toString().equals(mbtDevice.mUUID.toString(), ignoreCase = true)) {
                return
            }
        }
        // The size is read before the add, so it equals the new item's position.
        val index = mBleDeviceList!!.size
        mBleDeviceList!!.add(mbtDevice)
        notifyItemInserted(index)
    }

    private fun defaultIconVisibility(holder: AlexaFirmwareHolder) {
        holder.cardLayoutAlexaProgress.gone()
        holder.deviceCancelOTA.gone()
    }

    fun clearDeviceList() {
        mBleDeviceList?.clear()
        // Setting the list to null drops getItemCount to 0, and the next add creates a fresh list.
        mBleDeviceList = null
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // After the adapter is reattached, update buttons depend only on the checked list until
        // enabled names are added again.
        clearEnabledItems()
    }

    /**
     * Add device to the given hashmap and remember it as already checked for an update.
     *
     * @param updateValue value stored for the device in the map
     */
    fun addDeviceForUpdateCheck(deviceMap: HashMap<String, Boolean>, name: String, updateValue: Boolean) {
        // Once the name is in the checked list, that device's update button is hidden on its next
        // bind, provided the name matches its stripped display form.
        deviceMap[name] = updateValue
        listOfDeviceChecked.add(name)
    }

    /**
     * Once a device is enabled add it to the list of enabled devices
     */
    fun addDeviceIfEnabled(name: String) {
        listOfDeviceEnabled.add(name)
    }

    /**
     * Clear list of enabled items
     */
    fun clearEnabledItems() {
        listOfDeviceEnabled.clear()
    }


    /**
     * Views are looked up once per holder. The progress bar and status label are public so the
     * delegate can drive them through the holder it receives.
     */
    inner class AlexaFirmwareHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView = itemView.findViewById<View>(R.id.textViewDeviceName) as TextView
        var deviceIcon: ImageView = itemView.findViewById<View>(R.id.imgLightIcon) as ImageView
        var deviceCheckForLight: TextView = itemView.findViewById<View>(R.id.buttonCheckForLight) as TextView
        var deviceCheckForUpdateLight: TextView = itemView.findViewById<View>(R.id.buttonCheckUpdateForLight) as TextView
        var cardLayoutAlexaProgress: View = itemView.findViewById(R.id.cvAlexaAddDeviceProgressContainer)
        var alexaDeviceProgressBar: ProgressBar = itemView.findViewById<View>(R.id.pBarAlexaAddDeviceUpdate) as ProgressBar
        var provisioningDeviceLabel: TextView = itemView.findViewById<View>(R.id.tvAlexaAddDeviceUpdateStatus) as TextView
        var deviceCancelOTA: TextView = itemView.findViewById(R.id.textViewCancelOTA)

    }

    private inner class BleDeviceClickListener(private val mHolder: AlexaFirmwareHolder, private val mDevice: MBTDevice) : View.OnClickListener {
        override fun onClick(v: View?) {
            // While a device operation is running, every tap except one on the cancel text is
            // dropped.
            if (Constants.isWorkingWithDevice && (v!!.id != R.id.textViewCancelOTA)) return
            val id = v?.id
            if (id != null) {
                when (id) {
                    R.id.buttonCheckForLight -> mAlexaHomeDelegate.onUpdateClick(mDevice.bluetoothDevice!!, mHolder)
                    // True marks a cancel from an enable row; the update listener passes false.
                    R.id.textViewCancelOTA -> mAlexaHomeDelegate.cancelOTA(true)
                    else -> {
                    }
                }
            }
        }
    }

    private inner class BleDeviceUpdateClickListener(private val mHolder: AlexaFirmwareHolder, private val mDevice: MBTDevice) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (Constants.isWorkingWithDevice && (v!!.id != R.id.textViewCancelOTA)) return
            val id = v?.id
            if (id != null) {
                when (id) {
                    // Passes the holder so the delegate can update this row's views.
                    R.id.buttonCheckUpdateForLight -> mAlexaHomeDelegate.onCheckForUpdateDevice(mDevice.bluetoothDevice!!, mHolder)
                    R.id.textViewCancelOTA -> mAlexaHomeDelegate.cancelOTA(false)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Operations of Adapter
     */
    interface AlexaFirmwareDelegate {
        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: AlexaFirmwareHolder, node: String)

        fun onUpdateClick(device: BluetoothDevice, mHolder: AlexaFirmwareHolder)

        fun onCheckForUpdateDevice(device: BluetoothDevice, mHolder: AlexaFirmwareHolder)

        fun cancelOTA(isEnablePressed: Boolean)
    }

    /**
     * Passes true, so only printable ASCII survives.
     */
    private fun removeNonASCII(str: String): String {
        return str.strip(true)
    }


    private fun String.strip(extendedChars: Boolean = false): String {
        return buildString {
            for (char in this@strip) {
                if (char in ' '..'~' || (!extendedChars && char.code >= 128))
                    append(char)
            }
        }
    }
}
