/*
 * Turns a provisioning status byte into progress on the provisioning card and writes a log line
 * for each handled status. The statuses map to percentages as 2 to 20, 3 to 40, 6 to 60, 4 to 80
 * and 5 to 100, while 0 resets to 0. Any other value does nothing. Statuses 2 and 6 also start the
 * activity's stall checks, and statuses 3 and 4 set the matching passed-20 and passed-60 flags.
 * Status 5 registers the newest component as the added device.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import java.util.UUID

internal class AddDeviceActivityOnProvisionCompleteClosure(
    private val activity: AddDeviceActivity,
    private val status: Byte,
    private val uuid: UUID
) : Runnable {
    override fun run() {
        // This is the completed step. With an empty component list the whole branch is skipped,
        // including the UI update and the log.
        if (status == 5.toByte()) {

            var componentList =
                activity.mRoomPresenter.getComponents(activity.mGroupName)
            if (componentList.isNotEmpty()) {
                // The newest device is taken to be the last component of the group; with
                // components [A, B] the name is B.
                var deviceName = componentList[componentList.size - 1]
                Log.e("TAG", "deviceName $deviceName")
                // ADD Device to Cloud Device List
                if (Utility.isConnectedToInternet(activity)) {
                    // The cloud record is created only when the device is online, but the local
                    // database record is always added.
                    activity.mRoomPresenter.onCreateDevice(deviceName, uuid.toString())
                }
                activity.mRoomPresenter.addProvisionedDeviceToDatabase(deviceName)

                var groupName = activity.mGroupName.toString()
                activity.updateUI("PROVISIONING", 100, "", activity.provisioningHolder)

                activity.testComponent(deviceName)
                // componentList.size counts the new device too, since the name was taken from this
                // list.
                activity.mAnalyticsManager.sendAddDeviceEvent(
                    deviceName,
                    groupName,
                    componentList.size
                )

                // Swipe refresh, isBackAllow and the adapter's provisioned state change only after
                // this 5000 ms delay, while the log below is written at once.
                Handler().postDelayed(
                    {
                        val mDeviceListSwipeRefreshLayout =
                            activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                        mDeviceListSwipeRefreshLayout.isEnabled = true
                        Constants.setWorkingWithDevice(false)
                        activity.mBleDeviceListAdapter.deviceProvisioned(deviceName)
                        activity.isBackAllow = true

                        val message = activity.getString(R.string.provision_success)
                        val layoutView =
                            activity.findViewById<RelativeLayout>(R.id.addDeviceContainer)
                        Utility.snackBar(message, layoutView)
                    },
                    5000
                )
                Utility.storeLogToTextFile(
                    Utility.getTimeFromSystem(),
                    "Mesh",
                    "Info",
                    "Provision Process : $status"
                )
            }


        } else if (status == 2.toByte()) {
            //If Provision process reach more than 20%
            activity.updateUI("PROVISIONING", 20, "", activity.provisioningHolder)

            //Start timeout to check whether provisioner receive more than 20 percentage
            activity.showRefreshDialogIfNotAbleToProvisionAbove20()

            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "Mesh",
                "Info",
                "Provision Process : $status"
            )
        } else if (status == 3.toByte()) {
            // Reaching this status sets the flag named for passing 20 percent, the stage whose
            // check started at status 2.
            activity.mHasProvisionProceededMoreThan20 = true
            //Update Progress bar
            activity.updateUI("PROVISIONING", 40, "", activity.provisioningHolder)
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "Mesh",
                "Info",
                "Provision Process : $status"
            )
        } else if (status == 6.toByte()) {
            activity.updateUI("PROVISIONING", 60, "", activity.provisioningHolder)

            //Start timeout to check whether provisioner receive more than 60 percentage
            activity.showRefreshDialogIfNotAbleToProvisionAbove60()
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "Mesh",
                "Info",
                "Provision Process : $status"
            )
        } else if (status == 4.toByte()) {
            activity.mHasProvisionProceededMoreThan60 = true
            activity.updateUI("PROVISIONING", 80, "", activity.provisioningHolder)
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "Mesh",
                "Info",
                "Provision Process : $status"
            )
        } else if (status == 0.toByte()) {
            activity.updateUI("PROVISIONING", 0, "", activity.provisioningHolder)
            // Status 0 also clears the working-with-device flag, as the completed branch does
            // after its delay.
            Constants.setWorkingWithDevice(false)
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "Mesh",
                "Info",
                "Provision Process : $status"
            )
        }
    }
}
