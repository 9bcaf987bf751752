package com.renbevia.smartplus.utils

import android.app.ActivityManager
import android.content.Context

object ApplicationUtil {

    // True while the app's process runs in the foreground (one of its screens is showing).
    fun isApplicationRunning(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }
}
