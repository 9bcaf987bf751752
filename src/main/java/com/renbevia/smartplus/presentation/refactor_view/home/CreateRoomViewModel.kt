/*
 * Creates a mesh group on behalf of CreateRoomActivity and reports the outcome through LiveData.
 * isNameAlreadyUsed checks the name against the mesh engine's current groups. addNewGroup records
 * the name and asks the engine to create the group; on status 0 it stores a matching DeviceEntity
 * in the local database and then posts success to mAddGroup. As an ITCManagerCallback it also
 * turns putNetworkFile responses into mPutFile triples of a success flag, the last group name and
 * an error message.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.LogUtil

class CreateRoomViewModel(application: Application) : AndroidViewModel(application),
    ITCManagerCallback {
    /**
     * Set by addNewGroup, so later putNetworkFile callbacks are reported with the most recent
     * group name.
     */
    var groupName: String = ""
    val mAddGroup: MutableLiveData<Pair<Boolean, String>> by lazy { MutableLiveData<Pair<Boolean, String>>() }
    val mPutFile : MutableLiveData<Triple<Boolean, String,String>> by lazy { MutableLiveData<Triple<Boolean, String,String>>() }

    fun isNameAlreadyUsed(name: String): Boolean {
        val groupsList = MeshEngineManager.shared.mEngine.allGroups
        // Matching is exact and case-sensitive, so "kitchen" does not count as a duplicate of
        // "Kitchen".
        return groupsList.firstOrNull { it == name } != null
    }

    fun addNewGroup(groupName: String) {
        this.groupName = groupName
        // A status of 0 means success. Any other status posts failure with the same name and logs
        // that status.
        MeshEngineManager.shared.mEngine.createGroup(groupName) { _, status ->
            if (status == 0) {
                // The group is stored as a DeviceEntity keyed by its name, with an empty
                // physicalId and default colour values: hue 0, brightness and saturation 100, CCT
                // 3000.
                val deviceEntity = DeviceEntity()
                deviceEntity.deviceId = groupName
                deviceEntity.physicalId = ""
                deviceEntity.deviceName = groupName
                deviceEntity.deviceHue = 0
                deviceEntity.deviceBrightness = 100
                deviceEntity.deviceSaturation = 100
                deviceEntity.deviceCct = 3000

                //Add device to db
                AppDatabase.getInstance().deviceDao.insertDevice(deviceEntity)
                LogUtil.e("add Group Success")
                // postValue can be called from any thread and delivers the pair to observers on
                // the main thread.
                mAddGroup.postValue(Pair(true,groupName))
            } else {
                mAddGroup.postValue(Pair(false,groupName))
                LogUtil.e("add Group Error Status->" + status)

            }
        }
    }

    override fun responseSuccess(cmd: String, obj: Any?) {
        when (cmd) {
            "updateUserWithNetwork" -> {}
            "putNetworkFile" -> {
                mPutFile.postValue(Triple(true,groupName,""))
            }
        }
    }

    override fun responseError(cmd: String, code: Int, message: String?) {
        when (cmd) {
            "updateUserWithNetwork" -> {}
            "putNetworkFile" -> {

                // A code -1 error whose message asks for lenient JSON parsing is reported as
                // success, with an empty message.
                if(code == -1 && message?.contains("Use JsonReader.setLenient(true)") == true){
                    mPutFile.postValue(Triple(true,groupName,""))
                    return
                }
                // A null error message is reported as "Empty Error".
                mPutFile.postValue(Triple(false,groupName,message ?: "Empty Error"))
            }
        }
    }
}
