package com.renbevia.smartplus.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnvTest {

    @Test
    fun settingsComeFromTheFileUnlessASystemPropertyOverridesThem() {
        assertEquals("smartplus-local-client", Env.THINCLOUD_CLIENTID)

        val before = System.getProperty("firmware.url")
        System.setProperty("firmware.url", "http://127.0.0.1:4321/")
        try {
            assertEquals("http://127.0.0.1:4321/", Env.FIRMWARE_URL)
        } finally {
            if (before == null) System.clearProperty("firmware.url") else System.setProperty("firmware.url", before)
        }
    }
}
