package com.renbevia.smartplus.meshbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import timber.log.Timber

/**
 * Periodic work (Android 12 and later) that keeps the mesh up: reconnects the open network
 * through the current mesh engine when the proxy connection has dropped.
 */
class MeshBLEConnectionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Timber.d("doWork Executed")
        Handler(Looper.getMainLooper()).post {
            val engine = MeshEngineManager.shared.mEngine
            if (!engine.isNetworkConnected) {
                Timber.i("mesh not connected, connect network")
                engine.connectNetwork()
            }
        }
        return Result.success()
    }
}
