package com.renbevia.smartplus.presentation.refactor_view.routine

import android.os.Looper
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.presentation.refactor_view.preset.PresetViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Routines are stored as a JSON list in the preferences: added, replaced by uuid, removed by uuid. */
@RunWith(RobolectricTestRunner::class)
class RoutineDetailViewModelTest {

    private fun await(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun save(type: Int, routine: RoutineBean) {
        val viewModel = RoutineDetailViewModel(RuntimeEnvironment.getApplication())
        viewModel.routineBean = routine
        var saved = false
        viewModel.handlePresetInfo(type) { saved = true }
        await { saved }
    }

    @Test
    fun routinesAreAddedUpdatedAndDeletedInThePreferences() {
        val morning = RoutineBean().apply {
            routineName = "Morning"
            routineTaskList.add(RoutineTaskBean("Kitchen", isGroup = true, lightness = 40))
        }
        val evening = RoutineBean().apply { routineName = "Evening" }
        save(RoutineDetailViewModel.DATA_OPERATE_TYPE_ADD_DATA, morning)
        save(RoutineDetailViewModel.DATA_OPERATE_TYPE_ADD_DATA, evening)
        morning.routineName = "Early morning"
        save(RoutineDetailViewModel.DATA_OPERATE_TYPE_UPDATE_DATA, morning)
        save(RoutineDetailViewModel.DATA_OPERATE_TYPE_REMOVE_DATA, evening)

        val routines = PresetViewModel(RuntimeEnvironment.getApplication())
        routines.getPresetInfo()
        await { routines.mList.value != null }
        val list = routines.mList.value!!
        assertEquals(listOf("Early morning"), list.map { it.routineName })
        assertEquals(morning.uuid, list[0].uuid)
        assertEquals(40, list[0].routineTaskList[0].lightness)
    }
}
