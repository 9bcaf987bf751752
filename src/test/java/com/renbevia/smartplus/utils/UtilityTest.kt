/*
 * Robolectric tests of Utility's firmware lookups, which find a device name's model entry in a
 * JSON object keyed by model name, and of checkForNetwork, which compares the cloud user's network
 * JSON version with a local one.
 */
package com.renbevia.smartplus.utils

import co.welvevio.thincloud.tcsdk.thincloud.models.Custom
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilityTest {

    /**
     * trimMargin strips the indent and "|" from the second line only; the newline left inside is
     * plain JSON whitespace.
     */
    private val firmwareList = """{"A19 RGBW":{"fwFile":"http://fw/a19.bin","version":"1.2.0","deviceTypeId":"a19-rgbw"},
        |"T-LMOS-Outlet":{"fwFile":"http://fw/outlet.bin","version":"2.0.1","deviceTypeId":"outlet"}}""".trimMargin()

    @Test
    fun firmwareEntryIsFoundForEachDeviceNameForm() {
        assertEquals("http://fw/a19.bin", Utility.getFirmwareUrlFromResponse(firmwareList, "A19 RGBW-0A1B"))
        assertEquals("http://fw/a19.bin", Utility.getFirmwareUrlFromResponseEx(firmwareList, "A19RGBW-H-0A1B"))
        assertEquals("2.0.1", Utility.getVersionFromResponse(firmwareList, "T-LMOS-Outlet-215"))
        assertEquals("outlet", Utility.getDeviceTypeIdFromResponse(firmwareList, "T-LMOS-Outlet-215"))
        assertEquals("", Utility.getFirmwareUrlFromResponse(firmwareList, "BR30 Tunable-0001"))
        // An unlisted model gives an empty URL, yet a type id the list does not hold, so Utility
        // supplies it.
        assertEquals("renbevia-a60-tw", Utility.getDeviceTypeIdFromResponse(firmwareList, "BR30 Tunable-0001"))
    }

    @Test
    fun cloudNetworkIsNewerOnlyWithAHigherVersion() {
        val user = User().custom(Custom().networkJsonName("meshNetwork").networkJsonVersion(5))
        assertTrue(Utility.checkForNetwork(user, 4))
        // Equal versions are not newer; without a network JSON name even 9 over 4 gives false.
        assertFalse(Utility.checkForNetwork(user, 5))
        assertFalse(Utility.checkForNetwork(User().custom(Custom().networkJsonVersion(9)), 4))
    }
}
