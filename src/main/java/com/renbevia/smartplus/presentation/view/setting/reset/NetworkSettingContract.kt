/*
 * Declares the view and presenter pair for resetting the network: the presenter's resetDevice
 * drives the view's onResetStarted and onResetDone callbacks.
 */
package com.renbevia.smartplus.presentation.view.setting.reset

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

/**
 * Interface for mvp of the network settings
 */
interface NetworkSettingContract {

    interface View : BaseView {
        fun onResetDone()
        fun onResetStarted()
    }

    interface Presenter : BasePresenter<View> {
        fun resetDevice()
    }

}
