/*
 * Logs app events to Firebase Analytics through the FirebaseAnalytics instance it is given. The
 * device add and delete events share one bundle layout, built by deviceBundle.
 */
package com.renbevia.smartplus.utils

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager(private val firebaseAnalytics: FirebaseAnalytics) {

    fun sendAddressEvent(activity: Activity) {
        val bundle = Bundle()
        // The screen name is the activity's simple class name and the screen class is its full
        // name, so a.b.MainActivity gives "MainActivity" and "a.b.MainActivity".
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, activity.javaClass.simpleName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.name)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun sendAddDeviceEvent(deviceId: String, groupName: String, count: Int) {
        firebaseAnalytics.logEvent("add_device", deviceBundle(deviceId, groupName, count))
    }

    fun sendDeleteDeviceEvent(nodeName: String, groupName: String, count: Int) {
        // The node name goes under the same device_name key that the add event uses.
        firebaseAnalytics.logEvent("delete_device", deviceBundle(nodeName, groupName, count))
    }

    fun sendAddRoomEvent(roomName: String) {
        val bundle = Bundle()
        bundle.putString("room_name", roomName)
        firebaseAnalytics.logEvent("add_room", bundle)
    }

    private fun deviceBundle(device: String, groupName: String, count: Int): Bundle {
        val bundle = Bundle()
        bundle.putString("device_name", device)
        bundle.putString("room_name", groupName)
        bundle.putInt("device_count", count)
        return bundle
    }
}
