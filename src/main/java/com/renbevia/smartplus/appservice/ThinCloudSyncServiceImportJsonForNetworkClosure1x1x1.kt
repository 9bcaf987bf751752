/*
 * Syncs the IV index, waits half a second, then on the main thread connects the mesh engine,
 * reports success to NetworkQueue and publishes the engine's groups.
 */
package com.renbevia.smartplus.appservice

import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.NetworkQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ThinCloudSyncServiceImportJsonForNetworkClosure1x1x1(
    private val service: ThinCloudSyncService
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        service.syncIvIndex()
        // delay suspends instead of blocking, so the thread is free during the 500 ms pause.
        delay(500)
        withContext(Dispatchers.Main) {
            MeshEngineManager.shared.mEngine.connectNetwork()
            LogUtil.d("GET_USER_FILE successfully then importJsonForNetwork")
            // The success callback is sent only after connectNetwork has returned.
            NetworkQueue.instance.sendCallbackToQueue(true)
            NetworkQueue.instance.mRefreshGroup.value = MeshEngineManager.shared.mEngine.allGroups
        }
    }
}
