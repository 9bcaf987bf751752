package com.renbevia.smartplus.meshbridge

import android.os.Handler
import android.os.Looper
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.GcmTaskService
import com.google.android.gms.gcm.TaskParams
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import timber.log.Timber

/**
 * Periodic GCM task (before Android 12) that keeps the mesh up: reconnects the open network
 * through the current mesh engine when the proxy connection has dropped.
 */
class MeshBLEConnectionService : GcmTaskService() {

    override fun onRunTask(taskParams: TaskParams?): Int {
        Timber.d("onRunTask Executed")
        Handler(Looper.getMainLooper()).post {
            val engine = MeshEngineManager.shared.mEngine
            if (!engine.isNetworkConnected) {
                Timber.i("mesh not connected, connect network")
                engine.connectNetwork()
            }
        }
        return GcmNetworkManager.RESULT_SUCCESS
    }
}
