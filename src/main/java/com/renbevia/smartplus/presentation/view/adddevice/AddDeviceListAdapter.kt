/*
 * Shows scanned smart-home devices in a RecyclerView list and passes row taps to a
 * BleDeviceDelegate. Scanner code adds entries through addBleDevices or the two addBleDevice
 * overloads; the overloads drop duplicates in updateListIfRequired. onBindViewHolder resets each
 * recycled row, then lays it out as either a UUID-identified entry with provision, rename and test
 * actions or a BluetoothDevice entry with firmware-download, retry and cancel actions. Later calls
 * to deviceProvisioned and changeDeviceNameInList change entries in place and rebind the whole
 * list, while names added to the OTA list decide in isDeviceReadyForProvision whether a device
 * matches a pending update.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.app.Activity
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
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.view.room.MBTDevice
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility
import java.util.UUID
import timber.log.Timber

/**
 * mDeviceDelegate may be null, in which case every click is ignored; activity is only stored.
 */
class AddDeviceListAdapter(private val mDeviceDelegate: BleDeviceDelegate?, val activity: Activity) :
    RecyclerView.Adapter<AddDeviceListAdapter.BleDeviceViewHolder>() {
    /**
     * Stays null until the first add call and is set back to null by clearDeviceList, so every
     * method that uses !! on it must run after an add.
     */
    private var mBleDeviceList: MutableList<MBTDevice>? = null
    /**
     * Names of devices queued for update; clearDeviceList does not reset it, so entries outlive a
     * list clear.
     */
    private var mOTADeviceList: ArrayList<String> = arrayListOf()

    /**
     * Callbacks the hosting screen implements; the adapter decides which one fits a tap and passes
     * along the row holder so the host can update that row's progress views.
     */
    interface BleDeviceDelegate {
        fun reConnectDevice(mHolder: BleDeviceViewHolder, bluetoothDevice: BluetoothDevice?)
        fun renameComponent(deviceName: String?)
        fun testComponent(deviceName: String?)
        fun onBleDeviceSelected(uuid: UUID, mHolder: BleDeviceViewHolder)
        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: BleDeviceViewHolder)
        fun updateOTA()
        fun cancelOTA()
        fun showMsg(messageID: Int)
    }

    /**
     * Keeps references to all row views so bind and click handling can switch visibility without
     * repeated lookups.
     */
    inner class BleDeviceViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bleDeviceName: TextView = itemView.findViewById(R.id.tvAddDeviceName)
        var provisioningDeviceLabel: TextView = itemView.findViewById(R.id.tvAddDeviceUpdateStatus)
        var renameDevice: TextView = itemView.findViewById(R.id.tvRenameDevice)
        var cancelOTA: TextView = itemView.findViewById(R.id.tvCancelOTA)
        var deviceTypeBulbIcon: ImageView = itemView.findViewById(R.id.ivOrangeBulb)
        var deviceTypeSwitchIcon: ImageView = itemView.findViewById(R.id.ivOrangeSwitch)
        var deviceTypeOutletIcon: ImageView = itemView.findViewById(R.id.ivOrangeOutlet)
        var imgAddDevice: ImageView = itemView.findViewById(R.id.ivProvisionDevice)
        var imgDownloadFirmware: ImageView = itemView.findViewById(R.id.ivDownloadFirmware)
        var imgTestDevice: View = itemView.findViewById(R.id.llTestLayout)
        var imgRetryToConnect: View = itemView.findViewById(R.id.llRetryLayout)
        var rlBleDeviceNameContainer: View = itemView.findViewById(R.id.rlAddDeviceListItem)
        var rlBleDeviceProgressContainer: View = itemView.findViewById(R.id.cvAddDeviceProgressContainer)
        var cvDeviceProvisionedContainer: View = itemView.findViewById(R.id.cvDeviceProvisionedSuccessfully)
        var cvDeviceDisconnectedContainer: View = itemView.findViewById(R.id.cvDeviceDisconnected)
        var progressiveBG: ProgressBar = itemView.findViewById(R.id.pBarAddDeviceUpdate)
    }

    /**
     * One instance is attached per clickable view at bind time and keeps the row's holder and
     * device, so the handler acts on the entry that was bound when the tap happens.
     */
    private inner class BleDeviceClickListener(private val mHolder: BleDeviceViewHolder, private val mDevice: MBTDevice): View.OnClickListener {
            override fun onClick(view: View) {
                if (mDeviceDelegate != null ) {
                    // While Constants.isWorkingWithDevice is set, every tap except cancel OTA only
                    // shows a message, so a second operation cannot start during the current one.
                    if (Constants.isWorkingWithDevice && view.id != R.id.tvCancelOTA) {
                        mDeviceDelegate.showMsg(R.string.device_in_operation)
                    } else when (view.id) {
                        R.id.rlAddDeviceListItem -> {
                            // A row tap does whatever the row's visible action icon offers:
                            // BluetoothDevice rows show the download icon and unprovisioned UUID
                            // rows show the add icon, while provisioned rows show neither, so a
                            // tap on them does nothing.
                            if (mHolder.imgDownloadFirmware.isShown) {
                                mDeviceDelegate.downloadFirmwareFile(mDevice.bluetoothDevice!!,mHolder )
                            } else if (mHolder.imgAddDevice.isShown) {
                                mDeviceDelegate.onBleDeviceSelected(mDevice.mUUID!!, mHolder)
                            }
                        }
                        R.id.ivDownloadFirmware -> {
                            mDeviceDelegate.downloadFirmwareFile(mDevice.bluetoothDevice!!,mHolder )
                        }
                        R.id.ivProvisionDevice -> {
                            mDeviceDelegate.onBleDeviceSelected(mDevice.mUUID!!,mHolder)
                        }
                        R.id.tvCancelOTA -> {
                            mDeviceDelegate.cancelOTA()
                        }
                        R.id.tvRenameDevice -> {
                            mDeviceDelegate.renameComponent(mDevice.name)
                        }
                        R.id.llRetryLayout -> {
                            mDeviceDelegate.reConnectDevice(mHolder,mDevice.bluetoothDevice)
                        }
                        R.id.llTestLayout -> {
                            mDeviceDelegate.testComponent(mDevice.name)
                        }
                    }
                }
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BleDeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_add_device, parent, false)
        return BleDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: BleDeviceViewHolder, position: Int) {
        // Throws if the list is null, which cannot happen while getItemCount reports rows.
        val device = mBleDeviceList!![position]
        // Rows are recycled, so every optional view is hidden first; without this a row could keep
        // icons or panels from the device it showed before.
        defaultIconsVisibility(holder)

        // Entries with a UUID take the provisioning path; otherwise an entry with a
        // BluetoothDevice takes the firmware path, and an entry with neither stays fully hidden
        // after the reset.
        if(device.mUUID != null) {
            val deviceName = device.name
            if(device.name!= null) {
                holder.bleDeviceName.text = deviceName
                holder.bleDeviceName.tag = deviceName
            }

            // Exactly one type icon is shown: switch, then outlet, with bulb as the fallback for
            // any other name.
            if (Utility.isDeviceIsSwitch(deviceName!!)) {
                holder.deviceTypeSwitchIcon.show()
            } else if (Utility.isDeviceIsOutlet(deviceName)) {
                holder.deviceTypeOutletIcon.show()
            } else holder.deviceTypeBulbIcon.show()

            holder.provisioningDeviceLabel.hide()
            holder.imgAddDevice.show()
            holder.progressiveBG.progress = 0

            // Listeners are set on every bind so they point at the current device instead of one
            // bound earlier to this recycled holder.
            holder.rlBleDeviceNameContainer.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.imgDownloadFirmware.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.imgAddDevice.setOnClickListener(BleDeviceClickListener(holder, device))

            // After provisioning, the add icon is replaced by the provisioned panel and the rename
            // action, and the test layout gets a click listener.
            if (device.isProvisioned) {
                // Show only the part of the name before the first "-"
                val deviceNameArr = deviceName.split("-")
                // For example "Lamp-A12" is shown as "Lamp" while the tag keeps "Lamp-A12"; a name
                // without "-" is shown whole.
                holder.bleDeviceName.text = deviceNameArr[0]
                holder.bleDeviceName.tag = deviceName

                holder.cvDeviceProvisionedContainer.show()
                holder.imgAddDevice.gone()
                holder.renameDevice.show()

                holder.renameDevice.setOnClickListener(BleDeviceClickListener(holder, device))
                holder.imgTestDevice.setOnClickListener(BleDeviceClickListener(holder, device))
            }
        }
        else if (device.bluetoothDevice != null) {

            // A null name becomes empty, and the row then shows the Bluetooth address in its
            // place.
            val deviceName = device.name ?: ""
            if (Utility.isDeviceIsSwitch(deviceName)) {
                holder.deviceTypeSwitchIcon.show()
            } else if (Utility.isDeviceIsOutlet(deviceName)) {
                holder.deviceTypeOutletIcon.show()
            } else holder.deviceTypeBulbIcon.show()

            if(deviceName.isEmpty()){
                holder.bleDeviceName.text = device.bluetoothDevice!!.address
                holder.bleDeviceName.tag = device.bluetoothDevice!!.address
            } else {
                holder.bleDeviceName.text = deviceName
                holder.bleDeviceName.tag = deviceName
            }

            // This icon being visible is what makes a row tap start the firmware download.
            holder.imgDownloadFirmware.show()
            holder.progressiveBG.progress = 0

            holder.rlBleDeviceNameContainer.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.imgDownloadFirmware.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.imgRetryToConnect.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.cancelOTA.setOnClickListener(BleDeviceClickListener(holder, device))
        }
    }

    /**
     * Uses gone on every optional view, leaving the name text, progress bar and provisioning label
     * as they were until the bind branches set them.
     */
    private fun defaultIconsVisibility(holder:BleDeviceViewHolder){
        holder.imgDownloadFirmware.gone()
        holder.imgAddDevice.gone()
        holder.cancelOTA.gone()
        holder.renameDevice.gone()
        holder.rlBleDeviceProgressContainer.gone()
        holder.cvDeviceProvisionedContainer.gone()
        holder.cvDeviceDisconnectedContainer.gone()
        holder.deviceTypeBulbIcon.gone()
        holder.deviceTypeSwitchIcon.gone()
        holder.deviceTypeOutletIcon.gone()
    }

    /**
     * A null list counts as empty, so the RecyclerView shows no rows before the first add or after
     * a clear.
     */
    override fun getItemCount(): Int = mBleDeviceList?.size ?: 0

    /**
     * Appends every given device with its own insert notification and does no duplicate check,
     * unlike the addBleDevice overloads.
     */
    fun addBleDevices(devices: List<BluetoothDevice>) {
        if (mBleDeviceList == null)
            mBleDeviceList = arrayListOf()
        for (device in devices) {
            val pos = mBleDeviceList!!.size
            mBleDeviceList!!.add(MBTDevice(device, null, device.name,null))
            notifyItemInserted(pos)
        }
    }

    /**
     * Goes through updateListIfRequired, so a device whose address matches an existing entry,
     * ignoring case, is not added again.
     */
    fun addBleDevice(device: BluetoothDevice, deviceName:String?) {
        if (mBleDeviceList == null){
            mBleDeviceList = arrayListOf()
        }
        Timber.d("Homekit Device DeviceName : $deviceName")
        updateListIfRequired(MBTDevice(device, device.address, deviceName,null))
    }

    /**
     * Both outcomes of the test call updateListIfRequired with the same entry, so a UUID seen
     * before is not added again.
     */
    fun addBleDevice(uuid: UUID, deviceName:String?, device: BluetoothDevice) {
        if (mBleDeviceList == null) {
            mBleDeviceList = arrayListOf()
        }
        Timber.d("Mesh Device DeviceName : $deviceName")

        val isHomekit = deviceName!!.contains("-G")
        if(!isHomekit && (isDeviceReadyForProvision(deviceName!!) || !Utility.isUSBuild()))
            updateListIfRequired(MBTDevice(null, null, deviceName, uuid))
            else updateListIfRequired(MBTDevice(null, null, deviceName, uuid))
    }

    /**
     * Returns on the first entry whose address matches ignoring case, or whose UUID text matches;
     * only when nothing matches is the device appended and one insert signalled at the old size.
     */
    private fun updateListIfRequired(mbtDevice: MBTDevice) {
        mBleDeviceList!!.forEachIndexed { index, dev ->
            if (dev.address != null && dev.address.equals(mbtDevice.address,true)) return
            if(dev.mUUID != null && dev.mUUID.toString().equals(mbtDevice.mUUID.toString(),true)) return
        }
        // pos is read before add so it equals the new item's index, for example 3 when the list
        // held 3 items.
        val pos = mBleDeviceList!!.size
        mBleDeviceList!!.add(mbtDevice)
        notifyItemInserted(pos)
    }

    /**
     * Nulling the list makes getItemCount return 0, and the next add call creates a new list.
     */
    fun clearDeviceList() {
        mBleDeviceList?.clear()
        mBleDeviceList = null
        notifyDataSetChanged()
    }

    /**
     * Marks the first UUID entry whose name is contained in deviceName: an entry "Lamp-A12"
     * matches "Lamp-A12-Kitchen" and takes that full name. A full rebind follows even when nothing
     * matched.
     */
    fun deviceProvisioned(deviceName: String) {
        for(dev in mBleDeviceList!!){
            if(dev.mUUID != null && dev.name != null && deviceName.contains(dev.name.toString())){
                dev.name = deviceName
                dev.isProvisioned = true
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Renames only the first UUID entry whose name equals oldDeviceName exactly, then rebinds
     * every row.
     */
    fun changeDeviceNameInList(oldDeviceName: String, newDeviceName: String) {
        for(device in mBleDeviceList!!){
            if(device.mUUID != null && device.name != null && oldDeviceName == device.name.toString()){
                device.name = newDeviceName
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * No duplicate check, so the same name can be queued more than once.
     */
    fun addDeviceToOTAList(deviceName: String){
        mOTADeviceList.add(deviceName)
    }

    /**
     * True when some queued OTA name shares this name's part number or, failing that, its model
     * prefix; a name without "-" is never ready.
     */
    private fun isDeviceReadyForProvision(deviceName:String):Boolean{
        if(deviceName.contains("-")) {
            val nameArray = deviceName.split("-")//Get device model name and part number separated from string.
            // The part number is the text after the first "-" minus its first character, so
            // "AB-X12" gives "12".
            val devicePartNumber = nameArray[1].drop(1)
            var isNeedToUpdate = false;
            // return@forEach only skips to the next name, so the loop still visits every entry,
            // but the flag stays true once set: with "AB-X12" and a queued "CD-Y12", both give
            // "12" and the result is true.
            mOTADeviceList.forEach { name->
                if(name.contains("-") && devicePartNumber == name.split("-")[1].drop(1)){
                    isNeedToUpdate = true
                    return@forEach
                }
            }
            if(isNeedToUpdate) return isNeedToUpdate
            else{
                // Runs only when no part number matched and compares the text before the first
                // "-": "AB-X12" against a queued "AB-Z99" matches on "AB".
                mOTADeviceList.forEach { name->
                    if(name.contains("-") && name.split("-")[0] == nameArray[0]){
                        isNeedToUpdate = true
                        return@forEach
                    }
                }
            }
            // Stays false when neither pass found a match, including when the OTA list is empty.
            return isNeedToUpdate
        }
        else
        return false
    }
}
