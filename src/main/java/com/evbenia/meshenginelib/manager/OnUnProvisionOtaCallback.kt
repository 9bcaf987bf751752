/*
 * Steps of a firmware update of an unprovisioned device, from version check to result.
 */
package com.evbenia.meshenginelib.manager

import com.telink.ota.fundation.StatusCode

interface OnUnProvisionOtaCallback {
    fun onStart(deviceVersion: String, cloudVersion: String)
    fun onEnd(success: Boolean, msg: StatusCode)
    fun onProgress(progress: Int)
}
