/*
 * Handles a firmware-check result made of a Boolean and two strings for FirmwareUpdateActivity. It
 * first stores the third element as the activity's mFirmwareFile and saves it in the default
 * shared preferences, under a fixed key and under the second element. It then moves to the UI
 * thread. A true flag passes the second element to fileProcess. A false flag ends the update: it
 * resets the activity's update state, reloads the device list and shows one of two snackbar
 * messages chosen by the third element.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import com.renbevia.smartplus.R
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Utility

internal class FirmwareUpdateActivityInitObserverClosure5(private val activity: FirmwareUpdateActivity): Observer<Triple<Boolean, String, String>> {
    override fun onChanged(value: Triple<Boolean, String, String>) {
        value.let { latestFirmware ->
            activity.mFirmwareFile = latestFirmware.third
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
            // These are two separate edits, each saved with apply(). Each key string keeps its own
            // last value, so two results with different second elements leave two entries.
            sharedPref.edit().putString("KEY_LATEST_FIRMWARE_PATH", latestFirmware.third)
                .apply()
            sharedPref.edit().putString(latestFirmware.second, latestFirmware.third)
                .apply()
            // The adapter and snackbar calls below touch views, so they are posted to the UI
            // thread. When onChanged already runs there, runOnUiThread runs them at once.
            activity.runOnUiThread {
                if (latestFirmware.first) {
                    activity.fileProcess(latestFirmware.second)
                } else {
                    // updateCheckedOn reads mNodeName before it is cleared at the end of this
                    // block. Moving the clear earlier would pass an empty name.
                    activity.mViewModel.updateCheckedOn(activity.mNodeName)
                    activity.mFirmwareDeviceListAdapter.setProvisionedDeviceList(AppDatabase.instance.provisionedDeviceDao.allProvisionedDevices)
                    // Clearing positionOfOtaItem before notifyDataSetChanged makes every row
                    // redraw with no node marked as the one under update.
                    activity.mFirmwareDeviceListAdapter.positionOfOtaItem = ""
                    activity.mFirmwareDeviceListAdapter.notifyDataSetChanged()
                    activity.isUpdateInProgress = false
                    activity.mNodeName = ""

                    // show no FW image on server message
                    if(latestFirmware.third == "Unknown Error") {
                        // Only the exact string "Unknown Error" selects the not-available message.
                        // Any other third value, including an empty one, shows the on-latest
                        // message.
                        Utility.snackBar(
                            activity.getString(R.string.fw_for_device_not_available_on_cloud),
                            activity.findViewById<RelativeLayout>(R.id.firmwareContainer)
                        )
                    } else {
                        Utility.snackBar(
                            activity.getString(R.string.device_on_latest_firmware),
                            activity.findViewById<RelativeLayout>(R.id.firmwareContainer)
                        )
                    }
                }
            }
        }
    }

}
