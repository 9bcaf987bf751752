/*
 * Wraps an injected MeshNavigator so preset screens can send on/off, colour-temperature and
 * brightness commands, reset and rename devices, and control tracking and the network connection.
 * Between setUpCommandStateListener and removeCommandStateListener it is the navigator's
 * command-state listener, and the state callbacks it receives only write to the log. Because the
 * navigator is field-injected, every method needs injection to have run first.
 */
package com.renbevia.smartplus.domain.intractor.preset

import com.renbevia.smartplus.meshbridge.ICommandStateCallback
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import javax.inject.Inject

import timber.log.Timber

class PresetMeshInteractor @Inject constructor() : ICommandStateCallback {

    /**
     * Set by the injector after construction, so a method called before that hits the lateinit
     * field and throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    fun setUpCommandStateListener() {
        // Passing this sends the navigator's state reports to the on...State overrides below until
        // removeCommandStateListener replaces it with null.
        mMeshNavigator.setCommandStateListener(this)
    }

    fun removeCommandStateListener() {
        mMeshNavigator.setCommandStateListener(null)
    }

    fun setOnOff(nodeName: String?, value: Boolean) {
        mMeshNavigator.setOnOff(nodeName, value , true, true)
    }

    fun setCCTColor(nodeName: String, temperature: Int, lightnessPercent: Int) {
        mMeshNavigator.setCCTColor(nodeName, temperature, lightnessPercent, true, true)
    }

    fun setHslColor(
        nodeName: String,
        color: Int,
        saturationPercent: Int,
        lightnessPercent: Int
    ) {
        // Intentionally does nothing
    }

    fun changeBrightness(name: String, levelPercent: Int) {
        // toShort keeps only the low 16 bits, so a percentage in 0..100 passes through unchanged,
        // for example 75 becomes 75.
        mMeshNavigator.changePresetBrightness(name, levelPercent.toShort(), true, true)
    }
    fun unProvisionDevice(componentName: String): Boolean {
        // The navigator's Boolean result is returned as is.
        return mMeshNavigator.resetDevice(componentName)
    }

    fun onRenameComponent(
            oldName: String,
            newName: String
    ): Boolean {
        return mMeshNavigator.renameComponent(oldName, newName)
    }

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
        return mMeshNavigator.currentProxyState
    }

    fun connectToNetwork() {
        mMeshNavigator.connectToNetwork(true)
    }

    /**
     * Each state override only logs the report at error level; nothing is stored or passed on.
     */
    override fun onOnOffState(componentName: String?, onOff: Byte) {
        Timber.e("ON/OFF " + componentName + " :  " + onOff)
    }

    override fun onHslState(componentName: String?, lightness: Short, hue: Short, saturation: Short) {
        Timber.e("HSL " + componentName)
    }

    override fun onLightnessState(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        Timber.e("Brightness : " + deviceName)
    }

    override fun onCtlState(
        deviceName: String?,
        presentLightness: Short,
        presentTemperature: Short,
        targetLightness: Short,
        targetTemperature: Short,
        remainingTime: Int
    ) {
        Timber.e("HSL " + deviceName)
    }
}
