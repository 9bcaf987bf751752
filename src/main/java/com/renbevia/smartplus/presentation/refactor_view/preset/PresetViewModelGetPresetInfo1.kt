/*
 * Loads the routine list stored as JSON under routineKey in the default shared preferences, then
 * switches to the main thread to hand off the result. An empty or missing value goes to
 * presetViewModelGetPresetInfo1_2_1, and anything else goes to presetViewModelGetPresetInfo1_2_2
 * with the parsed list.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PresetViewModel.presetViewModelGetPresetInfo1() {
    val presetString = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).getString(routineKey, "")
    if (presetString.isNullOrEmpty()) {
        withContext(Dispatchers.Main) {
            presetViewModelGetPresetInfo1_2_1(this@presetViewModelGetPresetInfo1)
        }
    } else {
        // This is null when the stored text could not be parsed, and it is still passed on.
        val routineBeanList: List<RoutineBean>? = parse(presetString)
        withContext(Dispatchers.Main) {
            presetViewModelGetPresetInfo1_2_2(this@presetViewModelGetPresetInfo1, routineBeanList)
        }
    }
}

/**
 * Any exception returns null after logging, so callers get no partial list. For example, a stored
 * JSON object rather than an array makes asJsonArray throw.
 */
private fun parse(json: String): List<RoutineBean>? = try {
    val routineBeans = ArrayList<RoutineBean>()
    val gson = Gson()
    val jsonElement = JsonParser.parseString(json)
    val jsonArray = jsonElement.asJsonArray
    for (element in jsonArray) {
        val routineBean: RoutineBean = gson.fromJson(element, RoutineBean::class.java)
        routineBeans.add(routineBean)
    }
    routineBeans
} catch (e: Exception) {
    LogUtil.e(e)
    null
}
