/*
 * Runs the first sync step for ThinCloudSyncService as a suspend function object that takes a
 * CoroutineScope. It stops early unless the stored user_id matches a user row in the local
 * database. It then fetches NTP time and saves it to shared preferences together with
 * elapsedRealtime. Next it queues command 0 on NetworkQueue. Only a successful callback sets the
 * ready flag, queues command 1 and fetches devices on the IO dispatcher; a failed one runs the
 * service's failure logic.
 */
package com.renbevia.smartplus.appservice

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.repository.SntpClient
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.NetworkQueue
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ThinCloudSyncServiceFirstInitClosure(
    private val service: ThinCloudSyncService
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val userId =
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                .getString("user_id", "")
        // If no stored user matches, nothing below runs: no time sync and no queued commands.
        val user = AppDatabase.instance.userDao.users.firstOrNull { it.userId == userId } ?: return
        //时间同步
        LogUtil.e("获取ntp时间")
        val ntpTimestamp = ThinCloudSyncUtils.getGMTTimeByNTP(SntpClient())
        LogUtil.d("获取到ntp时间")
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val edit = sharedPreferences.edit()
        edit.putLong("server_time", ntpTimestamp)
        LogUtil.d("----------robin_check setting timestamp $ntpTimestamp  ------------")
        FileWrite.instance.save(
            "---------- setting timestamp $ntpTimestamp  ------------",
            FileWrite.Level.DEBUG
        )
        // Both longs go through one editor, so apply() stores server_time and elapse_real_time
        // together, and the elapsed clock is read only after the NTP call has returned.
        edit.putLong("elapse_real_time", SystemClock.elapsedRealtime())
        edit.apply()
        FileWrite.instance.save("get ntp time ->$ntpTimestamp", FileWrite.Level.INFO)
        LogUtil.e("添加队列获取json")
        FileWrite.instance.save("ThinCloudSyncService firstGetUser", FileWrite.Level.INFO)
        // 0: 获取用户文件
        NetworkQueue.instance.addCommandToQueue(0) { isSuccess: Boolean, _: Any? ->
            LogUtil.e("添加队列上传json the result is $isSuccess")
            if (isSuccess) {
                // The flag is set only on the success path of command 0.
                ThinCloudSyncService.isReadyToPut = true
                LogUtil.e("before addCommandToQueue put user file")
                FileWrite.instance.save("ThinCloudSyncService firstPutFile", FileWrite.Level.INFO)
                // 1: 上传用户文件
                NetworkQueue.instance.addCommandToQueue(1)
                // The fetch runs in the service's lifecycle scope, so it is cancelled with the
                // service, and this callback does not wait for it or for command 1.
                service.lifecycleScope.launch(Dispatchers.IO) {
                    val deviceInfoResult = ThinCloudSyncUtils.firstGetDevice()
                    LogUtil.e("after firstGetDevice api deviceList size")
                    // first is the success flag; on failure the device list is dropped without
                    // calling the failure logic.
                    if (deviceInfoResult.first) {
                        ThinCloudSyncUtils.insertDevices(deviceInfoResult.second)
                        ThinCloudSyncUtils.syncCloudDevicesWithNetwork(deviceInfoResult.second)
                    }
                }
            } else {
                FileWrite.instance.save("first get user error", FileWrite.Level.INFO)
                LogUtil.e("getUser Error")
                // Only a failed command 0 reaches this, not a failed device fetch.
                service.doSyncFailedLogic()
            }
        }
    }
}
