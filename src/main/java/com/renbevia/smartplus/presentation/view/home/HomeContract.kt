package com.renbevia.smartplus.presentation.view.home

import android.content.pm.PackageManager

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

/**
 * Home contract for home pattern implementation
 *
 * @constructor Create empty Home contract
 */
class HomeContract {


    /**
     * View
     *
     * @constructor Create empty View
     */
    interface View : BaseView {
        /** export Mesh Network */
        fun exportMeshNetwork()

        /** On group data available */
        fun onGroupDataAvailable(allGroups: List<String>?)

        /**
         * Show update available for version
         *
         * @param isCompulsory
         * @param newVersion
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun showUpdateAvailableForVersion(isCompulsory: Boolean, newVersion: Int)

        /** Toggle the visibility of the components */
        fun toggleComponentVisibility(hideComponents: Boolean)

    }


    /**
     * Presenter
     *
     * @constructor Create empty Presenter
     */
    interface Presenter : BasePresenter<View> {

        /** On group deleted */
        fun onGroupDeleted()

        /** On view Created */
        fun onViewCreated()

        /** save all provisioned device to data base if not present */
        fun saveAllProvisionedDevicesToDatabaseIfNotPresent()

        /** get device count in account*/
        fun getDeviceCountInAccount() : Int

        /** add new group to be added */
        fun addNewGroup(groupName: String) : Boolean

        /** on view visible triggers if visible */
        fun onViewVisible()

        /** on view destroyed */
        fun onViewDestroyed()

        /** get devices count in particular group */
        fun getDeviceCount(groupName: String): Int

        /** switch all devices of a group on or off */
        fun onOnOffButtonClicked(group: String, state: Boolean)

    }
}
