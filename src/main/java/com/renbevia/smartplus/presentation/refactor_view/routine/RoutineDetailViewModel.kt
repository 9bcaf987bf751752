/*
 * Keeps one routine in memory while it is edited, and stores the list of routines as a JSON array
 * in the default shared preferences under a key ending in the current mesh network name. Tasks are
 * merged into the routine by device name. handlePresetInfo then reads the stored array on the IO
 * dispatcher, adds, replaces or removes the routine by uuid, and writes it back before the
 * caller's callback runs on the main thread. routineMode picks which of two caller lambdas
 * switchModeVoid runs.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoutineDetailViewModel(application: Application) : AndroidViewModel(application) {
    var routineBean: RoutineBean = RoutineBean()
    var routineBeanIsUpdate = false
    /**
     * Prefix of the preferences key; init appends the network name so each network keeps its own
     * list, and an empty name leaves the bare prefix.
     */
    var routineKey = "RoutineList_"
    var routineMode = ADD_ROUTINE

    companion object {
        const val ADD_ROUTINE = "ADD_ROUTINE"
        const val UPDATE_ROUTINE = "UPDATE_ROUTINE"

        const val DATA_OPERATE_TYPE_ADD_DATA = 1
        const val DATA_OPERATE_TYPE_UPDATE_DATA = 2
        const val DATA_OPERATE_TYPE_REMOVE_DATA = 3
    }

    init {
        MeshEngineManager.shared.mEngine.currentNetwork { _, netName ->
            if (netName.isNotEmpty()) {
                // For example, a network named "Home" gives the key "RoutineList_Home".
                routineKey += netName
            }
        }
    }


    /**
     * Neither lambda runs if routineMode holds any value other than the two constants.
     */
    fun switchModeVoid(addWork: () -> Unit, updateWork: () -> Unit) {
        when (routineMode) {
            ADD_ROUTINE -> addWork()
            UPDATE_ROUTINE -> updateWork()
        }
    }

    fun handlePresetInfo(
        dataOperateType: Int,
        saveOrUpdate: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            routineBeanIsUpdate = true
            val jsonStr = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                .getString(routineKey, "")

            // With nothing stored yet, a one-element list holding this routine is written,
            // whatever dataOperateType is.
            if (jsonStr.isNullOrEmpty()) {
                saveData(Gson().toJson(arrayListOf(routineBean)))
            } else {
                //反序列化下
                val jsonArray = try {
                    val presetTypeList: MutableList<RoutineBean> = ArrayList()
                    val jsonArray = JsonParser.parseString(jsonStr).asJsonArray
                    val gson = Gson()
                    for (jsonElement in jsonArray) {
                        val object1: RoutineBean =
                            gson.fromJson(jsonElement, RoutineBean::class.java)
                        presetTypeList.add(object1)
                    }
                    presetTypeList
                } catch (e: Exception) {
                    LogUtil.e(
                        e
                    )
                    null
                }
                jsonArray?.apply {

                    when (dataOperateType) {
                        DATA_OPERATE_TYPE_ADD_DATA -> {
                            this.add(routineBean)
                            saveData(Gson().toJson(this))
                        }
                        DATA_OPERATE_TYPE_UPDATE_DATA -> {
                            //找到同一uuid的项，然后替换
                            val indexOf = indexOfFirst {
                                it.uuid == routineBean.uuid
                            }
                            // Only the first stored routine with the same uuid is replaced.
                            this[indexOf] = routineBean
                            saveData(Gson().toJson(this))
                        }
                        DATA_OPERATE_TYPE_REMOVE_DATA -> {
                            //先找到更新项在list中的index，然后移除
                            val indexOf = indexOfFirst {
                                it.uuid == routineBean.uuid
                            }
                            removeAt(indexOf)
                            saveData(Gson().toJson(this))
                        }
                    }
                }
            }
            // By this point saveData has already handed the JSON to the preferences, so the
            // callback runs after the change is made.
            withContext(Dispatchers.Main) {
                saveOrUpdate()
            }
        }
    }

    fun addOrUpdateRoutineTask(routineTaskBean: RoutineTaskBean) {
        routineBeanIsUpdate = true
        // Tasks are keyed by deviceName: with tasks for "A" and "B", a new task for "B" replaces
        // the one at index 1, while a task for "C" is appended.
        val indexOf = routineBean.routineTaskList.indexOfFirst { it.deviceName == routineTaskBean.deviceName }
        if (indexOf != -1) {
            routineBean.routineTaskList[indexOf] = routineTaskBean
        } else {
            routineBean.routineTaskList.add(routineTaskBean)
        }
    }

    private fun saveData(jsonStr: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).edit()
        editor.putString(routineKey, jsonStr)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getString of the same key already returns this JSON.
        editor.apply()
    }

}
