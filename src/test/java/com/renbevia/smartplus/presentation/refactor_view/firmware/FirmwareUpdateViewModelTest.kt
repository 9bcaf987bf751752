/*
 * Feeds checkOtaUpgrade pairs of model and reported version against one mesh.txt entry. For each
 * pair it checks the Triple the view model posts: an offered flag, the model and the download URL.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer

/** A device is offered the firmware of the mesh list only when the listed version is newer, part by part. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateViewModelTest {

    /**
     * A new view model per call, so no earlier answer sits in mCheckOtaUpgrade. It polls up to 500
     * times, idling the looper and sleeping 10 ms per round. The throw after fail is never
     * reached, because fail throws.
     */
    private fun check(model: String, version: String): Triple<Boolean, String, String> {
        val viewModel = FirmwareUpdateViewModel(RuntimeEnvironment.getApplication())
        viewModel.checkOtaUpgrade(model, version)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.mCheckOtaUpgrade.value?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out")
        throw IllegalStateException()
    }

    @Test
    fun firmwareIsOfferedOnlyWhenTheListedVersionIsNewer() {
        val url = ThinCloudServer.addFirmware("mesh.txt", "A19 Color", "2.1.0", "a19-color", "a19-color.bin", ByteArray(10))

        // Both "2.0.9" and "2" are offered against "2.1.0", while "2.10.0" is not. So versions
        // compare part by part as numbers, and missing parts rank lower.
        assertEquals(Triple(true, "A19 Color", url), check("A19 Color", "2.0.9"))
        assertEquals(Triple(true, "A19 Color", url), check("A19 Color", "2"))
        assertEquals(false, check("A19 Color", "2.1.0").first)
        assertEquals(false, check("A19 Color", "2.10.0").first)
        // a device that reports no version number is offered none
        assertEquals(false, check("A19 Color", "").first)
        // A model absent from the list gets false, an empty model and "Unknown Error".
        assertEquals(Triple(false, "", "Unknown Error"), check("BR30 White", "1.0.0"))
    }
}
