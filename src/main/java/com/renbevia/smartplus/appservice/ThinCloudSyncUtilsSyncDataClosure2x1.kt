/*
 * Decides whether to move off a default mesh onto one named after the device's Android ID, and
 * reports the outcome through a suspended coroutine. As the callback it first sets network and
 * provisioner names on the shared engine. It resumes false unless the current mesh is named
 * DNetwork and has no groups other than the all-device group. If the derived network name is in
 * components, it closes the current network and reopens that one; otherwise it creates it. A
 * successful engine status makes sure the all-device group exists and resumes true, while any
 * other status resumes false.
 */
package com.renbevia.smartplus.appservice

import android.provider.Settings

import com.evbenia.meshenginelib.core.MeshCore
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Each branch of invoke resumes the continuation once, either directly or inside the engine
 * callback, so a new branch that returns without resuming would leave the caller suspended.
 */
internal class ThinCloudSyncUtilsSyncDataClosure2x1(private val coroutine: Continuation<Boolean>)
    : (MeshCommand, List<String>) -> Unit {
    override fun invoke(type: MeshCommand, components: List<String>) {
        // set mesh network name and provision name
        val androidID = Settings.Secure.getString(SmartPlusApplication.appContext.contentResolver,
            Settings.Secure.ANDROID_ID)
        // With an ID of abc123 the names are Network_abc123 and Provisioner_abc123, so the same ID
        // gives the same names and the components lookup can find a network built earlier.
        val networkName = "Network_" + androidID
        val providerName = "Provisioner_" + androidID
        MeshEngineManager.shared.mEngine.mNetworkName = networkName
        MeshEngineManager.shared.mEngine.mProvisionName = providerName

        // get groups and exclude the all-device group
        val currentMeshInfo = MeshCore.getInstance().currentMeshInfo
        val groups = currentMeshInfo.groups
                .filter { it.name != "SYLVANIA_ALL_DEVICE_GROUP" }
        // A mesh named DNetwork holding only the all-device group passes; any other name, or one
        // extra group, resumes false.
        if ("DNetwork" != currentMeshInfo.name || groups.isNotEmpty()) {
            FileWrite.getInstance().save("meshNetwork name is ${currentMeshInfo.name}" +
                    ",group is not empty,so return false")
            coroutine.resume(false)
            return
        }

        FileWrite.getInstance().save("currentMesh is DNetwork,group is empty", FileWrite.Level.INFO)

        // check whether the network already exists
        if (components.contains(networkName)) {
            FileWrite.getInstance().save("networkName is DNetwork,so open old network ->$networkName")
            MeshEngineManager.shared.mEngine.closeNetwork()
            // open mesh
            MeshEngineManager.shared.mEngine.openNetwork(providerName, networkName) { _, status ->
                FileWrite.getInstance().save("open status ->$status")
                if (status == MeshState.ENGINE_SUCCESS.value) {
                    // The group is created only when missing, and true is resumed without waiting
                    // for createGroup to finish.
                    if (!MeshEngineManager.shared.mEngine.allGroupsIncludeMaster
                                    .contains("SYLVANIA_ALL_DEVICE_GROUP"))
                        MeshEngineManager.shared.mEngine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
                    coroutine.resume(true)
                } else {
                    FileWrite.getInstance().save("open fail,so reset Network")
                    coroutine.resume(false)
                }
            }
        } else {
            FileWrite.getInstance().save("$networkName is not exist,so create meshNetwork")
            // mesh not exist, need to create it
            MeshEngineManager.shared.mEngine.createNetwork(providerName, networkName) { _, status ->
                if (status == MeshState.ENGINE_SUCCESS.value) {
                    if (!MeshEngineManager.shared.mEngine.allGroupsIncludeMaster
                                    .contains("SYLVANIA_ALL_DEVICE_GROUP"))
                        MeshEngineManager.shared.mEngine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
                    FileWrite.getInstance().save("$networkName create success")
                    coroutine.resume(true)
                } else {
                    FileWrite.getInstance().save("$networkName create error")
                    coroutine.resume(false)
                }
            }
        }
    }
}
