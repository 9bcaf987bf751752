/*
 * Feeds brightness answers straight into the fragment's command closure, then checks the room
 * slider and the percent label. Worked example: A19-0001 answers 70, which is capped at 50, and
 * its second answer of 10 is ignored, while A19-0002 answers 30. The mean is (50+30)/2 = 40, which
 * is 80% of 50.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshState
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A room's brightness is the mean of its members' answers (each at most 50), shown in percent (at least 1),
 * once every member has answered; a second answer of the same member is not counted.
 */
@RunWith(RobolectricTestRunner::class)
class MasterControlFragmentTest {

    @Test
    fun roomBrightnessIsTheMeanOfItsMembersInPercent() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The room name is put into the activity-scoped RoomViewModel before the fragment is
        // added.
        ViewModelProvider(activity)[RoomViewModel::class.java].groupName = "Kitchen"
        val fragment = MasterControlFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val answers = MasterControlFragmentOnViewCreatedCmdClosure(fragment, AtomicReference(false), mutableMapOf(), 2)
        val success = MeshState.ENGINE_SUCCESS.value
        answers(MeshCommand.BRIGHTNESS_GET, success, "A19-0001", 1, 70, 0)
        answers(MeshCommand.BRIGHTNESS_GET, success, "A19-0001", 1, 10, 0)
        answers(MeshCommand.BRIGHTNESS_GET, success, "A19-0002", 1, 30, 0)
        // Runs the UI updates posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle()

        val view = fragment.requireView()
        assertEquals(80, view.findViewById<SeekBar>(R.id.seekBarRoom).progress)
        assertEquals("80%", view.findViewById<TextView>(R.id.textProgressPercent).text.toString())

        // A single member at 0 gives 0%, which is raised to the minimum of 1.
        fragment.handleBrightnesses(mutableMapOf("A19-0001" to 0))
        assertEquals(1, view.findViewById<SeekBar>(R.id.seekBarRoom).progress)
    }
}
