/*
 * Lists scanned Bluetooth devices as RecyclerView rows and forwards row button clicks to a
 * GoogleHomeClickDelegate. Devices enter through addDevice (keyed by UUID), addBleDevice (keyed by
 * address) or addBleDevices (bulk), and each insert is announced with notifyItemInserted. While
 * binding, a row shows either an enable button or, for names whose second dash-separated part
 * contains "G", an update button. The update button's visibility depends on two name lists,
 * listOfDeviceChecked and listOfDeviceEnabled, which callers fill through addDeviceForUpdateCheck
 * and addDeviceIfEnabled.
 */
package com.renbevia.smartplus.presentation.view.onboarding.GoogleHomeDevices

import android.bluetooth.BluetoothDevice
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.presentation.view.room.MBTDevice

import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import timber.log.Timber

class GoogleHomeAdapter(private val mGoogleHomeDelegate: GoogleHomeClickDelegate) : RecyclerView.Adapter<GoogleHomeAdapter.GoogleHomeHolder>() {


    /**
     * Scratch field overwritten on every bind of a dashed name, so it only ever holds the parts of
     * the most recently bound row.
     */
    private var deviceNameArray: List<String>? = null
    /**
     * Stays null until the first add call and is set back to null by clearDeviceList; getItemCount
     * reports 0 while it is null.
     */
    private var mBleDeviceList: MutableList<MBTDevice>? = null
    /**
     * Names whose update check was recorded; a listed name hides its update button on later binds,
     * and duplicates are kept.
     */
    private val listOfDeviceChecked = ArrayList<String>()
    /**
     * When empty, every unchecked "G" row shows its update button; once it has entries, only the
     * names it contains do.
     */
    private val listOfDeviceEnabled: MutableList<String> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoogleHomeHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.activity_google_home_item, parent, false)
        return GoogleHomeHolder(view)

    }

    override fun getItemCount(): Int {
        return if (mBleDeviceList != null) mBleDeviceList!!.size else 0
    }

    override fun onBindViewHolder(holder: GoogleHomeHolder, position: Int) {

        // The non-null assertion holds because binding only happens for positions below
        // getItemCount, which is 0 while the list is null.
        val device = mBleDeviceList!![position]
        defaultIconVisibility(holder)

        if (device != null) {

            // Holders are recycled, so every bind first restores the enable button, the cross icon
            // and a hidden update button before the name test below.
            holder.deviceName.text = device.name
            holder.deviceCheckForLight.visibility = View.VISIBLE
            holder.deviceCheckForLight.setText(R.string.label_enable)
            holder.deviceIcon.visibility = View.VISIBLE
            holder.deviceIcon.setImageResource(R.drawable.ic_cross)

            holder.deviceCheckForUpdateLight.visibility = View.GONE
            holder.deviceCheckForLight.setOnClickListener(
                    BleDeviceClickListener(holder, device))

            /*A "G" in the name part after the first '-' switches the row to the update button*/
            if (device.name?.contains("-") == true) {
                deviceNameArray = device.name!!.split("-")


                // For example, "Lamp-G2" splits into ["Lamp", "G2"] and takes this branch, while
                // "Lamp-A1" keeps the enable button.
                if (deviceNameArray!![1].contains("G")) {

                    holder.deviceIcon.visibility = View.VISIBLE
                    holder.deviceIcon.setImageResource(R.drawable.ic_done)
                    holder.deviceCheckForLight.visibility = View.GONE
                    holder.deviceCheckForUpdateLight.visibility = View.VISIBLE

                    // Example: with listOfDeviceEnabled empty and the name not yet checked, the
                    // update button stays visible; after addDeviceForUpdateCheck records the name,
                    // it is hidden from the next bind on.
                    if (!listOfDeviceChecked.contains(device.name!!))
                        if (listOfDeviceEnabled.contains(device.name!!) || listOfDeviceEnabled.isEmpty())
                            holder.deviceCheckForUpdateLight.visibility = View.VISIBLE
                        else
                            holder.deviceCheckForUpdateLight.visibility = View.GONE
                    else
                        holder.deviceCheckForUpdateLight.visibility = View.GONE
                    holder.deviceCheckForUpdateLight.setOnClickListener(BleDeviceUpdateClickListener(holder, device))
                }
            }
        }
    }

    /**
     * addDevice passes the UUID into MBTDevice and addBleDevice passes the device address, so
     * updateListIfRequired matches on whichever of the two the new entry carries.
     */
    fun addDevice(uuid: UUID, deviceName: String, device: BluetoothDevice) {
        if (this.mBleDeviceList == null) {
            this.mBleDeviceList = ArrayList<MBTDevice>()
        }

        Timber.d("Mesh Device DeviceName : $deviceName")
        val mbtDevice = MBTDevice(device, null, deviceName, uuid)
        updateListIfRequired(mbtDevice)
    }

    fun addBleDevice(device: BluetoothDevice, deviceName: String?) {
        if (this.mBleDeviceList == null) {
            this.mBleDeviceList = ArrayList<MBTDevice>()
        }

        Timber.d("Homekit Device DeviceName : $deviceName")

        val mbtDevice = MBTDevice(device, device.address, deviceName, null)
        updateListIfRequired(mbtDevice)
    }


    /**
     * Appends every device without the duplicate check in updateListIfRequired, announcing each
     * one at the index it was added at.
     */
    fun addBleDevices(devices: MutableList<BluetoothDevice>) {
        if (this.mBleDeviceList == null) {
            this.mBleDeviceList = ArrayList<MBTDevice>()
        }

        for (device in devices) {
            val size = this.mBleDeviceList!!.size
            this.mBleDeviceList!!.add(
                    MBTDevice(device, null, device.name, null)
            )
            notifyItemInserted(size)
        }
    }

    /**
     * Skips the insert when a listed entry has the same address or UUID text, with case ignored;
     * otherwise it appends the entry and notifies at the old size.
     */
    private fun updateListIfRequired(mbtDevice: MBTDevice) {
        for (device in mBleDeviceList!!) {
            if (device.address != null && device.address.equals(mbtDevice.address, ignoreCase = true)) {
                //Already have the device added.
                return
            }
            if (device.MUUID != null && device.MUUID.toString().equals(mbtDevice.MUUID.toString(), ignoreCase = true)) {
                //Already have the device added.
                return
            }
        }
        val size = mBleDeviceList!!.size
        this.mBleDeviceList!!.add(mbtDevice)
        notifyItemInserted(size)
    }

    /**
     * Runs at the start of every bind so a recycled holder's progress container is reset before
     * the row's own state is applied.
     */
    private fun defaultIconVisibility(holder: GoogleHomeHolder) {
        holder.cardLayoutGoogleProgress.gone()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Re-attaching therefore starts with an empty enabled list, which lets every unchecked "G"
        // row show its update button again.
        clearEnabledItems()

    }


    fun clearDeviceList() {
        if (this.mBleDeviceList != null) {
            this.mBleDeviceList!!.clear()
        }
        // Dropping the reference makes getItemCount return 0; the next add call creates a fresh
        // list.
        this.mBleDeviceList = null
        notifyDataSetChanged()
    }

    inner class GoogleHomeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView = itemView.findViewById(R.id.textViewDeviceName)
        var deviceIcon: ImageView = itemView.findViewById(R.id.imgLightIcon)
        var deviceCheckForLight: TextView = itemView.findViewById(R.id.buttonCheckForLight)
        var deviceCheckForUpdateLight: TextView = itemView.findViewById(R.id.buttonCheckUpdateForLight)
        var cardLayoutGoogleProgress: View = itemView.findViewById(R.id.cvGoogleAddDeviceProgressContainer)
        var googleDeviceProgressBar: ProgressBar = itemView.findViewById(R.id.pBarGoogleAddDeviceUpdate)
        var provisioningDeviceLabel: TextView = itemView.findViewById(R.id.tvGoogleAddDeviceUpdateStatus)

    }

    /**
     * The enable button calls onUpdateClick and the update button calls onCheckForUpdateDevice,
     * each with the bound holder so the receiver can change that row's views.
     */
    interface GoogleHomeClickDelegate {
        fun onNodeClick(node: String, position: Int)
        fun onUpdateClick(device: BluetoothDevice, mHolder: GoogleHomeHolder)
        fun onCheckForUpdateDevice(device: BluetoothDevice, mHolder: GoogleHomeHolder)
        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: GoogleHomeHolder, node: String)
    }

    /**
     * Writes into the caller's map and also records the name here; rows update only when they are
     * bound again.
     */
    fun addDeviceForUpdateCheck(deviceMap: HashMap<String, Boolean>, name: String, updateValue: Boolean) {
        deviceMap[name] = updateValue
        listOfDeviceChecked.add(name)
    }

    fun addDeviceIfEnabled(name: String) {
        listOfDeviceEnabled.add(name)
    }

    fun clearEnabledItems() {
        listOfDeviceEnabled.clear()

    }

    /**
     * A new listener is created on each bind and captures that bind's holder and device; it
     * asserts that the device's bluetoothDevice is non-null.
     */
    private inner class BleDeviceClickListener internal constructor(private val mHolder: GoogleHomeHolder, private val mDevice: MBTDevice) : View.OnClickListener {

        override fun onClick(v: View?) {
            mGoogleHomeDelegate.onUpdateClick(mDevice.bluetoothDevice!!, mHolder)
        }
    }

    private inner class BleDeviceUpdateClickListener internal constructor(private val mHolder: GoogleHomeHolder, private val mDevice: MBTDevice) : View.OnClickListener {

        override fun onClick(v: View?) {
            mGoogleHomeDelegate.onCheckForUpdateDevice(mDevice.bluetoothDevice!!, mHolder)
        }
    }
}
