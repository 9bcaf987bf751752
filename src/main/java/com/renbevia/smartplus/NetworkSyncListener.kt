/*
 * Outcome of a network sync: success, already up to date, or failure.
 */
package com.renbevia.smartplus

interface NetworkSyncListener {
    fun onNetworkSyncSuccess()

    fun onNetworkUptoDate()

    fun onNetworkSyncFail()
}
