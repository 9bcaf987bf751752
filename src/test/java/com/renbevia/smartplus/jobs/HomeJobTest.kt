/*
 * Builds a Kitchen room with two simulated lights under local control and stores an "Evening"
 * routine in shared preferences, then restarts to Home. It checks the room row and its device
 * count, the room's turn-off button, running the routine, each drawer item opening its page, and
 * the header link leading back to OnBoarding. Each page is obtained with program.next() and closed
 * before the next item is tried.
 */
package com.renbevia.smartplus.jobs

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.about.AboutActivity
import com.renbevia.smartplus.presentation.refactor_view.firmware.FirmwareUpdateActivity
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer

/** Home lists the rooms with their device counts, switches a room, runs a routine, opens the drawer's pages, logs out. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {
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

    @Test
    fun homeListsRoomsSwitchesThemRunsRoutinesAndOpensTheDrawersPages() {
        // home is reassigned after the restart, since the activity from before it is gone.
        var home = program.localControlToHome()
        engine.createGroup("Kitchen")
        program.run(2)
        val a19 = SimulatedMesh.addLight("A19 RGBW", 7)
        val br30 = SimulatedMesh.addLight("BR30 Tunable", 8)
        engine.provisionDevice("Kitchen", a19, "A19-1")
        engine.provisionDevice("Kitchen", br30, "BR30-2")
        program.run(10)
        val evening = RoutineBean().apply {
            routineName = "Evening"
            routineTaskList.add(RoutineTaskBean("Kitchen", isGroup = true, lightness = 40))
        }
        // The routine list is keyed by "RoutineList_" plus the network name. commit() writes
        // synchronously, so the value is stored before the restart reads it.
        PreferenceManager.getDefaultSharedPreferences(program.app).edit()
            .putString("RoutineList_" + engine.mNetworkName, Gson().toJson(listOf(evening))).commit()

        // the program starts again
        home = program.restartToHome()
        assertTrue(program.until { engine.isNetworkConnected })
        val rooms = home.findViewById<RecyclerView>(R.id.recyclerViewRooms)
        program.until { rooms.childCount == 1 }
        val kitchen = rooms.getChildAt(0)
        assertEquals("Kitchen", kitchen.findViewById<TextView>(R.id.textViewName).text)
        // Two devices show as "(02)", a count padded to two digits.
        assertTrue(kitchen.findViewById<TextView>(R.id.tvDevicesCount).text.endsWith("(02)"))

        kitchen.findViewById<View>(R.id.rlGroupTurnOff).performClick()
        program.run(2)
        assertFalse(SimulatedMesh.light(a19)!!.on || SimulatedMesh.light(br30)!!.on)

        val routines = home.findViewById<RecyclerView>(R.id.routinesRecyclerView)
        assertTrue(program.until { routines.childCount == 1 })
        routines.getChildAt(0).performClick() // the routine runs on a worker thread
        // The routine sets lightness 40 and the light reports 20, the same halving seen in
        // VoiceCommandsTest (brightness 60 giving lightness 30).
        assertTrue(program.until { SimulatedMesh.light(a19)!!.lightness == 20 })

        val menu = home.findViewById<NavigationView>(R.id.navigationView).menu
        val pages = mapOf(R.id.navPreset to RoutinesActivity::class.java, R.id.navFirmwareUpdate to FirmwareUpdateActivity::class.java,
            R.id.mesh_repair to MeshRepairActivity::class.java)
        for ((item, page) in pages) {
            menu.performIdentifierAction(item, 0)
            // The opened activity must be of the expected class. It is closed before the next item
            // so that next() returns the new page.
            program.close(program.next().also { assertEquals(page, it.javaClass) })
        }
        // the legal pages: the page's address and title come with the item
        val legal = mapOf(R.id.navPrivacyPolicy to "privacypolicy", R.id.navTermOfUse to "termsofuse", R.id.navAcknowledge to "acknowledgements")
        for ((item, page) in legal) {
            menu.performIdentifierAction(item, 0)
            val about = program.next() as AboutActivity
            // Each legal item opens AboutActivity, whose WebView loads the bundled asset named for
            // that item.
            assertEquals("file:///android_asset/$page.html", shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            assertEquals(menu.findItem(item).title, about.supportActionBar!!.title)
            program.close(about)
        }

        // "Other home experiences" logs out of the local network back to OnBoarding, which stays there
        home.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<View>(R.id.linearOtherHomeExperiences).performClick()
        val onBoarding = program.next()
        assertTrue(onBoarding is OnBoardingActivity && !onBoarding.isFinishing)
        // Home finishes, so going back cannot return to it.
        assertTrue(home.isFinishing)
    }
}
