/*
 * Resets every device in every mesh group and deletes each group, reporting start and finish to
 * the attached view. setView must run before resetDevice for either callback to reach a view.
 */
package com.renbevia.smartplus.presentation.view.setting.reset

import android.os.SystemClock

import com.renbevia.smartplus.meshbridge.MeshNavigator

import javax.inject.Inject

/**
 * Presenter for network settings
 */
class NetworkSettingPresenter @Inject constructor() : NetworkSettingContract.Presenter {

    private var mView: NetworkSettingContract.View? = null

    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    override fun setView(view: NetworkSettingContract.View) {
       this.mView = view
    }


    /**
     * Runs synchronously and blocks the calling thread 3 seconds per device, so two groups of
     * three devices each block for about 18 seconds.
     */
    override fun resetDevice() {
        val arrayGroups = mMeshNavigator.getAllGroups()
        // When no group array comes back, nothing is reset and neither view callback fires.
        if (arrayGroups != null) {
            mView?.onResetStarted()
            for (groupId in arrayGroups) {
                val devices = mMeshNavigator.getGroupComponent(groupId)
                if(devices.isNotEmpty()) {
                    for (deviceId in devices) {
                        mMeshNavigator.resetDevice(deviceId)
                        SystemClock.sleep(3000)
                    }
                }
                // Runs after the group's devices are reset, and also for groups that have no
                // devices.
                mMeshNavigator.deleteGroup(groupId)
            }
            mView?.onResetDone()
        }
    }

}
