/*
 * Each call returns a new, empty MutableLiveData for a list of RoutineBean.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import androidx.lifecycle.MutableLiveData
import com.renbevia.smartplus.data.RoutineBean

internal object PresetViewModelMList2 : () -> MutableLiveData<List<RoutineBean>> {
    override fun invoke(): MutableLiveData<List<RoutineBean>> = MutableLiveData()
}
