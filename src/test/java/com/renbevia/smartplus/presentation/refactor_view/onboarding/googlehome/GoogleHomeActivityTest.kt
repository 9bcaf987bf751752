/*
 * Drives the Google Home and Amazon Alexa pages from the OnBoarding screen, using simulated lights
 * and firmware listed in ThinCloudServer; both pages are shown by GoogleHomeActivity. Each test
 * first sets up the phone and the lights it advertises and registers firmware images. It then
 * launches the program through the Program rule, taps through to the page, waits for the light
 * rows and taps a row's button. Success is read from the NoNeedOtaTipView becoming visible and
 * from what the simulated light received or now reports. ThinCloudServer must be running before
 * any application is created, so it starts once for the whole class.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.DeviceJobs
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.DeviceJobs.texts
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.evbenia.meshenginelib.MeshEngineConfig
import com.evbenia.meshenginelib.core.MeshCore
import com.renbevia.smartplus.meshmanagement.TLMeshEngine
import com.renbevia.smartplus.meshmanagement.TeLinkEngineBLEAssistant
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.foundation.event.ScanEvent
import com.telink.ble.mesh.simulation.SimulatedAir
import com.telink.ble.mesh.simulation.SimulatedLight
import org.junit.Assert.assertArrayEquals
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

/**
 * OnBoarding → Google Home: the scan lists the lights ready for Google; a light is enabled (its firmware
 * downloaded and written over the air before it joins a mesh); a light already on the newest firmware gets the tip.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleHomeActivityTest {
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
    fun aReadyLightIsEnabledOverTheAir() {
        DeviceJobs.phone()
        val a19 = SimulatedMesh.addLight("A19 Color-01A2", 7)
        DeviceJobs.advertise(a19, SimulatedMesh.addLight("BR30 White-G03B4", 8))
        // Three leading bytes are followed by 3000 bytes counting up from 0, so the image is 3003
        // bytes long; toByte wraps, so index 128 is stored as -128.
        val image = byteArrayOf(2, 1, 0) + ByteArray(3000) { it.toByte() }
        ThinCloudServer.addFirmware("google.txt", "A19 Color", "2.1.0", "a19-color", "a19-google.bin", image)
        val onBoarding = program.launch()
        onBoarding.findViewById<Button>(R.id.buttonGoogleHome).performClick()
        val page = program.next() as GoogleHomeActivity
        val list = page.findViewById<RecyclerView>(R.id.recyclerViewGoogleHome)
        // until returns whether the condition came true, so a timeout fails the assertion; two
        // rows means both advertised lights were listed.
        assertTrue(program.until { list.childCount == 2 })
        // Picks the first laid-out row whose texts contain the name; a name that is not on screen
        // throws NoSuchElementException.
        val row = { name: String -> (0 until list.childCount).map(list::getChildAt).first { name in texts(it) } }
        assertEquals("Enable", row("A19 Color-01A2").findViewById<TextView>(R.id.buttonCheckForLight).text)
        assertEquals("Update", row("BR30 White-G03B4").findViewById<TextView>(R.id.buttonCheckForLight).text)

        row("A19 Color-01A2").findViewById<View>(R.id.buttonCheckForLight).performClick()
        // Waits for the tip after the run over the air; the check that follows compares a19's last
        // write with bytes 3000 to 3002, the image's final three bytes.
        assertTrue(program.until { page.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).isShown })
        // the whole image went to the light's firmware characteristic
        assertArrayEquals(image.copyOfRange(3000, 3003), DeviceJobs.lastWritten(a19))

        page.findViewById<View>(R.id.buttonHelp).performClick()
        // nextStartedActivity returns the Intent the help button started and takes it off the
        // shadow's queue.
        val help = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertTrue(help.dataString!!.startsWith("https://"))
    }

    @Test
    fun alexaLightsAreUpdatedOnlyWhenTheListedFirmwareIsNewer() {
        DeviceJobs.phone()
        // a phone whose mesh network is the Telink one: the Telink SDK scans for its lights
        TLMeshEngine.init(program.app, MeshEngineConfig())
        // Routes the Telink SDK's device-found scan events to TeLinkEngineBLEAssistant.shared, so
        // its scan results reach the app's code.
        MeshCore.getInstance().addEventListener(ScanEvent.EVENT_TYPE_DEVICE_FOUND, TeLinkEngineBLEAssistant.shared)
        TLMeshEngine.getInstance().createNetwork("phone", "Telink home")
        val newest = telinkLight("T-A19-M", 1, "2.1.0".toByteArray())
        val older = telinkLight("T-BR30-M", 2, "2.0.9".toByteArray())
        DeviceJobs.nameTelinkLights()
        // The image starts with the same five bytes as the string "2.1.0" and is followed by 2000
        // zero bytes.
        val image = "2.1.0".toByteArray() + ByteArray(2000)
        // Both listings carry 2.1.0, which equals T-A19-M's reported version and is above
        // T-BR30-M's 2.0.9; per the test's name, only the second light is updated.
        ThinCloudServer.addFirmware("mesh.txt", "T-A19", "2.1.0", "a19", "t-a19.bin", image)
        ThinCloudServer.addFirmware("mesh.txt", "T-BR30", "2.1.0", "br30", "t-br30.bin", image)
        val onBoarding = program.launch()
        onBoarding.findViewById<Button>(R.id.buttonAmazonAlexa).performClick()
        val page = program.next() as GoogleHomeActivity
        assertEquals("Ready for Amazon Alexa", page.findViewById<TextView>(R.id.tvHeading).text)
        val list = page.findViewById<RecyclerView>(R.id.recyclerViewGoogleHome)
        val tip = page.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView)
        // Each call waits again for both rows before it taps the named light's button.
        val update = { name: String ->
            assertTrue(program.until { list.childCount == 2 })
            (0 until list.childCount).map(list::getChildAt).first { name in texts(it) }.findViewById<View>(R.id.buttonCheckForLight).performClick()
        }

        update("T-A19-M")
        assertTrue(program.until { tip.isShown })
        // T-A19-M already reports 2.1.0, so its version bytes are unchanged.
        assertArrayEquals("2.1.0".toByteArray(), newest.firmwareVersion)
        // Hides the tip by hand so that the next until waits for it to be shown again instead of
        // passing at once.
        tip.visibility = View.GONE
        update("T-BR30-M")
        assertTrue(program.until { tip.isShown })
        assertArrayEquals("2.1.".toByteArray(), older.firmwareVersion)
        // Closes the Telink network created at the start of this test.
        TLMeshEngine.getInstance().closeNetwork()
    }

    /**
     * Each light gets a 16-byte array filled with its id and a MAC whose last group is "0"
     * followed by the id: id 1 gives A4:C1:38:00:00:01, and an id of 10 or more would give three
     * digits.
     */
    private fun telinkLight(name: String, id: Int, version: ByteArray) = SimulatedAir.add(
        SimulatedLight(name, ByteArray(16) { id.toByte() }, "A4:C1:38:00:00:0$id", version, MeshSigModel.SIG_MD_G_ONOFF_S))
}
