package com.renbevia.smartplus

import android.content.Context

/**
 * Tells the start screen whether this app version must be updated before it goes on.
 * The app version check is switched off (Constants.DISABLE_APP_VERSION_CHECK): newer apps are announced
 * through the mesh config instead (MeshConfigManager), so no update is ever needed here.
 */
class ForceUpdateChecker(private val onUpdateNeededListener: OnUpdateNeededListener?) {

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String, updatedRequired: Boolean?, updateMsg: String)
        fun onUpdateNotNeeded()
    }

    fun check() {
        onUpdateNeededListener?.onUpdateNotNeeded()
    }

    class Builder(private val context: Context) {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null

        fun onUpdateNeeded(onUpdateNeededListener: OnUpdateNeededListener): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        fun check(): ForceUpdateChecker {
            val forceUpdateChecker = ForceUpdateChecker(onUpdateNeededListener)
            forceUpdateChecker.check()
            return forceUpdateChecker
        }
    }

    companion object {
        fun with(context: Context): Builder = Builder(context)
    }
}
