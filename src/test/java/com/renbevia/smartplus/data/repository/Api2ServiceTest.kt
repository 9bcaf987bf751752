/*
 * Registers a 3000-byte firmware with ThinCloudServer and reads the firmware list through
 * Api2Service.api. It finds the entry keyed by the model name and downloads the file named in its
 * fwFile field through downLoadTaskApi, comparing the bytes. A request for a file that does not
 * exist must end with code 404.
 */
package com.renbevia.smartplus.data.repository

import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.ThinCloudServer

/** The firmware list and file, from the server of the setting firmware.url, as the firmware screens read them. */
@RunWith(RobolectricTestRunner::class)
class Api2ServiceTest {

    @Test
    fun firmwareListAndFile() = runBlocking {
        // it.toByte() wraps at 256, so the bytes run 0..255 repeatedly. A shifted or truncated
        // download therefore changes the comparison.
        val data = ByteArray(3000) { it.toByte() }
        ThinCloudServer.addFirmware("mesh.txt", "A19 Color", "2.1.0", "sylvania-a19-c", "a19-color.bin", data)

        val list = ApiResponse(Api2Service.api.checkFirmwareUpdate())
        assertEquals(200, list.code)
        val entry = JSONObject(list.body).getJSONObject("A19 Color")
        assertEquals("2.1.0", entry.getString("version"))
        assertArrayEquals(data, Api2Service.downLoadTaskApi.download(entry.getString("fwFile")).bytes())

        // ApiResponse is built either from the response or from a thrown exception. The test
        // requires code 404 on whichever path is taken.
        val missing = try {
            ApiResponse(Api2Service.downLoadTaskApi.download(ThinCloudServer.firmwareUrl() + "files/none.bin"))
        } catch (e: Exception) {
            ApiResponse<ResponseBody>(e)
        }
        assertEquals(404, missing.code)
    }
}
