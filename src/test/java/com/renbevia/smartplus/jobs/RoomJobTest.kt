/*
 * Creates, renames and deletes rooms through the UI and checks each step against the engine's
 * group list. Two helpers carry the UI work. pick types into the create-room search and clicks the
 * listed row with the wanted name. dialog steps once and returns the view of a DialogFragment
 * tagged with its class's simple name. Rooms are mesh groups, so engine.allGroups is the expected
 * state after every action; the last step provisions a light so that deletion is refused.
 */
package com.renbevia.smartplus.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.WarningDialog
import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer

/** Rooms are created from Home's name list (a used name refused), renamed, and deleted when empty. */
@RunWith(RobolectricTestRunner::class)
class RoomJobTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    private val engine get() = MeshEngineManager.shared.mEngine
    @get:Rule
    val program = Program()

    /**
     * Typing filters the list, and after run(1) the row with the exact name is clicked. Only rows
     * currently laid out as children are searched. If no row carries the name, first throws
     * NoSuchElementException, so the test fails at this point when the room is not offered.
     */
    private fun pick(createRoom: CreateRoomActivity, typed: String, name: String) {
        createRoom.findViewById<EditText>(R.id.editTextSearch).setText(typed)
        program.run(1)
        val rooms = createRoom.findViewById<RecyclerView>(R.id.recyclerViewFilteredRooms)
        (0 until rooms.childCount).map { rooms.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textViewRoomName).text == name }
            .findViewById<View>(R.id.rlRoomDataHolder).performClick()
    }

    /**
     * The run(1) lets a just-shown dialog commit. The cast fails if no fragment has that tag, and
     * requireView throws if the dialog has no view yet.
     */
    private fun dialog(activity: AppCompatActivity, type: Class<*>): View {
        program.run(1)
        return (activity.supportFragmentManager.findFragmentByTag(type.simpleName) as DialogFragment).requireView()
    }

    @Test
    fun roomsAreCreatedRenamedAndDeleted() {
        val home = program.localControlToHome()
        home.findViewById<View>(R.id.buttonAddRoom).performClick()
        // Typing "Kit" is enough to list "Kitchen"; picking it creates the group and opens its
        // room screen.
        pick(program.next() as CreateRoomActivity, "Kit", "Kitchen")
        val kitchen = program.next() as RoomActivity
        assertEquals(listOf("Kitchen"), engine.allGroups)

        // a name in use is refused; a typed name that is not on the list is offered too
        home.findViewById<View>(R.id.buttonAddRoom).performClick()
        val createRoom = program.next() as CreateRoomActivity
        pick(createRoom, "Kitchen", "Kitchen")
        program.run(1)
        // Picking a name already in use launches nothing, so no intent is waiting.
        assertNull(program.nextIntent())
        // The same create screen is reused: replacing the search text with a new name offers that
        // name as a row of its own.
        pick(createRoom, "Garage", "Garage")
        val garage = program.next() as RoomActivity
        assertEquals(listOf("Kitchen", "Garage"), engine.allGroups)

        shadowOf(garage).clickMenuItem(R.id.rename_room)
        dialog(garage, com.renbevia.smartplus.presentation.components.AddEditDialog::class.java).let {
            it.findViewById<EditText>(R.id.editTextName).setText("Workshop")
            it.findViewById<View>(R.id.btn_yes).performClick()
        }
        // The rename reaches the engine after the dialog closes, so the list is read only after
        // more steps.
        program.run(2)
        assertEquals(listOf("Kitchen", "Workshop"), engine.allGroups)

        shadowOf(garage).clickMenuItem(R.id.delete_room)
        dialog(garage, com.renbevia.smartplus.presentation.components.ConfirmationDialog::class.java)
            .findViewById<View>(R.id.btn_yes).performClick()
        // Deleting finishes the room screen; the group list is read only after that.
        assertTrue(program.until { garage.isFinishing })
        assertEquals(listOf("Kitchen"), engine.allGroups)

        // a room with a light is not deleted: a warning says so
        engine.provisionDevice("Kitchen", SimulatedMesh.addLight("A19 RGBW", 7), "A19-1")
        program.run(10)
        shadowOf(kitchen).clickMenuItem(R.id.delete_room)
        // Finding the warning dialog is itself the check, since dialog fails when it is absent;
        // the group list must stay as it was.
        dialog(kitchen, WarningDialog::class.java)
        assertEquals(listOf("Kitchen"), engine.allGroups)
    }
}
