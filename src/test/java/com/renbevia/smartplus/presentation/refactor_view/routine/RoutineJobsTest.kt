/*
 * Builds routines on the RoutineDetail, RoutineTask and RoutineTaskDetail screens, or saves them
 * through RoutineDetailViewModel. It then checks how RoutinesActivity lists, edits, deletes and
 * runs them over LitRoom's simulated lights. Screens are reached with LitRoom.next from the screen
 * that opened them, and LitRoom.answer and resume carry results back and bring a screen forward
 * again. A run is checked by resetting the colour light and waiting until it returns to what the
 * task screen set. The second test fills the list to ten and checks that adding another is
 * refused.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.presentation.refactor_view.LitRoom
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.COLOUR
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.light
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Routines made on their screens, kept, run on the mesh from Routines and from Home's strip. */
@RunWith(RobolectricTestRunner::class)
class RoutineJobsTest {
    @Before
    fun setUp() = LitRoom.setUp()

    private fun routines(home: HomeActivity): RoutinesActivity {
        // Calls the drawer's item handler directly with the navPreset item instead of opening the
        // drawer.
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.navPreset))
        return LitRoom.next(home)
    }

    /**
     * Reads the text view with the given id from each child the RecyclerView has laid out.
     */
    private fun RecyclerView.names(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun detailStarted(routines: RoutinesActivity) =
        generateSequence { shadowOf(routines).nextStartedActivity }.mapNotNull { it.component?.className }.lastOrNull()

    private fun rename(detail: RoutineDetailActivity, name: String) {
        val rows = detail.findViewById<RecyclerView>(R.id.recyclerViewRoutineDetails)
        // The name row is the last row of the detail list.
        rows.getChildAt(rows.childCount - 1).findViewById<View>(R.id.editName).performClick()
        LitRoom.idle()
        // AddEditDialog is found by a tag equal to its simple class name.
        val dialog = detail.supportFragmentManager.findFragmentByTag(AddEditDialog::class.java.simpleName) as AddEditDialog
        dialog.requireView().findViewById<EditText>(R.id.editTextName).setText(name)
        dialog.requireView().findViewById<View>(R.id.btn_yes).performClick()
    }

    private fun confirm(detail: RoutineDetailActivity, routines: RoutinesActivity) {
        shadowOf(detail).clickMenuItem(R.id.mark_as_confirm)
        // Waits for the detail screen to finish, then resumes Routines so it is shown again.
        LitRoom.until { detail.isFinishing }
        LitRoom.resume(routines)
    }

    @Test
    fun routineMadeOnTheScreensRunsFromRoutinesAndFromHome() {
        val home = LitRoom.home()
        val routines = routines(home)
        routines.findViewById<Button>(R.id.buttonAddDevice).performClick()
        val detail: RoutineDetailActivity = LitRoom.next(routines)
        detail.findViewById<RecyclerView>(R.id.recyclerViewRoutineDetails).getChildAt(0).performClick()
        val tasks: RoutineTaskActivity = LitRoom.next(detail)
        val devices = tasks.findViewById<RecyclerView>(R.id.recyclerViewDevices)
        // Four rows: the room first, then the colour light, the white light and the plug.
        LitRoom.until { devices.childCount == 4 }
        assertEquals(listOf(LitRoom.ROOM, COLOUR, LitRoom.WHITE, LitRoom.PLUG), devices.names(R.id.deviceName))
        // Row 1 is the colour light.
        devices.getChildAt(1).performClick()
        val task: RoutineTaskDetailActivity = LitRoom.next(tasks)
        val brightness = task.findViewById<SeekBar>(R.id.seekBarBrightness)
        brightness.progress = 60
        // Setting progress in code does not call the listener's stop callback, so the test calls
        // it by hand.
        shadowOf(brightness).onSeekBarChangeListener.onStopTrackingTouch(brightness)
        val diamond = task.findViewById<View>(R.id.imageColorPicker)
        LitRoom.touch(diamond, diamond.width / 2f + 20, diamond.height / 2f)
        val shown = Triple(light(COLOUR).lightness, light(COLOUR).hue, light(COLOUR).saturation)
        // 60% of the 0-50 scale is 30, which the light already shows; the touch on the diamond
        // gave it a hue above zero.
        assertTrue(shown.first == 30 && shown.second > 0)
        shadowOf(task).clickMenuItem(R.id.mark_as_confirm)
        // answer carries each screen's result back to the screen below it: task into tasks, then
        // tasks into detail.
        LitRoom.answer(task, tasks)
        LitRoom.answer(tasks, detail)
        rename(detail, "Evening")
        confirm(detail, routines)
        val list = routines.findViewById<RecyclerView>(R.id.recyclerViewPresets)
        LitRoom.until { list.names(R.id.routineName) == listOf("Evening") }

        // Puts the colour light back to off, lightness 50, hue 0 and saturation 0, so only a run
        // of the routine can bring back the values in shown.
        fun lightReset() = light(COLOUR).apply { on = false; lightness = 50; hue = 0; saturation = 0 }
        // Waits until the light is on with the lightness and hue captured in shown.
        fun shownAgain() = LitRoom.until { Triple(light(COLOUR).on, light(COLOUR).lightness, light(COLOUR).hue) == Triple(true, shown.first, shown.second) }
        lightReset()
        list.getChildAt(0).performClick() // the routine runs on a worker thread
        shownAgain()

        lightReset()
        LitRoom.resume(home)
        val strip = home.findViewById<RecyclerView>(R.id.routinesRecyclerView)
        // Home's strip lists the one saved routine.
        LitRoom.until { strip.childCount == 1 }
        strip.getChildAt(0).performClick()
        shownAgain()
    }

    @Test
    fun routinesAreEditedAndDeletedAndAtMostTenAreKept() {
        // Saves ten routines through the view model and waits for each save's callback before
        // starting the next.
        repeat(10) { i ->
            var saved = false
            RoutineDetailViewModel(ApplicationProvider.getApplicationContext()).apply {
                routineBean = RoutineBean().apply {
                    routineName = "Routine $i"
                    routineTaskList.add(RoutineTaskBean(LitRoom.ROOM, isGroup = true))
                }
                handlePresetInfo(RoutineDetailViewModel.DATA_OPERATE_TYPE_ADD_DATA) { saved = true }
            }
            LitRoom.until { saved }
        }
        val routines = routines(LitRoom.home())
        val list = routines.findViewById<RecyclerView>(R.id.recyclerViewPresets)
        // The heading's count reaches (10), the limit.
        LitRoom.until { routines.findViewById<TextView>(R.id.textViewNamePreset).text.endsWith("(10)") }
        routines.findViewById<Button>(R.id.buttonAddDevice).performClick()
        LitRoom.idle()
        val limit = ShadowDialog.getLatestDialog()
        assertTrue(limit.isShowing)
        assertEquals(routines.getString(R.string.preset_allowed_count_limit), limit.findViewById<TextView>(android.R.id.message).text.toString())
        // No detail screen was started at the limit.
        assertEquals(null, detailStarted(routines))

        // Renames the first routine, which then heads the list as Morning.
        list.getChildAt(0).findViewById<View>(R.id.editRoutine).performClick()
        var detail: RoutineDetailActivity = LitRoom.next(routines)
        rename(detail, "Morning")
        confirm(detail, routines)
        LitRoom.until { list.names(R.id.routineName).firstOrNull() == "Morning" }

        list.getChildAt(0).findViewById<View>(R.id.editRoutine).performClick()
        detail = LitRoom.next(routines)
        val rows = detail.findViewById<RecyclerView>(R.id.recyclerViewRoutineDetails)
        // The delete control sits on the last row of the detail list, and deleting finishes the
        // detail screen.
        rows.getChildAt(rows.childCount - 1).findViewById<View>(R.id.delete).performClick()
        LitRoom.until { detail.isFinishing }
        LitRoom.resume(routines)
        LitRoom.until { routines.findViewById<TextView>(R.id.textViewNamePreset).text.endsWith("(9)") }
        // With Morning gone, Routine 1 leads the list.
        assertEquals("Routine 1", list.names(R.id.routineName)[0])
        routines.findViewById<Button>(R.id.buttonAddDevice).performClick()
        // With nine routines, adding opens the detail screen again.
        assertEquals(RoutineDetailActivity::class.java.name, detailStarted(routines))
    }
}
