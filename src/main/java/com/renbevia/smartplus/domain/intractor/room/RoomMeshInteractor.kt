/*
 * Gives room screens a thin layer over the injected MeshNavigator for group commands: on/off, HSL
 * and colour-temperature colour, brightness, deletion, renaming, component lookup, tracking and
 * network connection. Between setUpCommandStateListener and removeCommandStateListener it receives
 * the navigator's state reports, and its overrides only log them. Because MeshNavigator is
 * field-injected, any call made before injection throws.
 */
package com.renbevia.smartplus.domain.intractor.room

import com.renbevia.smartplus.meshbridge.ICommandStateCallback
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import javax.inject.Inject

import timber.log.Timber

class RoomMeshInteractor @Inject constructor() : ICommandStateCallback {

    /**
     * Injected after construction; reading it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    fun setUpCommandStateListener() {
        // Registers this interactor so the on...State overrides receive reports;
        // removeCommandStateListener passes null to stop them.
        mMeshNavigator.setCommandStateListener(this)
    }

    fun removeCommandStateListener() {
        mMeshNavigator.setCommandStateListener(null)
    }

    fun setOnOff(componentName: String?, value: Boolean) {
        mMeshNavigator.setOnOff(componentName, value, true , true)
    }

    fun setHSLColour(groupName: String?, color: Int, saturationPercent: Int, lightnessPercent: Int) {
        mMeshNavigator.setHslColor(groupName, color, saturationPercent, lightnessPercent, true, true)
    }

    fun setCCTColor(groupName: String?, temperature: Int, lightnessPercent: Int) {
        mMeshNavigator.setCCTColor(groupName, temperature, lightnessPercent, true, true)
    }

    fun changeBrightness(componentName: String?, levelPercent: Short) {
        // The level arrives already as Short and is forwarded without conversion.
        mMeshNavigator.changeBrightness(componentName, levelPercent, true, true)
    }

    fun startTracking() {
        mMeshNavigator.startTracking()
    }

    fun stopTracking() {
        mMeshNavigator.stopTracking()
    }

    fun deleteGroup(groupName: String?): Boolean {
        return mMeshNavigator.deleteGroup(groupName)
    }

    fun renameComponent(
            groupName: String?,
            name: String
    ): Boolean {
        // A null groupName throws NullPointerException at the !! before the navigator is called,
        // even though the parameter type allows null.
        return mMeshNavigator.renameComponent(groupName!!, name)
    }

    fun getComponentType(deviceName: String): Byte {
        // The navigator's Byte code is returned unchanged.
        return mMeshNavigator.getComponentType(deviceName)
    }

    fun getGroupComponent(roomName: String?): Array<String> {
        // A null array from the navigator becomes an empty array, so callers can iterate without a
        // null check.
        return mMeshNavigator.getGroupComponent(roomName) ?: arrayOf()
    }

    fun connectToNetwork() {
        mMeshNavigator.connectToNetwork(true)
    }

    fun getCurrentProxyState(): NetworkIndicatorState {
        return mMeshNavigator.currentProxyState
    }

    override fun onOnOffState(componentName: String?, onOff: Byte) {
        Timber.e("ON/OFF " + componentName + "  " + onOff)
    }

    override fun onHslState(componentName: String?, lightness: Short, hue: Short, saturation: Short) {
        Timber.e("HSL : $componentName")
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
        Timber.e("CTL : " + deviceName)
    }
}
