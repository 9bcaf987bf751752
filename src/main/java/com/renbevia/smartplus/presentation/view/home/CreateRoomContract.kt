/*
 * Declares the interfaces through which a room-creation view and its presenter talk; the only call
 * back to the view delivers a network indicator state that may be null.
 */
package com.renbevia.smartplus.presentation.view.home

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

class CreateRoomContract {
    interface View : BaseView {
        fun onProxyStatus(state: NetworkIndicatorState?)
    }

    interface Presenter : BasePresenter<View> {
        fun onViewCreated()
        fun onViewVisible()
        fun onViewDestroyed()
        fun getProxyState()
        fun onNetworkIndicatorClick()
        fun getDeviceCountInAccount():Int
    }
}
