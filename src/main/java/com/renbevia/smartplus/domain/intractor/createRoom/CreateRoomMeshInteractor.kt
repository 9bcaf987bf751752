/*
 * Exposes the mesh network to room creation by reading groups, the device count and the current
 * proxy state from the injected MeshNavigator, asking it to connect, and relaying proxy-status
 * changes to a callback. mMeshNavigator is field-injected, so every method needs injection to have
 * run first. Proxy updates reach the callback only between setProxyStatusDelegate and
 * removeProxyStatusDelegate.
 */
package com.renbevia.smartplus.domain.intractor.createRoom

import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import javax.inject.Inject

class CreateRoomMeshInteractor @Inject constructor() :
    MeshNavigator.ProxyStatusDelegate {

    /**
     * Receives proxy updates from onProxyStatus; while it is null, updates are dropped.
     */
    var callback: CreateRoomMeshInteractorCallBack? = null

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    /**
     * Registers this object with the navigator so that later proxy changes call onProxyStatus.
     */
    fun setProxyStatusDelegate() {
        mMeshNavigator.setProxyStatusDelegate(this)
    }

    fun removeProxyStatusDelegate() {
        mMeshNavigator.removeProxyStatusDelegate(this)
    }

    /**
     * Never returns null: a null group list from the navigator becomes an empty list.
     */
    fun getAllGroups(): List<String> {
        var groups = emptyList<String>()
        if (mMeshNavigator.allGroups != null) {
            groups = mMeshNavigator.allGroups
        }
        return groups
    }

    fun getAllDeviceCount() : Int {
        return mMeshNavigator.allDevices.size
    }

    fun getCurrentProxyState() : NetworkIndicatorState {
        return mMeshNavigator.currentProxyState
    }

    fun connectToNetwork(isForce: Boolean) {
        mMeshNavigator.connectToNetwork(isForce)
    }

    /**
     * Called by MeshNavigator after registration; a null state is passed on unchanged.
     */
    override fun onProxyStatus(state: NetworkIndicatorState?) {
        callback?.onProxyStatusFromInteractor(state)
    }

    interface CreateRoomMeshInteractorCallBack {
        fun onProxyStatusFromInteractor(state: NetworkIndicatorState?)
    }
}
