/*
 * Passes home-screen actions straight to MeshNavigator: creating groups, switching a group on or
 * off, requesting proxy status, and listing groups, group members and devices. There is no
 * callback, so results return directly. Only getGroupComponent turns null into an empty value, so
 * callers of getAllGroups and getAllDevices must handle null.
 */
package com.renbevia.smartplus.domain.intractor.home

import com.renbevia.smartplus.meshbridge.MeshNavigator

import javax.inject.Inject

class HomeMeshInteractor @Inject constructor() {

    @Inject
    lateinit var mMeshNavigator: MeshNavigator


    fun addNewGroup(groupName: String): Boolean {
        return mMeshNavigator.addNewGroup(groupName)
    }

    fun setOnOff(group: String, state: Boolean, acknowledged: Boolean, applyTransition: Boolean) {
        mMeshNavigator.setOnOff(group, state, acknowledged, applyTransition)
    }

    /**
     * A null member array from the navigator becomes an empty array, so callers can iterate
     * without a check.
     */
    fun getGroupComponent(groupName: String): Array<String> {
        val groupNodes = mMeshNavigator.getGroupComponent(groupName)
        if (groupNodes == null) {
            return emptyArray()
        }
        return groupNodes
    }


    fun sendProxyStatus() {
        mMeshNavigator.sendProxyStatus()
    }

    fun getAllGroups() : List<String>?{
        return mMeshNavigator.allGroups
    }

    fun getAllDevices() : List<String>? {
        return mMeshNavigator.allDevices
    }

}
