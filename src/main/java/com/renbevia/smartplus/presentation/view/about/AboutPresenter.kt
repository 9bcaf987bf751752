/*
 * Implements the About presenter and keeps the view passed to setView.
 */
package com.renbevia.smartplus.presentation.view.about

import com.renbevia.smartplus.meshbridge.MeshNavigator
import javax.inject.Inject

class AboutPresenter @Inject constructor(): AboutContract.Presenter {

    private var mView: AboutContract.View? = null

    /**
     * Field injection leaves this unset after construction, and reading it before injection
     * throws.
     */
    @Inject
    lateinit var mMeshNavigator : MeshNavigator

    override fun setView(view: AboutContract.View) {
        this.mView = view
    }

    override fun onViewCreated() { }

    override fun onViewVisible() { }

    override fun onViewDestroyed() {}
}
