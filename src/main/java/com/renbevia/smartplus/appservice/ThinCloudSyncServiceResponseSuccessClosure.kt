/*
 * Suspend function object that widens networkVersion to Long and passes it to the database; the
 * scope it receives is unused.
 */
package com.renbevia.smartplus.appservice

import com.renbevia.smartplus.room.AppDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * 将networkVersion作为用户时间戳写入Room
 */
internal class ThinCloudSyncServiceResponseSuccessClosure(
    private val networkVersion: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        AppDatabase.instance.updateUserTimestamp(networkVersion.toLong())
    }
}
