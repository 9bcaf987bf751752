/*
 * Follows a first start with nobody signed in. Local control leads through Welcome to Home,
 * leaving only the all-devices group and a network JSON stored for the user id kept in
 * preferences. After a room and a light are added and the program restarts, the mesh is reopened
 * with them and connects. The ThinCloudServer request count taken at the start must be unchanged
 * at the end.
 */
package com.renbevia.smartplus.jobs

import android.view.View
import androidx.preference.PreferenceManager
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.ThinCloudServer

/**
 * Jobs 1 and 2: Local control sets the mesh network up; the next start opens that network and goes straight on to Home.
 * Nobody is signed in: the cloud hears nothing from the phone.
 */
@RunWith(RobolectricTestRunner::class)
class LocalControlJobTest {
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
    fun localControlSetsUpTheNetworkAndTheNextStartOpensIt() {
        // This is a baseline count. The server runs for the whole class, so only the difference
        // matters.
        val cloudRequests = ThinCloudServer.requestCount()
        program.launch().findViewById<View>(R.id.buttonLocalControl).performClick()
        assertTrue(program.next() is WelcomeActivity)
        assertTrue(program.next() is HomeActivity)
        // At first only the all-devices group exists. allGroups, checked later, leaves it out.
        assertEquals(listOf("SYLVANIA_ALL_DEVICE_GROUP"), engine.allGroupsIncludeMaster)
        // If user_id is missing the default is "", and single then finds no row and fails.
        val userId = PreferenceManager.getDefaultSharedPreferences(program.app).getString("user_id", "")
        assertTrue(AppDatabase.getInstance().userDao.users.single { it.userId == userId }.networkJson!!.isNotEmpty())

        // a light joins the network, then the phone starts the program again
        engine.createGroup("Kitchen")
        // The group is given time to settle before a light is provisioned into it.
        program.run(5)
        engine.provisionDevice("Kitchen", SimulatedMesh.addLight("A19 RGBW", 7), "A19-1")
        program.run(10)
        program.restartToHome()
        assertEquals(listOf("Kitchen"), engine.allGroups)
        assertEquals(listOf("A19-1"), engine.getGroupComponent("Kitchen"))
        assertTrue(program.until { engine.isNetworkConnected })
        // An unchanged count means no request from this run reached the cloud.
        assertEquals(cloudRequests, ThinCloudServer.requestCount())
    }
}
