/*
 * Waits one second, then has the shared mesh engine export its network file and uploads the result
 * to the cloud under a fixed name.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AddDeviceViewModelPutFileClosure(private val viewModel: AddDeviceViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000)
        // Upload the exported mesh network file once it is available
        MeshEngineManager.shared.mEngine.exportNetworkFile { _, network ->
            if (network.length > 0) {
                // An empty export leads to no upload; the view model is passed along to the upload
                // call.
                ThinCloudManager.putNetworkFile("meshNetwork", network, viewModel)
            }
        }
    }
}
