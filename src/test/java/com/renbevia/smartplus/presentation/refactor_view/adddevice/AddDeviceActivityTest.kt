/*
 * Drives the add-device screen end to end. It signs a user in, sets up a phone with two advertised
 * lights, launches to the Kitchen room and opens the add screen's scan list. Provisioning one
 * light is checked through the view model's recorded stages, the light's on/off changes, its group
 * and the engine's group. The rename goes through AddEditDialog and is checked in the local
 * database, on the light, in the engine and in the row. A restart to Home then lets the cloud's
 * device list be read.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.DeviceJobs
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.DeviceJobs.texts
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SignedInUser
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.ThinCloudServer

/**
 * Room → add: the scan lists the unprovisioned lights; one is provisioned into the room, blinked, renamed;
 * the cloud's device list takes it.
 */
@RunWith(RobolectricTestRunner::class)
class AddDeviceActivityTest {
    companion object {
        // before the application is made, so that it talks to the stand-in cloud
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    @get:Rule
    val program = Program()

    @Test
    fun aScannedLightJoinsTheRoomAndTheCloudListBlinksAndIsRenamed() {
        SignedInUser.signIn(program.app as SmartPlusApplication)
        DeviceJobs.phone()
        val a19 = SimulatedMesh.addLight("A19 Color-01A2", 7)
        DeviceJobs.advertise(a19, SimulatedMesh.addLight("BR30 White-03B4", 8))
        program.launch()
        program.next()
        DeviceJobs.room(program, "Kitchen").findViewById<Button>(R.id.buttonAddDevice).performClick()
        val add = program.next() as AddDeviceActivity
        val list = add.findViewById<RecyclerView>(R.id.recyclerViewAddDevice)
        // The row index of the A19 light is found by its text, since the test does not assume the
        // scan order.
        assertTrue(program.until { list.childCount == 2 })
        val a19Row = (0 until 2).first { "A19 Color-01A2" in texts(list.getChildAt(it)) }
        // A lambda, so each use fetches the child at that index again rather than holding a view
        // the list may have rebound.
        val row = { list.getChildAt(a19Row) }

        row().findViewById<View>(R.id.ivProvisionDevice).performClick()
        // A back press while provisioning runs must leave the screen open; the back press after
        // the rename does finish it.
        add.onBackPressed()
        assertFalse(add.isFinishing)
        val light = SimulatedMesh.light(a19)
        val blinks = mutableListOf<Boolean>()
        // Records each change of the light's on state rather than each poll. The first read adds
        // the starting state, so six entries mean the start plus five transitions.
        program.until {
            if (blinks.lastOrNull() != light.on) blinks += light.on
            blinks.size >= 6
        }
        // the stages shown (20, 40, 60, 80, 100 %), then the end of provisioning
        assertEquals(listOf(2, 3, 6, 4, 5, 7), add.mViewModel.mProvisionState)
        assertEquals(listOf(true, false, true, false, true, false), blinks.take(6))
        assertEquals("Kitchen", light.group)
        assertEquals(listOf("A19 Color-01A2"), MeshEngineManager.shared.mEngine.getGroupComponent("Kitchen"))

        row().findViewById<View>(R.id.tvRenameDevice).performClick()
        program.run(1)
        val dialog = add.supportFragmentManager.findFragmentByTag(AddEditDialog::class.java.simpleName)!!.requireView()
        dialog.findViewById<EditText>(R.id.editTextName).setText("Desk")
        dialog.findViewById<Button>(R.id.btn_yes).performClick()
        // The saved name keeps the scanned name's suffix after the dash: typing "Desk" for "A19
        // Color-01A2" gives "Desk-01A2". The next checks read that name on the light, in the
        // engine and in the row.
        program.until { AppDatabase.getInstance().provisionedDeviceDao.getDevicesFromName("Desk-01A2").isNotEmpty() }
        assertEquals("Desk-01A2", light.name)
        assertEquals(listOf("Desk-01A2"), MeshEngineManager.shared.mEngine.getGroupComponent("Kitchen"))
        assertTrue("Desk" in texts(row()))
        add.onBackPressed()
        assertTrue(add.isFinishing)

        // the signed-in user's cloud device list takes the new device when the program starts again
        program.restartToHome()
        val cloud = ThincloudAPI.getInstance().spec
        // Polls the cloud's device list, mapping each device's custom deviceMeshName, until it is
        // exactly the one renamed device.
        assertTrue(program.until { cloud.devices.execute().body()!!.map { it.custom()["deviceMeshName"].asString } == listOf("Desk-01A2") })
    }
}
