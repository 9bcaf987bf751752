/*
 * Stores a JSON string on the locally saved user record, stamped with the current server time in
 * whole seconds, then logs that time to the debug log and the log file.
 */
package com.renbevia.smartplus.appservice

import androidx.preference.PreferenceManager

import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlinx.coroutines.CoroutineScope

internal class ThinCloudSyncServiceUpdateLocalDatabaseSpecialInlinedRunLambda1x1(
    private val json: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (json.isNotEmpty()) {
            val sp = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
            // Stays 0 when no user matches the stored id, so both log lines then report 0.
            var timestamp = 0
            ThinCloudManager.getUserBean(sp.getString("user_id", ""))?.apply {
                networkJson = json
                // For example, 1700000000123 divided by 1000 gives 1700000000.
                timestamp = (Utility.getServerTimestamp() / 1000).toInt()
                // The local variable shadows the bean's property inside apply, so the property
                // needs the explicit receiver.
                this.timestamp = timestamp.toLong()
                AppDatabase.getInstance().userDao.updateUser(this)
            }
            LogUtil.d("updateLocalDatabase ->$timestamp")
            FileWrite.getInstance().save("updateLocalDatabase ->$timestamp", FileWrite.Level.INFO)
        } else {
            LogUtil.d("json is empty")
        }
    }
}
