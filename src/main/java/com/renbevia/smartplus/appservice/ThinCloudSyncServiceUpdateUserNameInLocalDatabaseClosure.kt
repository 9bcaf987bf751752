package com.renbevia.smartplus.appservice

import androidx.preference.PreferenceManager

import co.welvevio.thincloud.tcsdk.thincloud.models.User

import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlinx.coroutines.CoroutineScope

internal class ThinCloudSyncServiceUpdateUserNameInLocalDatabaseClosure(
    private val networkUser: User?,
    private val localUser: UserEntity?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // the network name holds first and last name separated by "$$"
        val split = networkUser?.name()?.split("\$\$")
        val thinCloudUserId = networkUser?.userId()
        localUser?.let {
            if (split?.size ?: 0 > 1 && (localUser.firstName != split?.get(0)
                        || localUser.lastName != split?.get(1))
            ) {
                if (!split?.get(0).isNullOrBlank()) {
                    localUser.firstName = split?.get(0)
                }
                if (!split?.get(1).isNullOrBlank()) {
                    localUser.lastName = split?.get(1)
                }
                localUser.userId = thinCloudUserId
                AppDatabase.getInstance().userDao.updateUser(localUser)
                FileWrite.getInstance()
                    .save("ThinCloudSyncService updated User", FileWrite.Level.INFO)
                LogUtil.d("user was exist when updating at welcome model, user id------> ${localUser.userId}")
            }
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).edit()
                .apply { putString("user_id", localUser.userId) }.apply()
        }
    }
}
