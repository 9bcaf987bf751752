/*
 * Each test starts from LitRoom's room and opens its devices tab from Home. The first test adds a
 * dimmable light and drives each row and each device page through its controls, checking the
 * simulated light's state. The second renames a device, moves it to a room created from the move
 * dialog, and then moves it back. The third resets a device made unreachable, sees the retry
 * dialog after the timeout, and retries once the device is reachable again. Screens are chained
 * with LitRoom.next, and results are handed back with LitRoom.answer.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.RoomListDialog
import com.renbevia.smartplus.presentation.refactor_view.LitRoom
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.COLOUR
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.PLUG
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.ROOM
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.WHITE
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.engine
import com.renbevia.smartplus.presentation.refactor_view.LitRoom.light
import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The room's device list, each device's page by its type, rename, move and reset. */
@RunWith(RobolectricTestRunner::class)
class NodeJobsTest {
    @Before
    fun setUp() = LitRoom.setUp()

    /** Home -> the room's devices tab, once the room's brightness get has run out (the plug does not answer it). */
    private fun devices(): Pair<RoomActivity, RecyclerView> {
        val room = LitRoom.room(LitRoom.home(), devices = true)
        // Idles long enough for the unanswered get to run out before any row is clicked.
        LitRoom.idle(16000)
        return room to room.findViewById(R.id.recyclerViewDevices)
    }

    /**
     * Clicks the row's name area and takes the screen the room started; LitRoom.next skips started
     * intents from other packages.
     */
    private fun open(room: RoomActivity, list: RecyclerView, row: Int): NodeActivity {
        list.getChildAt(row).findViewById<View>(R.id.relativeLayoutRoomName).performClick()
        return LitRoom.next(room)
    }

    /**
     * Idles once so the dialog's fragment commit runs, then looks it up by its class's simple
     * name. A missing fragment fails the cast.
     */
    private inline fun <reified T : DialogFragment> NodeActivity.dialog(): T {
        LitRoom.idle()
        return supportFragmentManager.findFragmentByTag(T::class.java.simpleName) as T
    }

    @Test
    fun devicePagesDriveTheirDeviceByType() {
        // A fourth, dimmable light, provisioned before the list is opened so that it appears as
        // the fourth row.
        engine.provisionDevice(ROOM, SimulatedMesh.addLight("BR30 Dim", 5), "BR30 Dim-0004")
        LitRoom.idle(6000)
        // Lightness 20 shows as "40%" on the page, and slider progress 70 sets lightness 35: in
        // both cases the page's figure is twice the light's lightness.
        light(COLOUR).lightness = 20
        val (room, list) = devices()
        assertEquals(listOf("A19 RGBW", "BR30 TW", "Smart Plug", "BR30 Dim"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textViewDeviceName).text.toString() })
        // Row 2 is the plug, by the order asserted just above.
        list.getChildAt(2).findViewById<View>(R.id.rlNodeTurnOff).performClick()
        LitRoom.idle(500)
        assertFalse(light(PLUG).on)

        val colour = open(room, list, 0)
        assertEquals("40%", colour.findViewById<TextView>(R.id.textProgressPercentNode).text.toString())
        colour.findViewById<View>(R.id.rrDetailsTurnOFF).performClick()
        LitRoom.idle(500)
        assertFalse(light(COLOUR).on)
        val slider = colour.findViewById<SeekBar>(R.id.seekBarNode)
        // Calls the listener's start and stop around the progress change, as a drag does.
        shadowOf(slider).onSeekBarChangeListener.onStartTrackingTouch(slider)
        slider.progress = 70
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        LitRoom.idle(1000)
        assertEquals(true to 35, light(COLOUR).on to light(COLOUR).lightness)
        val diamond = colour.findViewById<View>(R.id.imageNodeColorPicker)
        // A tap 20 px right of the colour picker's centre; only hue and saturation above zero are
        // checked, not their exact values.
        LitRoom.touch(diamond, diamond.width / 2f + 20, diamond.height / 2f)
        assertTrue(light(COLOUR).hue > 0 && light(COLOUR).saturation > 0)

        val white = open(room, list, 1)
        val cct = white.findViewById<View>(R.id.imageNodeCCTPicker)
        assertTrue(cct.isShown)
        LitRoom.touch(cct, cct.width / 2f, cct.height / 2f)
        // Any temperature other than 3000 counts as a change made by the tap.
        assertNotEquals(3000, light(WHITE).temperature)

        val plug = open(room, list, 2)
        assertTrue(plug.findViewById<View>(R.id.switchContainer).isShown)
        plug.findViewById<View>(R.id.rrsDetailsTurnON).performClick()
        LitRoom.idle(500)
        assertTrue(light(PLUG).on)

        val dimmable = open(room, list, 3)
        val dial = dimmable.findViewById<View>(R.id.customseekBar)
        LitRoom.touch(dial, dial.width.toFloat(), dial.height / 2f) // a quarter of the way round
        assertEquals(12, light("BR30 Dim-0004").lightness)
    }

    @Test
    fun deviceIsRenamedAndMovedToARoomMadeOnTheWay() {
        val (room, list) = devices()
        val node = open(room, list, 1)
        // saved unchanged, the screen is not left behind the progress dialog
        shadowOf(node).clickMenuItem(R.id.rename)
        node.dialog<AddEditDialog>().requireView().findViewById<View>(R.id.btn_yes).performClick()
        LitRoom.idle(500)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(node).clickMenuItem(R.id.rename)
        val rename = node.dialog<AddEditDialog>().requireView()
        assertEquals("BR30 TW", rename.findViewById<EditText>(R.id.editTextName).text.toString())
        rename.findViewById<EditText>(R.id.editTextName).setText("Desk")
        rename.findViewById<View>(R.id.btn_yes).performClick()
        LitRoom.idle(2000)
        assertEquals("Desk", node.findViewById<TextView>(R.id.textViewName).text.toString())
        // The rename keeps the suffix after the dash, so "BR30 TW-0002" becomes "Desk-0002", and
        // the device now sits at the end of the engine's group list.
        assertEquals(listOf(COLOUR, PLUG, "Desk-0002"), engine.getGroupComponent(ROOM))

        shadowOf(node).clickMenuItem(R.id.move)
        // Add room in the move dialog starts CreateRoomActivity. Typing "Study" and tapping the
        // first filtered row finishes that screen.
        node.dialog<RoomListDialog>().requireView().findViewById<View>(R.id.buttonAddRoom).performClick()
        val create: CreateRoomActivity = LitRoom.next(node)
        create.findViewById<EditText>(R.id.editTextSearch).setText("Study")
        LitRoom.idle(500)
        create.findViewById<RecyclerView>(R.id.recyclerViewFilteredRooms).getChildAt(0).performClick()
        LitRoom.until { create.isFinishing }
        // Hands the finished room screen's result to the node page, which started it for a result.
        LitRoom.answer(create, node)
        LitRoom.idle(2000)
        assertEquals(listOf("Desk-0002"), engine.getGroupComponent("Study"))
        // The move then opens the new room's page from the node screen.
        val study: RoomActivity = LitRoom.next(node)
        assertEquals("Study", study.findViewById<TextView>(R.id.textViewName).text.toString())

        val desk = open(study, study.findViewById(R.id.recyclerViewDevices), 0)
        shadowOf(desk).clickMenuItem(R.id.move)
        val rooms = desk.dialog<RoomListDialog>().requireView().findViewById<RecyclerView>(R.id.recyclerViewRooms)
        // With the device now in Study, the move dialog lists Kitchen first.
        assertEquals(ROOM, rooms.getChildAt(0).findViewById<TextView>(R.id.textViewRoomName).text.toString())
        rooms.getChildAt(0).findViewById<View>(R.id.rlRoomDataHolder).performClick()
        LitRoom.idle(2000)
        // Moving back puts "Desk-0002" at the end of Kitchen's list again.
        assertEquals(listOf(COLOUR, PLUG, "Desk-0002"), engine.getGroupComponent(ROOM))
    }

    @Test
    fun resetOfAnOutOfRangeDeviceTimesOutAndIsRetried() {
        val (room, list) = devices()
        val node = open(room, list, 0)
        val uuid = light(COLOUR).uuid
        // Made unreachable before the delete is confirmed, so the reset cannot reach the light.
        SimulatedMesh.setReachable(uuid, false)
        shadowOf(node).clickMenuItem(R.id.delete)
        node.dialog<ConfirmationDialog>().requireView().findViewById<View>(R.id.btn_yes).performClick()
        // After 15.5 s the retry AlertDialog is showing and the device is still in the room.
        LitRoom.idle(15500)
        val retry = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(retry.isShowing)
        assertTrue(COLOUR in engine.getGroupComponent(ROOM))

        // Reachable again before retrying, so the retried reset reaches the light.
        SimulatedMesh.setReachable(uuid, true)
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        LitRoom.idle(61000) // the first reset is given up after a minute, then the retry goes
        // After the retry, the device has left the group, the light's name is cleared and the page
        // is finishing.
        assertEquals(listOf(WHITE, PLUG), engine.getGroupComponent(ROOM))
        assertNull(SimulatedMesh.light(uuid).name)
        assertTrue(node.isFinishing)
    }
}
