/*
 * Writes a log entry, builds the path filesDir/ApplicationLog/Log.txt, and then switches to the
 * main dispatcher to call the activity's sendEmail with the nav_send_logs and app_name strings.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.sendEmail
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the app's log file by e-mail (drawer item "help")
internal class HomeActivityOnNavigationItemSelectedInlinedApplyLambda1(
    private val activity: HomeActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        FileWrite.instance.save("Send the log file by e-mail")
        val logFile = File(File(SmartPlusApplication.appContext.filesDir, "ApplicationLog"), "Log.txt")
        withContext(Dispatchers.Main) {
            // A missing log file is passed as null instead of being skipped, so sendEmail is
            // called either way.
            activity.sendEmail(
                if (logFile.exists()) logFile else null,
                activity.getString(R.string.nav_send_logs),
                activity.getString(R.string.app_name)
            )
        }
    }
}
