/*
 * Defines the view–presenter contract for the welcome screen. The view calls the presenter's
 * lifecycle and network-creation methods, and the presenter reports mesh-network progress, success
 * and failure back through the view's callbacks.
 */
package com.renbevia.smartplus.presentation.view.welcome

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

interface WelcomeContract {
    interface View : BaseView {
        fun exportMeshNetwork(doIncrement: Boolean, isNetworkAvailableInUser: Boolean)
        fun setInitialisationStatus(message: String)
        fun getLocalNetworkVersion(): Int
        /**
         * Takes a nullable version, unlike getLocalNetworkVersion, which must always return an
         * Int.
         */
        fun setLocalNetworkVersion(version: Int?)
        fun onNetworkPresent(isNetworkPresent: Boolean)
        fun onCreateNetworkSuccess()
        fun connectingToNetwork()
        fun connectingNetworkFailed()
        fun onCreateNetworkFailed()
        fun releaseResources()
        fun connectedToNetwork(showStatus: Boolean)
        fun onCreatingNetwork()
        fun onCheckingNetwork()
        fun onInitialising()
        fun onFetchingNetwork()
        fun stopViewAnimations()
        fun onUserAuthException()
    }

    /**
     * BasePresenter is typed on this View, so the presenter is bound to this contract's view.
     */
    interface Presenter : BasePresenter<View> {
        fun onViewCreated()
        fun onViewStopped()
        fun initialiseNetworkCreation()
        fun removeCallbacks()
        fun onViewDestroyed()
    }
}
