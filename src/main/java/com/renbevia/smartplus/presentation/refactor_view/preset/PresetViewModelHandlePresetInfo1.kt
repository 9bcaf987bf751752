/*
 * Adds, updates or deletes one preset in the JSON array stored under routineKey and writes the
 * array back through saveData. It then always calls saveOrUpdate on the main thread, whether or
 * not anything was written. isType selects the edit: 1 appends, 2 copies fields onto an existing
 * entry, and 3 removes an entry.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.PresetBean
import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PresetViewModel.presetViewModelHandlePresetInfo1(
    isType: Int,
    presetBean: PresetBean,
    saveOrUpdate: () -> Unit
) {
    val string =
        PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
            .getString(routineKey, "")
    // With nothing stored yet, a one-element array is saved whatever isType is, so even an update
    // or delete request creates the preset.
    if (string.isNullOrEmpty()) {
        saveData(Gson().toJson(arrayListOf(presetBean)))
    } else {
        val list = parse(string)
        // If parsing fails, or isType is not 1, 2 or 3, nothing is saved, but the callback below
        // still runs.
        if (list != null) {
            // 1 = add, 2 = update the current preset, 3 = delete
            when (isType) {
                1 -> {
                    list.add(presetBean)
                    saveData(Gson().toJson(list))
                }

                2 -> {
                    // The match uses the view model's presetUuid, not presetBean.uuid. When no
                    // entry matches, the unchanged list is saved again.
                    list.find {
                        it.uuid == presetUuid
                    }?.let {
                        it.color = presetBean.color
                        it.lightness = presetBean.lightness
                        it.presetName = presetBean.presetName
                        it.saturation = presetBean.saturation
                        it.deviceList = presetBean.deviceList
                    }
                    saveData(Gson().toJson(list))
                }

                3 -> {
                    // indexOfFirst gives -1 when no entry has this uuid, and then nothing is
                    // removed or saved.
                    list.indexOfFirst { it.uuid == presetBean.uuid }.let {
                        if (it != -1) {
                            list.removeAt(it)
                            saveData(Gson().toJson(list))
                        }
                    }
                }
            }
        }
    }
    withContext(Dispatchers.Main) {
        saveOrUpdate()
    }
}

/**
 * Returns a mutable list so the edits above can change it in place before it is serialised. It
 * returns null, after logging, on any parse error.
 */
private fun parse(json: String): MutableList<PresetBean>? {
    return try {
        val presetBeans = ArrayList<PresetBean>()
        val gson = Gson()
        val jsonElement = JsonParser.parseString(json)
        val jsonArray = jsonElement.asJsonArray
        for (element in jsonArray) {
            val routineBean: PresetBean = gson.fromJson(element, PresetBean::class.java)
            presetBeans.add(routineBean)
        }
        presetBeans
    } catch (e: Exception) {
        LogUtil.e(e)
        null
    }
}
