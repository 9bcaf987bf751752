/*
 * Declares the settings screen contract: a presenter told of view creation, destruction and
 * visibility, plus an empty view type.
 */
package com.renbevia.smartplus.presentation.view.setting

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

interface SettingsContract {
    interface Presenter : BasePresenter<View> {
        fun onViewCreated()
        fun onViewDestroyed()
        fun onViewVisible()
    }

    interface View : BaseView {

    }
}
