package com.renbevia.smartplus.presentation.refactor_view.adddevice

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.DeviceJobs
import com.renbevia.smartplus.DeviceJobs.idle
import com.renbevia.smartplus.DeviceJobs.idleUntil
import com.renbevia.smartplus.DeviceJobs.next
import com.renbevia.smartplus.DeviceJobs.texts
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: Room → add: the scan lists the unprovisioned lights; one is provisioned into the room, blinked, renamed. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceActivityTest {

    @Test
    fun aScannedLightJoinsTheRoomBlinksAndIsRenamed() {
        DeviceJobs.phone()
        val a19 = SimulatedMesh.addLight("A19 Color-01A2", 7)
        DeviceJobs.advertise(a19, SimulatedMesh.addLight("BR30 White-03B4", 8))
        val home = DeviceJobs.home()
        MeshEngineManager.shared.mEngine.createGroup("Kitchen")
        idle(2000)
        home.onMeshGroupClick("Kitchen", 0, true, 0)
        val room = next<RoomActivity>(home)
        room.findViewById<Button>(R.id.buttonAddDevice).performClick()
        val add = next<AddDeviceActivity>(room)
        val list = add.findViewById<RecyclerView>(R.id.recyclerViewAddDevice)
        idleUntil { list.childCount == 2 }
        val a19Row = (0 until 2).first { "A19 Color-01A2" in texts(list.getChildAt(it)) }
        val row = { list.getChildAt(a19Row) }

        row().findViewById<View>(R.id.ivProvisionDevice).performClick()
        add.onBackPressed()
        assertFalse(add.isFinishing)
        val progress = mutableListOf<Int>()
        val light = SimulatedMesh.light(a19)
        val blinks = mutableListOf<Boolean>()
        idleUntil {
            row().findViewById<ProgressBar>(R.id.pBarAddDeviceUpdate).progress.let { if (progress.lastOrNull() != it) progress += it }
            if (blinks.lastOrNull() != light.on) blinks += light.on
            blinks.size >= 6
        }
        assertEquals(listOf(20, 40, 60, 80, 100), progress.filter { it > 0 })
        assertEquals(listOf(true, false, true, false, true, false), blinks.take(6))
        assertEquals("Kitchen", light.group)
        assertEquals(listOf("A19 Color-01A2"), MeshEngineManager.shared.mEngine.getGroupComponent("Kitchen"))

        row().findViewById<View>(R.id.tvRenameDevice).performClick()
        idle(100)
        val dialog = add.supportFragmentManager.findFragmentByTag(AddEditDialog::class.java.simpleName)!!.requireView()
        dialog.findViewById<EditText>(R.id.editTextName).setText("Desk")
        dialog.findViewById<Button>(R.id.btn_yes).performClick()
        idleUntil { AppDatabase.getInstance().provisionedDeviceDao.getDevicesFromName("Desk-01A2").isNotEmpty() }
        assertEquals("Desk-01A2", light.name)
        assertEquals(listOf("Desk-01A2"), MeshEngineManager.shared.mEngine.getGroupComponent("Kitchen"))
        assertTrue("Desk" in texts(row()))
        add.onBackPressed()
        assertTrue(add.isFinishing)
    }
}
