/*
 * Opens the page behind OnBoarding's buttonAppleHomeKit. The page must list one light advertised
 * as mesh and one advertised with mesh = false, labelled Enable and Update. The server holds a
 * firmware entry for the "BR30 White" model. Tapping Update on the non-mesh light must write that
 * image to it and end with NoNeedOtaTipView shown. The help button must start an ACTION_VIEW
 * intent.
 */
package com.renbevia.smartplus.presentation.refactor_view.applehomekit

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.DeviceJobs
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.DeviceJobs.texts
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NoNeedOtaTipView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer

/** Apple HomeKit page: a HomeKit light (not a mesh one) is found and its HomeKit firmware updated over the air. */
@RunWith(RobolectricTestRunner::class)
class AppleHomeKitActivityTest {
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
    fun aHomeKitLightIsUpdatedOverTheAir() {
        DeviceJobs.phone()
        DeviceJobs.advertise(SimulatedMesh.addLight("A19 Color-01A2", 7))
        val homeKit = SimulatedMesh.addLight("BR30 White-H03B4", 8)
        DeviceJobs.advertise(homeKit, mesh = false)
        // Three leading bytes then 1000 bytes, giving 1003 in all, so copyOfRange(1000, 1003)
        // below is exactly the image's last three bytes.
        val image = byteArrayOf(3, 0, 1) + ByteArray(1000) { it.toByte() }
        ThinCloudServer.addFirmware("firmware.txt", "BR30 White", "3.0.1", "br30-white", "br30-homekit.bin", image)
        val onBoarding = program.launch()
        onBoarding.findViewById<Button>(R.id.buttonAppleHomeKit).performClick()
        val page = program.next() as AppleHomeKitActivity
        val list = page.findViewById<RecyclerView>(R.id.recyclerAppleDevice)
        assertTrue(program.until { list.childCount == 2 })
        // Looks the row up by its text on every call, since the test does not fix the order of the
        // two rows.
        val button = { name: String -> (0 until list.childCount).map(list::getChildAt).first { name in texts(it) }.findViewById<TextView>(R.id.buttonAppleEnable) }
        assertEquals("Enable", button("A19 Color-01A2").text)
        assertEquals("Update", button("BR30 White-H03B4").text)

        button("BR30 White-H03B4").performClick()
        assertTrue(program.until { page.findViewById<NoNeedOtaTipView>(R.id.noNeedOtaTipView).isShown })
        // The last write to the light must carry the image's final three bytes, showing that the
        // transfer ran to the image's end.
        assertArrayEquals(image.copyOfRange(1000, 1003), DeviceJobs.lastWritten(homeKit))

        page.findViewById<View>(R.id.buttonHelp).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).nextStartedActivity.action)
    }
}
