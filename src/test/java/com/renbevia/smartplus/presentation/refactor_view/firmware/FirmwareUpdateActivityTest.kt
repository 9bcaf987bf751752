/*
 * Reaches Home by local control, provisions two lights into Kitchen with a mesh.txt firmware entry
 * for each model, then opens the firmware page from the navigation menu. Tapping the first row
 * must run the check, the download and the over-the-air write through to the success text.
 * Download progress is collected from the view model's LiveData, and update progress is read from
 * the row. Afterwards that light reports the listed version. For the second row, the update is
 * cancelled through ConfirmationDialog; its version must stay as before and its progress container
 * must hide.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.google.android.material.navigation.NavigationView
import com.renbevia.smartplus.DeviceJobs
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.DeviceJobs.texts
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.ThinCloudServer

/**
 * Home → Firmware update lists every mesh device; a device's version is read and compared with the mesh
 * firmware list, the newer firmware is downloaded and written over the air to the end; an update can be cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateActivityTest {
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
    fun aDeviceGetsTheListedFirmwareOverTheAirAndAnUpdateIsCancelled() {
        DeviceJobs.phone()
        val a19 = SimulatedMesh.addLight("A19 Color-01A2", 7)
        val br30 = SimulatedMesh.addLight("BR30 White-03B4", 8)
        // Each image is three bytes equal to the version the light is expected to report after the
        // update, then 64 KiB of zeros.
        ThinCloudServer.addFirmware("mesh.txt", "A19 Color", "1.1.0", "a19-color", "a19-1.1.0.bin", byteArrayOf(1, 1, 0) + ByteArray(65536))
        ThinCloudServer.addFirmware("mesh.txt", "BR30 White", "1.2.0", "br30-white", "br30-1.2.0.bin", byteArrayOf(1, 2, 0) + ByteArray(65536))
        val home = program.localControlToHome()
        val engine = MeshEngineManager.shared.mEngine
        engine.createGroup("Kitchen")
        engine.provisionDevice("Kitchen", a19, "A19 Color-01A2")
        engine.provisionDevice("Kitchen", br30, "BR30 White-03B4")
        // The page can list the devices only after the network is connected and both devices are
        // in the group, so this waits for both.
        assertTrue(program.until(20) { engine.isNetworkConnected && engine.getGroupComponent("Kitchen").size == 2 })

        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navFirmwareUpdate, 0)
        val page = program.next() as FirmwareUpdateActivity
        val list = page.findViewById<RecyclerView>(R.id.rvUpdateDeviceList)
        assertEquals(listOf("A19 Color", "BR30 White"), (0 until list.childCount).map { texts(list.getChildAt(it)).first() })
        // Rows are picked by index, relying on the order asserted just above.
        val row = { name: String -> list.getChildAt(if (name == "A19 Color") 0 else 1) }
        val downloads = mutableListOf<Pair<Int, Int>>()
        // observeForever collects every emitted pair of otaState and progress, not just the
        // latest, so the order of the download progress can be checked.
        page.mViewModel.mDownloadProgress.observeForever { downloads += it.otaState to it.progress }

        row("A19 Color").findViewById<View>(R.id.rlDeviceListItem).performClick()
        val seen = mutableListOf<String>()
        // Each poll builds a "status text + bar progress" string and keeps it only when the status
        // is shown and differs from the last entry, giving the sequence of distinct steps. The
        // wait ends once the success text appears anywhere in the window.
        program.until(20) {
            val status = row("A19 Color").findViewById<TextView>(R.id.tvUpdateStatus)
            val step = status.text.toString() + " " + row("A19 Color").findViewById<ProgressBar>(R.id.pBarFirmwareUpdate).progress
            if (status.isShown && seen.lastOrNull() != step) seen += step
            "Firmware updated successfully." in texts(page.window.decorView)
        }
        assertTrue(seen.first().startsWith("Retrieving update"))
        // The last download emission has state 2 and progress 100. The state-1 emissions must
        // number more than two and never go down.
        assertEquals(2 to 100, downloads.last())
        assertTrue(downloads.filter { it.first == 1 }.map { it.second }.let { it.size > 2 && it == it.sorted() })
        // In each "Updating" step, the number after the first space is the bar's progress, which
        // must also number more than two readings and never go down.
        assertTrue(seen.filter { it.startsWith("Updating") }.map { it.substringAfter(" ").toInt() }.let { it.size > 2 && it == it.sorted() })
        assertArrayEquals(byteArrayOf(1, 1, 0), SimulatedMesh.light(a19).firmwareVersion)

        row("BR30 White").findViewById<View>(R.id.rlDeviceListItem).performClick()
        // Cancel is tapped only once the update is underway: progress above zero and the updating
        // text shown in the row.
        program.until { row("BR30 White").findViewById<ProgressBar>(R.id.pBarFirmwareUpdate).progress > 0 && "Updating…" in texts(row("BR30 White")) }
        page.findViewById<View>(R.id.tvFirmwareCancel).performClick()
        program.until { page.supportFragmentManager.findFragmentByTag(ConfirmationDialog::class.java.simpleName)?.view != null }
        page.supportFragmentManager.findFragmentByTag(ConfirmationDialog::class.java.simpleName)!!.requireView()
            .findViewById<Button>(R.id.btn_yes).performClick()
        assertTrue(program.until(1) { "Firmware update cancelled." in texts(page.window.decorView) })
        // Gives the cancel three more units of program time before the light's version is read.
        program.run(3)
        // The light still reports 1.0.0, not the listed 1.2.0, so the cancelled write did not take
        // effect.
        assertArrayEquals(byteArrayOf(1, 0, 0), SimulatedMesh.light(br30).firmwareVersion)
        assertTrue(!row("BR30 White").findViewById<View>(R.id.cvDeviceProgressContainer).isShown)
    }
}
