/*
 * Wraps the injected MeshNavigator so callers can switch components on or off, set their colour
 * and brightness, reset or rename them, and manage tracking and the network connection without
 * using the navigator directly. Between setUpCommandStateListener and removeCommandStateListener,
 * the interactor is registered as the navigator's command state listener. During that time its
 * state callbacks only write log lines. Because mMeshNavigator is field-injected, every method
 * here needs injection to have run first.
 */
package com.renbevia.smartplus.domain.intractor.node

import com.renbevia.smartplus.meshbridge.ICommandStateCallback
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import javax.inject.Inject

import timber.log.Timber

/**
 * Interactor class for Node Mesh call back
 */
class NodeMeshInteractor @Inject constructor() : ICommandStateCallback {

    // region variables
    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    // endregion variables

    // region public methods

    /**
     * Setup mesh command listeners
     */
    fun setUpCommandStateListener() {
        mMeshNavigator.setCommandStateListener(this)
    }

    /**
     * Remove mesh command listeners
     */
    fun removeCommandStateListener() {
        // This pairs with setUpCommandStateListener and hands null to the navigator in place of
        // this object.
        mMeshNavigator.setCommandStateListener(null)
    }

    /**
     * Set group On/Off
     */
    fun setOnOff(nodeName: String?, value: Boolean) {
        // setOnOff, setHslColor, setCCTColor and changeBrightness all pass the same two trailing
        // true flags.
        mMeshNavigator.setOnOff(nodeName, value, true, true)
    }

    /**
     * To set the group hsl color values
     */
    fun setHslColor(nodeName: String, color: Int, saturationPercent: Int, lightnessPercent: Int) {
        mMeshNavigator.setHslColor(nodeName, color, saturationPercent, lightnessPercent, true, true)
    }

    fun setCCTColor(nodeName: String, temperature: Int, lightnessPercent: Int) {
        mMeshNavigator.setCCTColor(nodeName, temperature, lightnessPercent, true, true)
    }

    /**
     * Change the brightness of the group
     */
    fun changeBrightness(name: String, levelPercent: Int) {
        // toShort keeps only the low 16 bits. A value of 100 passes as 100, but values above 32767
        // wrap to negative numbers.
        mMeshNavigator.changeBrightness(name, levelPercent.toShort(), true, true)
    }

    /**
     * Unprovision the device from mesh
     */
    fun unProvisionDevice(componentName: String): Boolean {
        // The boolean from resetDevice is returned untouched.
        return mMeshNavigator.resetDevice(componentName)
    }

    /**
     * Rename component
     */
    fun onRenameComponent(oldName: String, newName: String): Boolean {
        return mMeshNavigator.renameComponent(oldName, newName)
    }

    /**
     * Get group brightness
     */
    fun getGroupBrightness(deviceName: String?) {
        mMeshNavigator.getBrightness(deviceName)
    }

    fun startTracking() {
        mMeshNavigator.startTracking()
    }

    fun stopTracking() {
        mMeshNavigator.stopTracking()
    }

    fun getCurrentProxyState(): NetworkIndicatorState {
        // Reads the navigator's currentProxyState at call time, so the value is not cached here.
        return mMeshNavigator.currentProxyState
    }

    fun connectToNetwork() {
        mMeshNavigator.connectToNetwork(true)
    }

    // endregion public methods

    // region ICommandStateCallback callbacks
    override fun onOnOffState(componentName: String?, onOff: Byte) {
        // Logged at error level, and nothing else reads these values.
        Timber.e("ON/OFF $componentName :  $onOff")
    }

    override fun onHslState(componentName: String?, lightness: Short, hue: Short, saturation: Short) {
        Timber.e("HSL $componentName")
    }

    override fun onLightnessState(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        Timber.e("Brightness : $deviceName")
    }

    override fun onCtlState(
        deviceName: String?,
        presentLightness: Short,
        presentTemperature: Short,
        targetLightness: Short,
        targetTemperature: Short,
        remainingTime: Int
    ) {
        // Uses the same HSL label as onHslState, so the log text alone does not separate the two.
        Timber.e("HSL $deviceName")
    }

    // endregion ICommandStateCallback callbacks
}
