/*
 * Bridges the preset screen to the mesh layer. Color, temperature, brightness and on/off requests
 * go to the first group from MeshNavigator.allGroups, either through PresetMeshInteractor or
 * directly through MeshNavigator. Lightness and proxy-status events from the mesh are passed back
 * to the view unchanged. onViewCreated registers the device-state and command-state listeners,
 * onViewVisible registers the proxy delegate, and onViewDestroyed removes all three. setView must
 * run before any mesh callback arrives, because mView is lateinit.
 */
package com.renbevia.smartplus.presentation.view.preset

import com.renbevia.smartplus.domain.intractor.preset.PresetMeshInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import javax.inject.Inject

class PresetPresenter @Inject constructor(
    private val presetMeshInteractor: PresetMeshInteractor
) : PresetContract.Presenter, MeshNavigator.OnDeviceStateListener, MeshNavigator.ProxyStatusDelegate {
    /**
     * Field-injected, so it is set only after construction and must be in place before any method
     * that uses it.
     */
    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    private lateinit var mView: PresetContract.View

    override fun setView(view: PresetContract.View) {
        this.mView = view
    }

    override fun applyingPresetValue() {
        val tags = mMeshNavigator.allGroups
        // Sends a fixed brightness of 30 to the first group, with both flags passed as true.
        mMeshNavigator.changeBrightness(tags[0], 30.toShort(), true, true)
    }

    override fun onWheelSelected(levelPercent: Int) {
    }

    override fun applyPresetColorToTheme(hue: Int, saturationPercent: Int, lightness: Int) {
        // Goes straight to MeshNavigator rather than through the interactor used by
        // checkAndCalculateColor.
        mMeshNavigator.setHslColororPreset(
            mMeshNavigator.allGroups[0],
            hue,
            saturationPercent,
            lightness
        )
    }

    override fun checkAndCalculateColor(color: Int, saturationPercent: Int, lightnessPercent: Int): Boolean {
        // Assumes at least one group exists; only the first group is addressed.
        val group = mMeshNavigator.allGroups[0]
        presetMeshInteractor.setHslColor(group, color, saturationPercent, lightnessPercent)
        // Returns true whatever the interactor call does.
        return true
    }

    override fun changeCTLValue(temperature: Int, lightnessPercent: Int): Boolean {
        val group = mMeshNavigator.allGroups[0]
        // Like the HSL path, this targets only the first group and returns true whatever the
        // interactor call does.
        presetMeshInteractor.setCCTColor(group, temperature, lightnessPercent)
        return true
    }

    override fun startTracking() {
        presetMeshInteractor.startTracking()
    }

    override fun stopTracking() {
        presetMeshInteractor.stopTracking()
    }

    override fun onViewCreated() {
        mMeshNavigator.setDeviceStatusListener(this)
        presetMeshInteractor.setUpCommandStateListener()
    }

    override fun onViewVisible() {
        mMeshNavigator.setProxyStatusDelegate(this)
    }

    override fun onViewDestroyed() {
        // Undoes the registrations from onViewCreated and onViewVisible, so that no callback
        // reaches a destroyed view.
        mMeshNavigator.unRegisterDeviceStatusListener()
        mMeshNavigator.removeProxyStatusDelegate(this)
        presetMeshInteractor.removeCommandStateListener()
    }

    override fun setOnOff(nodeName: String?, value: Boolean) {
        presetMeshInteractor.setOnOff(nodeName, value)
    }

    /**
     * Called by MeshNavigator once this presenter is the registered device-state listener.
     */
    override fun onLightnessStateChanged(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        mView.onReceivedBrightness(deviceName, target, present, remainingTime)
    }

    /**
     * Delivered only while this presenter is the proxy delegate, from onViewVisible until
     * onViewDestroyed.
     */
    override fun onProxyStatus(state: NetworkIndicatorState?) {
        mView.onProxyStatus(state)
    }
}
