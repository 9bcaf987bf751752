/*
 * Blinks a mesh node as a visible check by sending six alternating off/on commands through the
 * shared mesh engine, each preceded by a half-second pause.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.utils.Constants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AddDeviceViewModelTestComponentByBlinkingClosure(private val mNodeName: String) : suspend (CoroutineScope) -> Unit {
    // Toggles the node off and on three times, ending switched on
    override suspend fun invoke(scope: CoroutineScope) {
        // Six 500 ms delays add up to about three seconds before the last command is sent.
        delay(500)
        MeshEngineManager.shared.mEngine.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF)
        // delay can be cancelled, so cancelling during a pause that follows an off command leaves
        // the node switched off.
        delay(500)
        MeshEngineManager.shared.mEngine.setOnOff(mNodeName, Constants.KEY_SWITCH_ON)
        delay(500)
        MeshEngineManager.shared.mEngine.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF)
        delay(500)
        MeshEngineManager.shared.mEngine.setOnOff(mNodeName, Constants.KEY_SWITCH_ON)
        delay(500)
        MeshEngineManager.shared.mEngine.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF)
        delay(500)
        MeshEngineManager.shared.mEngine.setOnOff(mNodeName, Constants.KEY_SWITCH_ON)
    }
}
