/*
 * Shows nearby Bluetooth devices in a RecyclerView and passes each row's button clicks to an
 * AppleKitDeviceDelegate. addDevice and addBleDevice skip devices that are already listed, while
 * addBleDevices appends without checking. onBindViewHolder splits rows by whether the device name
 * contains "-M" or "-G": those rows get an Enable action, and all others get a Check for update
 * action. Two caller-filled name lists decide whether that check button is shown. While
 * Constants.isWorkingWithDevice is set, only clicks on the cancel view reach the delegate.
 */
package com.renbevia.smartplus.presentation.view.applehomekit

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

class AppleHomeKitAdapter(private val mAppleKitDelegate: AppleKitDeviceDelegate) :
    RecyclerView.Adapter<AppleHomeKitAdapter.AppleHomeKitHolder>() {

    /**
     * Null until the first add and again after clearDeviceList; getItemCount reports 0 while it is
     * null.
     */
    private var mBleDeviceList: MutableList<MBTDevice>? = null
    /**
     * Filled by addDeviceForUpdateCheck and never cleared here; binding hides the check button for
     * any name found here.
     */
    private var listOfDeviceChecked = ArrayList<String>()
    /**
     * An empty list means no filtering, so every row that is not checked shows its check button;
     * clearEnabledItems empties it when the adapter is detached.
     */
    private var listOfDeviceEnabled = mutableListOf<String>()

    interface AppleKitDeviceDelegate {
        fun onUpdateClick(device: BluetoothDevice, mHolder: AppleHomeKitHolder)
        fun onCheckForUpdate(device: BluetoothDevice, mHolder: AppleHomeKitHolder)
        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: AppleHomeKitHolder, node: String)
        fun onNodeClick(node: String, position: Int)
        fun cancelOTA(isEnablePressed: Boolean)
    }

    /**
     * Caches the row's views; the listeners hand the whole holder to the delegate along with the
     * device.
     */
    inner class AppleHomeKitHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var deviceName: TextView = itemView
            .findViewById(R.id.textViewAppleDeviceName)
        var deviceIcon: ImageView = itemView
            .findViewById(R.id.imgAppleLightIcon)
        var deviceCheckEnable: TextView = itemView
            .findViewById(R.id.buttonAppleEnable)
        var deviceCheckForUpdate: TextView = itemView
            .findViewById(R.id.buttonAppleCheckForUpdate)
        var cardLayoutGoogleProgress : View = itemView
            .findViewById(R.id.cvAppleProgressContainer)
        var googleDeviceProgressBar: ProgressBar = itemView
            .findViewById(R.id.pbAppleAddDeviceUpdate)
        var provisioningDeviceLabel : TextView = itemView
            .findViewById(R.id.textViewAppleAddDeviceUpdateStatus)
        var deviceCancelOTA : TextView = itemView
            .findViewById(R.id.textViewCancelOTA)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppleHomeKitHolder {

        // Create a new control.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_apple_homekit_item, parent, false)

        return AppleHomeKitHolder(view)
    }

    override fun getItemCount(): Int {
        return if (mBleDeviceList != null) mBleDeviceList!!.size else 0
    }

    override fun onBindViewHolder(holder: AppleHomeKitHolder, position: Int) {
        val device = mBleDeviceList!![position]
        // Holders are recycled, so the progress card and cancel view are hidden on every bind
        // before the row type is chosen.
        defaultIconVisibility(holder)
        if (device != null) {
            holder.deviceName.text = removeNonASCII(device.name.orEmpty())
            holder.deviceCheckForUpdate.visibility = View.GONE
            // For example, "Lamp-M01" gets the cross icon and the Enable button, while "Lamp01"
            // gets the done icon and the check-for-update button.
            if (device.name.orEmpty().contains("-M") || device.name.orEmpty().contains("-G")) {
                holder.deviceCheckEnable.visibility = View.VISIBLE
                holder.deviceCheckForUpdate.visibility = View.GONE
                holder.deviceIcon.setImageResource(R.drawable.ic_cross)
                holder.deviceCheckEnable.setText(R.string.label_enable)
                holder.deviceCheckEnable.setOnClickListener(
                    BleDeviceClickListener(
                        holder,
                        device
                    )
                )
                holder.deviceCancelOTA.setOnClickListener(
                    BleDeviceClickListener(
                        holder,
                        device
                    )
                )
            } else {
                holder.deviceIcon.setImageResource(R.drawable.ic_done)
                holder.deviceCheckEnable.visibility = View.GONE
                holder.deviceCheckForUpdate.setText(R.string.label_check_for_update)
                holder.deviceCheckForUpdate.visibility = View.VISIBLE
                // Checked names are looked up in their stripped form, but enabled names use the
                // raw name. Example: with enabled = ["A"], a device named "B" is hidden, and with
                // an empty enabled list it is shown.
                if (!listOfDeviceChecked.contains(removeNonASCII(device.name.orEmpty()))) {
                    if (listOfDeviceEnabled.contains(device.name.orEmpty()) || listOfDeviceEnabled.isEmpty()) {
                        holder.deviceCheckForUpdate.visibility = View.VISIBLE
                    } else {
                        holder.deviceCheckForUpdate.visibility = View.GONE
                    }
                } else {
                    holder.deviceCheckForUpdate.visibility = View.GONE
                }

                holder.deviceCheckForUpdate.setOnClickListener(
                    BleDeviceCheckUpdateListener(
                        holder,
                        device
                    )
                )
                holder.deviceCancelOTA.setOnClickListener(
                    BleDeviceCheckUpdateListener(
                        holder,
                        device
                    )
                )

            }
        }

    }

    /**
     * A mesh entry carries a UUID and a null address, so duplicates are found by UUID.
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
        // A direct BLE entry carries its address and no UUID, so duplicates are found by address.
        updateListIfRequired(MBTDevice(device, device.address, deviceName, null))
    }

    /**
     * Does no duplicate check and sends one insert notification per device.
     */
    fun addBleDevices(devices: List<BluetoothDevice>) {
        if (mBleDeviceList == null) {
            mBleDeviceList = ArrayList()
        }
        for (device in devices) {
            val size = mBleDeviceList!!.size
            mBleDeviceList!!.add(MBTDevice(device, null, device.name, null))
            notifyItemInserted(size)
        }
    }

    /**
     * Returns early if any listed entry has a non-null address equal to the new one, ignoring
     * case, or a non-null UUID whose string equals the new entry's UUID string. A new entry with a
     * null UUID compares as "null", so it never matches a real UUID.
     */
    private fun updateListIfRequired(device: MBTDevice) {
        for (mDevice in mBleDeviceList!!) {
            if (mDevice.address != null) {
                if (mDevice.address.equals(device.address, ignoreCase = true)) {
                    return
                }
            }
            if (mDevice.mUUID != null) {
                if (mDevice.mUUID.toString().equals("${device.mUUID}", ignoreCase = true)) {
                    return
                }
            }
        }
        // The size read before the add is the index of the new last item.
        val size = mBleDeviceList!!.size
        mBleDeviceList!!.add(device)
        notifyItemInserted(size)
    }

    private fun defaultIconVisibility(holder: AppleHomeKitHolder){
        holder.cardLayoutGoogleProgress.gone()
        holder.deviceCancelOTA.gone()
    }

    /**
     * Setting the list back to null makes the next add create a new list. A full data-set change
     * is signalled because every row was removed.
     */
    fun clearDeviceList() {
        if (mBleDeviceList != null) {
            mBleDeviceList!!.clear()
            mBleDeviceList = null
        }
        notifyDataSetChanged()
    }

    /**
     * Only the enabled list is reset here; the checked names remain after detaching.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        clearEnabledItems()
    }

    private inner class BleDeviceClickListener constructor(
        private val mHolder: AppleHomeKitHolder,
        private val mDevice: MBTDevice
    ) : View.OnClickListener {

        /**
         * While a device operation is running, every view except the cancel view is ignored.
         */
        override fun onClick(v: View?) {
            if (Constants.isWorkingWithDevice){
                if (v!!.id != R.id.textViewCancelOTA){
                    return
                }
            }

            when (v?.id) {
                R.id.buttonAppleEnable -> {
                    // The Enable path requires bluetoothDevice to be non-null.
                    mAppleKitDelegate.onUpdateClick(mDevice.bluetoothDevice!!, mHolder)
                }
                R.id.textViewCancelOTA -> {
                    // true marks the cancel as coming from an Enable-type row;
                    // BleDeviceCheckUpdateListener passes false.
                    mAppleKitDelegate.cancelOTA(true)
                }
            }
        }

    }

    private inner class BleDeviceCheckUpdateListener constructor(
        private val mHolder: AppleHomeKitHolder,
        private val mDevice: MBTDevice
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (Constants.isWorkingWithDevice){
                if (v!!.id != R.id.textViewCancelOTA){
                    return
                }
            }
            when (v?.id) {
                R.id.buttonAppleCheckForUpdate -> {
                    mAppleKitDelegate.onCheckForUpdate(mDevice.bluetoothDevice!!, mHolder)
                }
                R.id.textViewCancelOTA -> {
                    mAppleKitDelegate.cancelOTA(false)
                }
            }
        }

    }

    /**
     * Writes into the caller's map and records the name, but does not notify the adapter; the row
     * changes on its next bind.
     */
    fun addDeviceForUpdateCheck(deviceMap : HashMap<String, Boolean>, name: String, updateValue: Boolean){
        deviceMap[name] = updateValue
        listOfDeviceChecked.add(name)
    }

    fun addDeviceIfEnabled(name: String){
        listOfDeviceEnabled.add(name)
    }

    fun clearEnabledItems(){
        listOfDeviceEnabled.clear()
    }

    /**
     * With extended = true, every character at or above U+0080 is dropped, along with control
     * characters. Example: "Lamp™-M" becomes "Lamp-M".
     */
    private fun removeNonASCII(str: String) = str.strip(true)

    private fun String.strip(extended: Boolean = false): String {
        val sb = StringBuilder()
        for (elem in this) {
            // Keeps printable ASCII from space through tilde. With extended = false, characters at
            // or above U+0080 are also kept.
            if (elem in ' '..'~' || (!extended && elem >= '\u0080')) {//Char printable ASCII
                sb.append(elem)
            }
        }
        return sb.toString()
    }


}
