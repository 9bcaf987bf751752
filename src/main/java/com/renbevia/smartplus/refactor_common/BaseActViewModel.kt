package com.renbevia.smartplus.refactor_common

import androidx.lifecycle.ViewModel
import com.renbevia.smartplus.meshmanagement.MeshEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Watches the mesh engine for the two events that send the user to mesh repair:
 * the reconnection threshold and a network that needs resetting. They are reported only
 * while the page checks for them (between startCheckReconnecting and resetCheckReconnecting).
 */
class BaseActViewModel : ViewModel() {

    private val isChecking = MutableStateFlow(false)

    val mNetworkInfoHealthy: Flow<MeshEngine.NetworkInfoHealthy>
        get() = MeshEngineManager.shared.mEngine.observeNetworkHealthy()

    val mReconnectThreshold: Flow<Boolean>
        get() = MeshEngineManager.shared.mEngine.observeReconnectThreshold()

    // emits once each time the threshold is reached while checking
    val isReconnectionThresholdReached: Flow<Boolean> =
        combine(isChecking, mReconnectThreshold) { checking, reached -> checking && reached }
            .distinctUntilChanged()
            .filter { it }

    // emits once each time the network turns crashed or shows node phase issues while checking
    val isNeedReset: Flow<Boolean> =
        combine(isChecking, mNetworkInfoHealthy) { checking, healthy ->
            checking && healthy != MeshEngine.NetworkInfoHealthy.NORMAL
        }
            .distinctUntilChanged()
            .filter { it }

    fun startCheckReconnecting() {
        isChecking.value = true
    }

    fun resetCheckReconnecting() {
        isChecking.value = false
    }
}
