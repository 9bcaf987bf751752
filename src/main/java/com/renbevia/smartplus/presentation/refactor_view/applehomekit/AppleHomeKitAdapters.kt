/*
 * Shows a list of scanned Bluetooth lights, one row each, with an enable or update button and a
 * progress panel. Scan results enter through addDevice, and button presses go out to the
 * AppleKitDeviceDelegate. The delegate's calls are skipped while Constants.isWorkingWithDevice is
 * set. Progress is driven from outside: the caller sets mUpdateDevice and then calls upgradeItem,
 * so that onBindViewHolder redraws the row whose name matches. Names added through addUpDevice
 * hide that row's update button.
 */
package com.renbevia.smartplus.presentation.refactor_view.applehomekit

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
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEAssistant
import com.renbevia.smartplus.telinkutility.LEDBleDevice
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite

class AppleHomeKitAdapters(private val mAppleKitDelegate: AppleKitDeviceDelegate, var context: Context) :
    RecyclerView.Adapter<AppleHomeKitAdapters.AppleHomeKitHolder>() {
    private var mBleDeviceList: MutableList<LEDBleDevice> = ArrayList()
    /**
     * Holds the row currently in progress as name, stage and percent. The name is compared with
     * deviceName, the stage picks the status text (0, 1 or 2), and the percent goes to the
     * progress bar. Changing it redraws nothing until upgradeItem or another notify call runs.
     */
    var mUpdateDevice: Triple<String, Int, Int> = Triple("", 0, 0)

    /**
     * Holds device names whose update button stays hidden. onBindViewHolder checks each name
     * against the device name after non-ASCII characters are removed.
     */
    private var mHomKitUpList: MutableList<String> = ArrayList()

    inner class AppleHomeKitHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        var deviceName: TextView = v.findViewById(R.id.textViewAppleDeviceName)
        var deviceIcon: ImageView = v.findViewById(R.id.imgAppleLightIcon)

        var deviceCheckEnable: TextView = v.findViewById(R.id.buttonAppleEnable)

        var cardLayoutGoogleProgress: View = v.findViewById(R.id.cvAppleProgressContainer)
        var googleDeviceProgressBar: ProgressBar = v.findViewById(R.id.pbAppleAddDeviceUpdate)
        var provisioningDeviceLabel: TextView = v.findViewById(R.id.textViewAppleAddDeviceUpdateStatus)
        var deviceCancelOTA: TextView = v.findViewById(R.id.textViewCancelOTA)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppleHomeKitHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v: View = inflater.inflate(R.layout.activity_apple_homekit_item, parent, false)
        return AppleHomeKitHolder(v)
    }

    fun clearData() {
        mBleDeviceList.clear()
        notifyDataSetChanged()
    }

    fun addUpDevice(name: String) {
        // A name that is already present is not added again, so the list holds no duplicates.
        val ret = mHomKitUpList.firstOrNull { it: String -> it.equals(name) }
        if (ret == null)
            mHomKitUpList.add(name)
    }

    fun addDevice(device: LEDBleDevice) {
        // A device is identified by MAC address plus category. The same MAC with a different
        // category gets its own row.
        val device2 = mBleDeviceList.firstOrNull { it: LEDBleDevice ->
            it.macAddress.equals(device.macAddress) && it.deviceCategory == device.deviceCategory
        }
        if (device2 == null) {
            FileWrite.getInstance().save("device found :" + device.deviceName, FileWrite.Level.INFO)
            LogUtil.e("addDevice " + device.deviceName)
            mBleDeviceList.add(device)
            notifyItemInserted(mBleDeviceList.size - 1)
        } else if (device2.deviceName != device.deviceName) {
            LogUtil.e("notify")
            device2.deviceName = device.deviceName
            device2.deviceType = device.deviceType
            notifyItemChanged(mBleDeviceList.indexOf(device2))
        }
    }

    fun upgradeItem(name: String) {
        // Finds the first row with this exact name. For example, "Lamp" at index 3 rebinds only
        // row 3. If no row has the name, every row is rebound.
        val index = mBleDeviceList.indexOfFirst { it.deviceName == name }
        if (index != -1) notifyItemChanged(index) else notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mBleDeviceList.size
    }

    override fun onBindViewHolder(mHolder: AppleHomeKitHolder, position: Int) {
        val device = mBleDeviceList[position]
        // Becomes true only in the branch for devices that are not HOME_KIT_UNPROVISIONED. At
        // stage 2 it chooses the enabling text over the upgrading text.
        var isUnprovicioned = false

        mHolder.deviceName.text = removeNonASCII(device.deviceName)

        if (device.deviceType == MeshEngineBLEAssistant.BLEDeviceType.HOME_KIT_UNPROVISIONED) {
            mHolder.deviceIcon.setImageResource(R.drawable.icon_able)

            mHolder.deviceCheckEnable.setText(R.string.label_update_2)
            mHolder.deviceCheckEnable.show()
            isUnprovicioned = false
            // This check comes after the show() call above, so a name found in mHomKitUpList hides
            // the button even though it was just shown.
            if (mHomKitUpList.contains(removeNonASCII(device.deviceName))) {
                mHolder.deviceCheckEnable.gone()
            } else {
                mHolder.deviceCheckEnable.show()
            }
            // Listeners are set again on every bind because holders are recycled. Otherwise a
            // reused row would keep the previous device's click target.
            mHolder.deviceCheckEnable.setOnClickListener {
                if (!Constants.isWorkingWithDevice)
                    mAppleKitDelegate.onCheckForUpdate(device, mHolder)
            }

            mHolder.deviceCancelOTA.setOnClickListener {
                mAppleKitDelegate.cancelOTA(false)
            }
        } else {
            mHolder.deviceCheckEnable.show()
            mHolder.deviceIcon.setImageResource(R.drawable.icon_enable)
            isUnprovicioned = true
            mHolder.deviceCheckEnable.setText(R.string.label_enable)
            mHolder.deviceCheckEnable.setOnClickListener {
                if (!Constants.isWorkingWithDevice) {
                    mAppleKitDelegate.onUpdateClick(device, mHolder)
                }
            }

            mHolder.deviceCancelOTA.setOnClickListener {
                mAppleKitDelegate.cancelOTA(true)
            }
        }

        // Rows other than the one in progress hide the cancel button and the progress panel. The
        // matching row hides its action button instead. For example, ("Lamp", 2, 40) on an
        // enable-type row shows the enabling text, a visible cancel button and a bar at 40.
        if (mUpdateDevice.first != device.deviceName) {
            mHolder.deviceCancelOTA.gone()
            mHolder.cardLayoutGoogleProgress.gone()
        } else {
            mHolder.deviceCheckEnable.gone()
            mHolder.cardLayoutGoogleProgress.show()
            // A stage outside 0 to 2 changes neither the text nor the cancel button, so they keep
            // whatever the recycled view showed last.
            when (mUpdateDevice.second) {
                0 -> {
                    mHolder.deviceCancelOTA.gone()
                    mHolder.provisioningDeviceLabel.text = context.getString(R.string.text_retrieving_update)
                }
                1 -> {
                    mHolder.deviceCancelOTA.show()
                    mHolder.provisioningDeviceLabel.text = context.getString(R.string.text_downloading)

                }
                2 -> {

                    mHolder.deviceCancelOTA.show()
                    mHolder.provisioningDeviceLabel.text =
                        if (isUnprovicioned) {
                            context.getString(R.string.label_enabling)
                        } else {
                            context.getString(R.string.text_upgrading)
                        }
                }
            }

            // ProgressBar clamps the value to its range, so a percent above the bar's max shows as
            // full.
            mHolder.googleDeviceProgressBar.progress = mUpdateDevice.third
        }
    }

    private fun removeNonASCII(str: String): String {
        return strip(str, true)
    }

    // Keeps printable ASCII; without extendedChars, characters from 0x80 upward are kept too.
    private fun strip(string: String, extendedChars: Boolean = false): String {
        val stripped = StringBuilder()
        @Suppress("NAME_SHADOWING")
        val string = string.toCharArray()
        for (c in string) {
            // && binds tighter than ||, so the 0x80 test applies only when extendedChars is false.
            if (c in ' '..'~' || !extendedChars && c.toInt() >= 0x80) {
                stripped.append(c)
            }
        }
        return stripped.toString()
    }

    /**
     * Implemented by the screen that hosts this list. Each callback receives the device and its
     * holder, so the screen can update that row directly.
     */
    interface AppleKitDeviceDelegate {
        fun onUpdateClick(device: LEDBleDevice, mHolder: AppleHomeKitHolder)
        fun onNodeClick(node: String, position: Int)
        fun onCheckForUpdate(device: LEDBleDevice, mHolder: AppleHomeKitHolder)
        fun downloadFirmwareFile(device: BluetoothDevice, mHolder: AppleHomeKitHolder, node: String)
        fun cancelOTA(isEnablePressed: Boolean)
    }
}
