/*
 * Turns any Exception from the call, cancellation included, into an ApiResponse that holds it, so
 * the caller gets a result either way instead of a throw.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import com.renbevia.smartplus.data.repository.Api2Service
import com.renbevia.smartplus.data.repository.ApiResponse

import kotlinx.coroutines.CoroutineScope

// Fetches the Google Home firmware list from the firmware server.
internal class AddDeviceViewModelGetOtaFileUrlForGoogleDataClosure1x1 : suspend (CoroutineScope) -> ApiResponse<String> {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> = try {
        ApiResponse(Api2Service.api.checkFirmwareUpdateForGoogle())
    } catch (e: Exception) {
        ApiResponse(e)
    }
}
