/*
 * Pairs an About view that adds nothing to BaseView with a presenter driven by view lifecycle
 * calls.
 */
package com.renbevia.smartplus.presentation.view.about

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class AboutContract {

    interface View : BaseView {}

    interface Presenter : BasePresenter<View> {

        fun onViewCreated()

        fun onViewVisible()

        fun onViewDestroyed()

    }
}
