/*
 * Shows Bluetooth devices found during Google Home onboarding as a list and sends row clicks back
 * to a delegate. Callers add devices through the add methods, which wrap each one in an MBTDevice
 * and insert it as a new row. addDevice and addBleDevice skip a device whose address or UUID is
 * already listed. When a row is bound, it shows an enable button, or an update-check button if the
 * second dash-separated part of its name contains "G". Two name lists, filled by callers between
 * binds, decide whether that update button shows. Both click listeners ignore every click except
 * cancel while Constants.isWorkingWithDevice is set.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome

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
import com.renbevia.smartplus.utils.Utility

import java.util.HashMap
import java.util.UUID

import timber.log.Timber

class GoogleHomeAdapter(private val mGoogleHomeDelegate: GoogleHomeAdapter.GoogleHomeClickDelegate) : RecyclerView.Adapter<GoogleHomeAdapter.GoogleHomeHolder>() {
    /**
     * Stays null until the first add; getItemCount treats null as zero rows, and clearDeviceList
     * sets it back to null.
     */
    private var mBleDeviceList: MutableList<MBTDevice>? = null
    /**
     * Assigned only while binding a row whose name contains "-", and reused for each such row;
     * nothing reads it outside that branch.
     */
    private lateinit var deviceNameArray: List<String>
    /**
     * Names passed to addDeviceForUpdateCheck; a "G" row whose name is in this list has its update
     * button hidden.
     */
    private val listOfDeviceChecked = ArrayList<String>()
    /**
     * Names passed to addDeviceIfEnabled. While it is empty, every unchecked "G" row shows its
     * update button; cleared on detach.
     */
    private val listOfDeviceEnabled = mutableListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoogleHomeHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_google_home_item, parent, false)
        return GoogleHomeHolder(itemView)
    }

    override fun getItemCount(): Int {
        return if (mBleDeviceList != null) mBleDeviceList!!.size else 0
    }

    override fun onBindViewHolder(holder: GoogleHomeHolder, position: Int) {
        // Safe to unwrap because getItemCount returns zero while the list is null.
        val device = this.mBleDeviceList!![position]
        // Holders are recycled, so state left by an earlier row is reset before this row is drawn.
        defaultIconVisibility(holder)
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "App", "Info", "Mesh device found : " + device.name)
        device.let {
            holder.deviceName.text = it.name
            holder.deviceCheckForLight.visibility = View.VISIBLE
            holder.deviceCheckForLight.setText(R.string.label_enable)
            holder.deviceIcon.visibility = View.VISIBLE
            holder.deviceIcon.setImageResource(R.drawable.ic_cross)
            holder.deviceCheckForUpdateLight.visibility = View.GONE
            // The same listener type handles both the enable button and the cancel label; the
            // cancel label reports true to cancelOTA.
            holder.deviceCheckForLight.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.deviceCancelOTA.setOnClickListener(BleDeviceClickListener(holder, device))

            // Example: "Lamp-G1" splits into ["Lamp", "G1"]; "G1" contains G, so the row shows the
            // done icon. "A-B-G" gives "B" at index 1, so that row keeps the enable button. Any
            // name containing "-" has an index 1, even if that part is empty.
            if (it.name?.contains("-") == true) {
                deviceNameArray = it.name!!.split("-")
                if (deviceNameArray[1].contains("G")) {
                    holder.deviceIcon.visibility = View.VISIBLE
                    holder.deviceIcon.setImageResource(R.drawable.ic_done)
                    holder.deviceCheckForLight.visibility = View.GONE
                    holder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                    // The button shows only if the name is not checked and is either enabled or no
                    // name is enabled yet. Example: checked = [], enabled = ["X-G"]; then "Y-G" is
                    // hidden and "X-G" is shown.
                    if (!listOfDeviceChecked.contains(it.name!!) && (listOfDeviceEnabled.contains(it.name!!) || listOfDeviceEnabled.isEmpty())) {
                        holder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                    } else {
                        holder.deviceCheckForUpdateLight.visibility = View.GONE
                    }
                    holder.deviceCheckForUpdateLight.setOnClickListener(BleDeviceUpdateClickListener(holder, device))
                    // Replaces the cancel listener set above, so cancelling from a "G" row reports
                    // false instead of true.
                    holder.deviceCancelOTA.setOnClickListener(BleDeviceUpdateClickListener(holder, device))

                }
            }
        }
    }

    fun addDevice(uuid: UUID, deviceName: String, device: BluetoothDevice) {
        if (mBleDeviceList == null)
            mBleDeviceList = ArrayList()

        Timber.d("Mesh Device DeviceName : $deviceName")
        // Mesh devices have no address, so the duplicate check matches them only by UUID.
        updateListIfRequired(MBTDevice(device, null, deviceName, uuid))
    }

    fun addBleDevice(device: BluetoothDevice, deviceName: String?) {
        if (mBleDeviceList == null)
            mBleDeviceList = ArrayList()
        Timber.d("Homekit Device DeviceName : $deviceName")
        // Devices added here are keyed by their Bluetooth address and have no UUID.
        updateListIfRequired(MBTDevice(device, device.address, deviceName, null))
    }

    /**
     * Unlike the other add methods, this one does no duplicate check and sends one insert notice
     * per device.
     */
    fun addBleDevices(devices: List<BluetoothDevice>) {
        if (mBleDeviceList == null)
            mBleDeviceList = ArrayList()
        for (device in devices) {
            val deviceIndex = mBleDeviceList!!.size
            mBleDeviceList!!.add(MBTDevice(device, null, device.name, null))
            notifyItemInserted(deviceIndex)
        }
    }

    private fun updateListIfRequired(mbtDevice: MBTDevice) {

        // Linear scan for duplicates: an address match ignores case, and UUIDs are compared as
        // strings. The first match returns without adding anything.
        for (device in mBleDeviceList!!) {
            if (device.address != null) {
                if (device.address!!
                                .equals(mbtDevice.address, ignoreCase = true)
                ) {
                    return
                }
            }
            if (device.mUUID != null) {
                if (device
                                .mUUID.toString().equals(mbtDevice.mUUID.toString(), ignoreCase = true)) {
                    return
                }
            }
        }

        // The index is read before the add, so the insert notice points at the new last row.
        val index = mBleDeviceList!!.size
        mBleDeviceList!!.add(mbtDevice)
        notifyItemInserted(index)
    }

    private fun defaultIconVisibility(holder: GoogleHomeHolder) {
        holder.cardLayoutGoogleProgress.gone()
        holder.deviceCancelOTA.gone()
    }

    fun clearDeviceList() {
        mBleDeviceList?.clear()
        mBleDeviceList = null
        // A full refresh is needed so that RecyclerView sees zero rows after the list is set to
        // null.
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clears the enabled names, so after the next attach every unchecked "G" row shows its
        // update button again.
        clearEnabledItems()
    }

    /**
     * Writes into the caller's map and marks the name as checked; rows already on screen change
     * only when they are bound again.
     */
    fun addDeviceForUpdateCheck(deviceMap: HashMap<String, Boolean>, name: String, updateValue: Boolean) {
        deviceMap[name] = updateValue
        listOfDeviceChecked.add(name)
    }

    fun addDeviceIfEnabled(name: String) {
        // Duplicate names are allowed; binding only tests whether the list contains a name.
        listOfDeviceEnabled.add(name)
    }

    fun clearEnabledItems() {
        listOfDeviceEnabled.clear()
    }

    /**
     * It will hold view for the Bluetooth device
     */
    inner class GoogleHomeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView = itemView.findViewById(R.id.textViewDeviceName)
        var deviceIcon: ImageView = itemView.findViewById(R.id.imgLightIcon)
        var deviceCheckForLight: TextView = itemView.findViewById(R.id.buttonCheckForLight)
        var deviceCheckForUpdateLight: TextView = itemView.findViewById(R.id.buttonCheckUpdateForLight)
        var cardLayoutGoogleProgress: View = itemView.findViewById(R.id.cvGoogleAddDeviceProgressContainer)
        var googleDeviceProgressBar: ProgressBar = itemView.findViewById(R.id.pBarGoogleAddDeviceUpdate)
        var provisioningDeviceLabel: TextView = itemView.findViewById(R.id.tvGoogleAddDeviceUpdateStatus)
        var deviceCancelOTA: TextView = itemView.findViewById(R.id.textViewCancelOTA)

    }

    /**
     * The listeners in this adapter call onUpdateClick, onCheckForUpdateDevice and cancelOTA.
     */
    interface GoogleHomeClickDelegate {
        fun onNodeClick(node: String, position: Int)
        fun onUpdateClick(device: BluetoothDevice, mHolder: GoogleHomeHolder)
        fun onCheckForUpdateDevice(device: BluetoothDevice, mHolder: GoogleHomeHolder)
        fun cancelOTA(isEnablePressed: Boolean)
        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: GoogleHomeHolder, node: String)
    }

    private inner class BleDeviceClickListener (private val mHolder: GoogleHomeHolder, private val mDevice: MBTDevice) : View.OnClickListener {

        override fun onClick(view: View?) {
            // While a device operation is running, only cancelling is allowed
            if (Constants.isWorkingWithDevice && view!!.id != R.id.textViewCancelOTA) return
            when (view?.id) {
                // Assumes the wrapped BluetoothDevice is non-null; each add method in this adapter
                // passes one.
                R.id.buttonCheckForLight -> mGoogleHomeDelegate.onUpdateClick(mDevice.bluetoothDevice!!, mHolder)
                R.id.textViewCancelOTA -> mGoogleHomeDelegate.cancelOTA(true)
            }
        }
    }

    /**
     * Listener for "G" rows: the update-check button asks the delegate to check for an update, and
     * cancel reports false.
     */
    private inner class BleDeviceUpdateClickListener (private val mHolder: GoogleHomeHolder, private val mDevice: MBTDevice) : View.OnClickListener {

        override fun onClick(view: View?) {
            // While a device operation is running, only cancelling is allowed
            if (Constants.isWorkingWithDevice && view!!.id != R.id.textViewCancelOTA) return
            when (view?.id) {
                R.id.buttonCheckUpdateForLight -> mGoogleHomeDelegate.onCheckForUpdateDevice(mDevice.bluetoothDevice!!, mHolder)
                R.id.textViewCancelOTA -> mGoogleHomeDelegate.cancelOTA(false)
            }
        }
    }


}
