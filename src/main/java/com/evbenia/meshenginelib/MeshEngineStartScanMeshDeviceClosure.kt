/*
 * A shared, stateless failure handler for the scan command; it only logs the command and the
 * message.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.log.LogHelper

// 搜索设备失败
internal object MeshEngineStartScanMeshDeviceClosure : (MeshCommand, Pair<MeshState, String>) -> Unit {
    override fun invoke(command: MeshCommand, result: Pair<MeshState, String>) {
        LogHelper.w(MeshEngine.TAG, "${command.str} failed: ${result.second}")
    }
}
