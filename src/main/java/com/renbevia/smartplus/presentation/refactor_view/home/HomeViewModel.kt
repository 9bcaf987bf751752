/*
 * Connects the mesh engine with the Room database for one screen. It reads group names and
 * per-group device counts from the engine, switches groups on or off, and copies engine device
 * names into the provisioned-device table. Each toggle sends setOnOff right away, and clicks on
 * the same group restart a 2000 ms CountDownTimer so that saveOnOffState runs once after the
 * clicks stop. oldGroupName, oldGroupState and isTimerActive carry state between clicks and the
 * timer callback.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.room.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private var oldGroupName: String? = null
    private var oldGroupState: Boolean = false
    private lateinit var  countDownTimer: CountDownTimer
    private var isTimerActive: Boolean = false

    fun saveOnOffState(groupName: String, state: Boolean) {
    }

    val mRoomList: MutableLiveData<List<String>> by lazy {
        MutableLiveData<List<String>>(
            ArrayList()
        )
    }

     fun getDeviceCount(groupName : String): Int{
        val deviceCount= MeshEngineManager.shared.mEngine.getGroupComponent(groupName).size
            return deviceCount
    }

    /**
     * Example: clicks on group A at 0 ms and 1500 ms restart the timer, so saveOnOffState runs
     * once near 3500 ms with the second state. A click on a different group calls saveOnOffState
     * for that new group at once and starts no timer.
     */
    fun onOnOffButtonClicked(group: String, state: Boolean) {

        if (oldGroupName != null && oldGroupName != group) {
            saveOnOffState(group, state)

            oldGroupName = group
            oldGroupState = state
        } else {
            // isTimerActive becomes true only after startTimer has assigned countDownTimer, so
            // this cancel never reaches an uninitialized lateinit field.
            if (isTimerActive) {
                countDownTimer.cancel()
                isTimerActive = false
            }
            startTimer(group, state)
            oldGroupName = group
            oldGroupState = state
        }

        MeshEngineManager.shared.mEngine.setOnOff(
            group, state
        )
    }

    private fun startTimer(groupName: String, state: Boolean) {
        isTimerActive = true
        // Ticks every 1 ms are ignored; only onFinish, after 2000 ms, has any effect.
        countDownTimer = object : CountDownTimer(2000, 1) {
            override fun onTick(millisUntilFinished: Long) {
                // not needed
            }

            override fun onFinish() {
                isTimerActive = false
                saveOnOffState(groupName, state)
            }
        }.start()

    }

    // Stores every mesh device that is not yet in the database
    fun saveAllProvisionedDevicesToDatabaseIfNotPresent(){
        val allDevices =MeshEngineManager.shared.mEngine.allDevices
        // The database list is read once, before the loop. A name repeated in allDevices is
        // therefore inserted once per repeat, and a null or empty list means every device is
        // inserted.
        val getAllDevicesFromDb = AppDatabase.instance.provisionedDeviceDao.getAllProvisionedDevices()

        if(allDevices.isNotEmpty()){
            for (deviceName in allDevices) {
                var checkDevice=false
                if (getAllDevicesFromDb != null) {
                    if(getAllDevicesFromDb.isNotEmpty())
                        for (provisionedDeviceEntity in getAllDevicesFromDb) {
                            if (provisionedDeviceEntity.deviceName == deviceName){
                               checkDevice=true
                                break
                            }
                        }
                }
                if(!checkDevice){
                    val provisionedDeviceEntity = ProvisionedDeviceEntity()
                    provisionedDeviceEntity.deviceName = deviceName
                    AppDatabase.instance.provisionedDeviceDao.insertDevice(provisionedDeviceEntity)
                }
            }
        }
    }

    /**
     * flowOn runs the DAO query upstream on the IO dispatcher, while collectors stay on their own
     * context.
     */
    fun getUser(userId: String): Flow<UserEntity> = AppDatabase.instance.userDao.getUser(userId).flowOn(Dispatchers.IO)

    suspend fun getGroupData(): List<String> {
        val groupNames = MeshEngineManager.shared.mEngine.allGroups

        if (groupNames.isNotEmpty())
            mRoomList.postValue(groupNames)
        else
            mRoomList.postValue(emptyList())

        return groupNames

    }
}
