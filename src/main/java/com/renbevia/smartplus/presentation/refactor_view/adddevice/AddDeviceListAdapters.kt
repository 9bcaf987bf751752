/*
 * Lists the BLE devices found while adding devices, one row per device, and passes row taps to a
 * BleDeviceDelegate. Scan results enter through addDevice, which merges duplicates by MAC address
 * and category. The provisioning flow later changes the same LEDBleDevice objects in place through
 * changeDeviceNameInList and deviceProvisioned, and each of those redraws every row.
 * onBindViewHolder first resets the optional views, then picks icons and actions from the device
 * name, device type, provisioned flag and two boolean shared preferences. Each clickable view gets
 * a BleDeviceClickListener, which checks the global Constants.isWorkingWithDevice flag before
 * dispatching by view id.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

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
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.TestConstants
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

/**
 * The delegate may be null, in which case rows still render but every tap is ignored.
 */
class AddDeviceListAdapters(private val mDeviceDelegate: BleDeviceDelegate?) :
    RecyclerView.Adapter<AddDeviceListAdapters.BleDeviceViewHolder>() {

    /**
     * Only backing store for the rows, so an adapter position is an index into this list; entries
     * are edited in place rather than replaced.
     */
    private var mBleDeviceList: MutableList<LEDBleDevice> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BleDeviceViewHolder {
        return BleDeviceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_add_device, parent, false)
        )
    }

    fun clearData() {
        mBleDeviceList.clear()
        notifyDataSetChanged()
    }

    /**
     * A device counts as already listed only when both MAC address and category match, so the same
     * MAC with another category gets its own row. For a listed device, only a name change triggers
     * an update; a differing type with the same name is left as it is.
     */
    fun addDevice(device: LEDBleDevice) {
        val devideInDeviceList = mBleDeviceList.firstOrNull {
            it.macAddress == device.macAddress &&
                    it.deviceCategory == device.deviceCategory
        }
        if (devideInDeviceList == null) {
            FileWrite.instance.save(
                tag = "device found :" + device.deviceName,
                level = FileWrite.Level.INFO
            )
            LogUtil.e("addDevice " + device.deviceName)
            mBleDeviceList.add(device)
            // The new device was appended, so its position is the last index, size - 1.
            notifyItemInserted(mBleDeviceList.size - 1)
        } else if (devideInDeviceList.deviceName != device.deviceName) {
            LogUtil.e("notify")
            // Update name and type
            devideInDeviceList.deviceName = device.deviceName
            devideInDeviceList.deviceType = device.deviceType
            // The matched object is the list element itself, so indexOf finds its current row.
            notifyItemChanged(mBleDeviceList.indexOf(devideInDeviceList))
        }
    }

    /**
     * Only the first device with a non-null uuid and an exactly equal name is renamed; devices
     * with a null uuid never match. All rows are redrawn even when nothing matched.
     */
    fun changeDeviceNameInList(oldDeviceName : String, newDeviceName : String) {
        for (device in mBleDeviceList) {
            if(device.uuid!= null && oldDeviceName.equals(device.deviceName)) {
                device.deviceName = newDeviceName
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Matching is by substring: a stored name "Bulb" matches an incoming "Bulb-01", and the stored
     * name then becomes "Bulb-01". Only the first match with a non-null uuid is marked
     * provisioned.
     */
    fun deviceProvisioned(deviceName : String) {
        for (device in mBleDeviceList) {
            if(device.uuid!= null && deviceName.contains(device.deviceName)) {
                device.deviceName = deviceName
                device.isProvisioned = true
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Same substring match as the one-argument overload, but the stored name is replaced by rename
     * instead of the incoming name.
     */
    fun deviceProvisioned(deviceName : String, rename : String) {
        for (device in mBleDeviceList) {
            if(device.uuid!= null && deviceName.contains(device.deviceName)) {
                device.deviceName = rename
                device.isProvisioned = true
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Implemented by the screen that hosts the list; the adapter calls it only from
     * BleDeviceClickListener, and showMsg receives a string resource id.
     */
    interface BleDeviceDelegate {
        fun downloadFirmwareFile(device: LEDBleDevice, mHolder: BleDeviceViewHolder)
        fun testComponent(deviceName : String?, testManually :Boolean=false)
        fun renameComponent(deviceName: String?)
        fun onBleDeviceSelected(device: LEDBleDevice, mHolder: BleDeviceViewHolder)
        fun reConnectDevice(mHolder: BleDeviceViewHolder, bluetoothDevice: LEDBleDevice)
        fun showMsg(messageID: Int)
        fun cancelOTA()
        fun updateOTA()
    }

    override fun onBindViewHolder(holder: BleDeviceViewHolder, position: Int) {
        val device = mBleDeviceList[position]
        // Holders are recycled, so every optional view is hidden first; otherwise icons from a
        // previously bound device would stay visible.
        defaultIconsVisibility(holder)
        val deviceName = device.deviceName
        holder.bleDeviceName.text = deviceName
        // The tag always keeps the full name, even when the text is shortened below for
        // provisioned devices.
        holder.bleDeviceName.tag = deviceName
        // The switch check runs before the outlet check, and any name matching neither shows the
        // bulb icon.
        if (Utility.isDeviceIsSwitch(deviceName)) {
            holder.deviceTypeSwitchIcon.show()
        } else if (Utility.isDeviceIsOutlet(deviceName)) {
            holder.deviceTypeOutletIcon.show()
        } else {
            holder.deviceTypeBulbIcon.show()
        }
        // Read from default shared preferences on every bind, so a change takes effect the next
        // time rows are rebound.
        val supportOtaByBackOffice = PreferenceManager.
        getDefaultSharedPreferences(SmartPlusApplication.appContext)
            .getBoolean(TestConstants.supportGoogleProvision, false)
        // && binds tighter than ||, so this is MESH_UNPROVISIONED, or the preference is on and the
        // type is not HOME_KIT_UNPROVISIONED. With the preference on, any other type also shows
        // the add icon.
        if (device.deviceType === MeshEngineBLEAssistant.BLEDeviceType.MESH_UNPROVISIONED
            || supportOtaByBackOffice && device.deviceType !== MeshEngineBLEAssistant.
            BLEDeviceType.HOME_KIT_UNPROVISIONED

        ) {
            holder.provisioningDeviceLabel.hide()
            holder.imgAddDevice.show()
            holder.progressiveBG.progress = 0
        } else {
            // Every other case offers the firmware download icon instead of the add icon.
            holder.imgDownloadFirmware.show()
            holder.progressiveBG.progress = 0
        }

        //Register click listeners
        holder.imgRetryToConnect.setOnClickListener(BleDeviceClickListener(holder, device))
        holder.cancelOTA.setOnClickListener(BleDeviceClickListener(holder, device))
        holder.rlBleDeviceNameContainer.setOnClickListener(BleDeviceClickListener(holder, device))
        holder.imgDownloadFirmware.setOnClickListener(BleDeviceClickListener(holder, device))
        holder.imgAddDevice.setOnClickListener(BleDeviceClickListener(holder, device))

        // A provisioned device overrides the choice above: both action icons are hidden, and the
        // success container and rename option are shown.
        if (device.isProvisioned) {
            if (PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                    .getBoolean(
                        TestConstants.testUIEnable, false
                    )
            ) {
                holder.bleDeviceName.text = deviceName
            } else {
                // Only the part before the first hyphen is shown, so "Bulb-01" displays as "Bulb";
                // a name without a hyphen is shown whole.
                val components = deviceName.split("-")
                holder.bleDeviceName.text = components[0]
            }
            holder.bleDeviceName.tag = deviceName
            holder.cvDeviceProvisionedContainer.show()
            holder.imgAddDevice.gone()
            holder.imgDownloadFirmware.gone()
            holder.renameDevice.show()
            // Rename and test listeners are attached only for provisioned rows.
            holder.renameDevice.setOnClickListener(BleDeviceClickListener(holder, device))
            holder.imgTestDevice.setOnClickListener(BleDeviceClickListener(holder, device))
        }
    }

    override fun getItemCount(): Int {
        return mBleDeviceList.size
    }

    /**
     * Set view default icon's visibility status
     *
     * @param holder View element holder
     */
    private fun defaultIconsVisibility(holder: BleDeviceViewHolder) {
        // The progress bar and provisioningDeviceLabel are not reset here; onBindViewHolder sets
        // the progress value itself.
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
     * Looks up each row view once when the holder is created; the delegate methods receive this
     * holder along with the device.
     */
    inner class BleDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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
        var rlBleDeviceProgressContainer: View =
            itemView.findViewById(R.id.cvAddDeviceProgressContainer)
        var cvDeviceProvisionedContainer: View =
            itemView.findViewById(R.id.cvDeviceProvisionedSuccessfully)
        var cvDeviceDisconnectedContainer: View =
            itemView.findViewById(R.id.cvDeviceDisconnected)
        var progressiveBG: ProgressBar = itemView.findViewById(R.id.pBarAddDeviceUpdate)
    }

    private inner class BleDeviceClickListener(
        private val mHolder: BleDeviceViewHolder,
        private val mDevice: LEDBleDevice
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // A null delegate makes every tap a no-op.
            if (mDeviceDelegate == null) return
            // While a device operation is in progress, every tap except cancel OTA shows the busy
            // message, so cancelling stays available during an update.
            if (Constants.isWorkingWithDevice &&  view.id !=  R.id.tvCancelOTA) {
                mDeviceDelegate.showMsg(R.string.device_in_operation)
            } else {
                when (view.id) {
                    // A tap on the row repeats whichever action icon is visible. isShown also
                    // needs the icon's parents to be visible, and if neither icon is shown the tap
                    // does nothing.
                    R.id.rlAddDeviceListItem -> {
                        LogUtil.e("点击1")
                        if (mHolder.imgDownloadFirmware.isShown) {
                            mDeviceDelegate.downloadFirmwareFile(mDevice, mHolder)
                        } else if (mHolder.imgAddDevice.isShown) {
                            mDeviceDelegate.onBleDeviceSelected(mDevice, mHolder)
                        }
                    }
                    R.id.ivDownloadFirmware -> {
                        LogUtil.e("点击2")
                        mDeviceDelegate.downloadFirmwareFile(mDevice, mHolder)
                    }
                    R.id.ivProvisionDevice -> {
                        LogUtil.e("点击3")
                        mDeviceDelegate.onBleDeviceSelected(mDevice, mHolder)
                    }
                    R.id.llRetryLayout -> {
                        mDeviceDelegate.reConnectDevice(mHolder, mDevice)
                    }
                    R.id.tvCancelOTA -> {
                        LogUtil.e("点击4")
                        mDeviceDelegate.cancelOTA()
                    }
                    // Taps on the test area always pass testManually as true.
                    R.id.llTestLayout -> mDeviceDelegate.testComponent(
                        mDevice.deviceName, true
                    )
                    R.id.tvRenameDevice -> mDeviceDelegate.renameComponent(mDevice.deviceName)
                }
            }
        }
    }
}
