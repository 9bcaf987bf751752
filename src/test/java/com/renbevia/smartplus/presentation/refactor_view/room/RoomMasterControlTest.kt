/*
 * Opens a room from Home over LitRoom's simulated lights and drives its master controls. It covers
 * on and off, the brightness slider, the CCT and colour pickers, a colour taken from a photo and a
 * saved routine. Each action is followed by LitRoom.idle or until so that the mesh commands reach
 * the lights, whose fields are then read directly. The lights use a 0-50 brightness scale while
 * the screen shows percent, so 30% becomes 15.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.presentation.components.diamondview.CustomImageColorPicker
import com.renbevia.smartplus.presentation.refactor_view.LitRoom
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.COLOUR
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.PLUG
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.ROOM
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.WHITE
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.light
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineDetailViewModel
import java.io.FileInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A room's master controls, opened from Home, drive the room's lights and show what they answer. */
@RunWith(RobolectricTestRunner::class)
class RoomMasterControlTest {
    /**
     * Each test starts from the room LitRoom builds, holding its colour light, white light and
     * plug.
     */
    @Before
    fun setUp() = LitRoom.setUp()

    /**
     * The on/off state of the three members, always in the order colour, white, plug.
     */
    private fun lightsOn() = listOf(light(COLOUR).on, light(WHITE).on, light(PLUG).on)

    @Test
    fun masterControlsDriveTheRoomsLights() {
        // Saves a routine "Night" whose only task turns the whole room off; the test runs it at
        // the end from RoutinesActivity.
        RoutineDetailViewModel(ApplicationProvider.getApplicationContext()).apply {
            routineBean = RoutineBean().apply {
                routineName = "Night"
                routineTaskList.add(RoutineTaskBean(ROOM, isGroup = true, isOff = true))
            }
            handlePresetInfo(RoutineDetailViewModel.DATA_OPERATE_TYPE_ADD_DATA) {}
        }
        // With colour at 20 and white at 40 the mean is 30, which is shown as 60% of 50.
        light(COLOUR).lightness = 20
        light(WHITE).lightness = 40
        val room = LitRoom.room(LitRoom.home(), devices = false)
        // the plug has no brightness to answer: the room's get runs out (15 s) before the next command goes
        LitRoom.idle(16000)
        assertEquals("60%", room.findViewById<TextView>(R.id.textProgressPercent).text.toString())

        room.findViewById<View>(R.id.rrTurnOFF).performClick()
        LitRoom.idle(1000)
        assertEquals(listOf(false, false, false), lightsOn())
        room.findViewById<View>(R.id.rrTurnON).performClick()
        LitRoom.idle(1000)
        assertEquals(listOf(true, true, true), lightsOn())

        val slider = room.findViewById<SeekBar>(R.id.seekBarRoom)
        shadowOf(slider).onSeekBarChangeListener.onStartTrackingTouch(slider)
        // The listener is called the way a drag would call it, start then stop, around the new
        // progress; 30% of 50 gives 15 for each light.
        slider.progress = 30
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        LitRoom.idle(1000)
        assertEquals(listOf(15, 15), listOf(light(COLOUR).lightness, light(WHITE).lightness))

        room.findViewById<View>(R.id.layoutButtonChangeCCT).performClick()
        LitRoom.idle()
        val cct = room.findViewById<View>(R.id.imageCCTPicker)
        // A touch in the middle of the CCT picker must leave the white light's temperature at
        // something other than 3000.
        LitRoom.touch(cct, cct.width / 2f, cct.height / 2f)
        assertNotEquals(3000, light(WHITE).temperature)

        room.findViewById<View>(R.id.layoutButtonChangeColor).performClick()
        LitRoom.idle()
        val diamond = room.findViewById<View>(R.id.imageColorPicker)
        // A touch 20 px right of the centre gives the colour light a hue and a saturation above
        // zero.
        LitRoom.touch(diamond, diamond.width / 2f + 20, diamond.height / 2f)
        assertTrue(light(COLOUR).hue > 0 && light(COLOUR).saturation > 0)

        room.findViewById<View>(R.id.btnSelectImageMaster).performClick()
        val pick = shadowOf(room).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val photo = Uri.parse("content://media/external/images/1")
        // The content URI is answered with the bytes of a drawable in the source tree, read
        // relative to the working directory.
        shadowOf(room.contentResolver).registerInputStream(photo, FileInputStream("src/main/res/drawable-nodpi/rgb_picker.png"))
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo))
        LitRoom.idle(500)
        val picture = room.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster)
        picture.bitmap.eraseColor(Color.BLUE) // what the photo shows there (Robolectric draws no pixels)
        LitRoom.touch(picture, picture.width / 2f, picture.height / 2f)
        // Pure blue is hue 240 at full saturation, 100.
        assertEquals(240 to 100, light(COLOUR).hue to light(COLOUR).saturation)

        room.findViewById<View>(R.id.btnPresetMaster).performClick()
        val routines: RoutinesActivity = LitRoom.next(room)
        // When opened from a room, Routines hides its add button.
        assertFalse(routines.findViewById<View>(R.id.buttonAddDevice).isShown)
        val list = routines.findViewById<RecyclerView>(R.id.recyclerViewPresets)
        LitRoom.until { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // Running "Night" turns all three members off.
        LitRoom.until { lightsOn() == listOf(false, false, false) }
    }
}
