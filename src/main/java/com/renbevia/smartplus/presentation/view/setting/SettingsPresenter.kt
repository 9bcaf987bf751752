/*
 * Keeps the settings view passed through setView and an injected mesh navigator for the settings
 * screen's presenter contract.
 */
package com.renbevia.smartplus.presentation.view.setting

import com.renbevia.smartplus.meshbridge.MeshNavigator

import javax.inject.Inject

/**
 * Presenter for the setting view
 */
class SettingsPresenter @Inject constructor(): SettingsContract.Presenter {

    /**
     * Null until setView runs, and replaced on each later call.
     */
    private var mView: SettingsContract.View? = null

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    override fun setView(view: SettingsContract.View) {
        this.mView = view
    }

    override fun onViewCreated() {

    }

    override fun onViewVisible() {

    }

    override fun onViewDestroyed() {

    }

}
