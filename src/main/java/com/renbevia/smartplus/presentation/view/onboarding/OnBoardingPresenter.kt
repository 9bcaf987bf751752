/*
 * Resets the mesh connection before scanning: the injected navigator is told to disconnect the
 * network, then it starts a device scan half a second later.
 */
package com.renbevia.smartplus.presentation.view.onboarding

import android.os.Handler

import com.renbevia.smartplus.meshbridge.MeshNavigator

import javax.inject.Inject

class OnBoardingPresenter @Inject constructor() : OnBoardingContract.Presenter {

    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    private var mView: OnBoardingContract.View? = null

    override fun setView(view: OnBoardingContract.View) {
        mView = view
    }

    override fun startScanningDevices() {
        mMeshNavigator.disconnectNetwork()
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler().postDelayed({
            mMeshNavigator.startScanningMeshDevices()
        }, 500)
    }
}
