/*
 * Pairs the onboarding view with a presenter whose one added action starts a device scan.
 */
package com.renbevia.smartplus.presentation.view.onboarding

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class OnBoardingContract {

    interface View : BaseView

    interface Presenter : BasePresenter<View> {

        fun startScanningDevices()
    }

}
