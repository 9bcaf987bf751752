/*
 * Receives firmware progress as cur out of maxSize, then either success or failure with a reason.
 */
package com.evbenia.meshenginelib.apihelper

interface OnOtaEventCallback {
    fun onProcess(cur: Int, maxSize: Int)
    fun onSuccess()
    fun onFailed(reason: String)
}
