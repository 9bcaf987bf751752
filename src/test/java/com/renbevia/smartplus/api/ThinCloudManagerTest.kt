package com.renbevia.smartplus.api

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.welvevio.thincloud.tcsdk.thincloud.models.AccessToken
import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renbevia.smartplus.api.model.NetWorkFileBean
import com.renbevia.smartplus.cloud.ThinCloudInitialiser
import com.renbevia.smartplus.SignedInUser
import com.renbevia.smartplus.room.AppDatabase
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import standin.cloud.ThinCloudServer
import java.text.SimpleDateFormat

/** ThinCloudManager's calls against the cloud stand-in, with the answers the view models and services branch on. */
@RunWith(RobolectricTestRunner::class)
class ThinCloudManagerTest {

    /**
     * code is 0 on success and obj is null on error.
     */
    private class Answer(val cmd: String, val success: Boolean, val code: Int, val obj: Any?, val message: String?)


    @Before
    fun setUp() {
        ThinCloudServer.start()
        ThinCloudInitialiser(ApplicationProvider.getApplicationContext()).initialise()
    }

    private fun call(block: (ITCManagerCallback) -> Unit): Answer {
        var answer: Answer? = null
        // Both callbacks only record the answer; a later callback replaces an earlier one.
        block(object : ITCManagerCallback {
            override fun responseSuccess(cmd: String, obj: Any?) {
                answer = Answer(cmd, true, 0, obj, null)
            }

            override fun responseError(cmd: String, code: Int, message: String?) {
                answer = Answer(cmd, false, code, null, message)
            }
        })
        // A 10-second wall-clock limit, idling the main looper so that answers posted there
        // arrive.
        val end = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // With no callback in time, the test fails here rather than reading a null.
        return answer ?: throw AssertionError("no answer")
    }

    @Test
    fun userAndNetworkFile() {
        val email = SignedInUser.account()

        val network = """{"meshName":"Home","provisioners":[{"provisionerName":"phone"}],"nodes":[]}"""
        // Before the first put the file does not exist, so the answer is 404.
        assertEquals(404, call { ThinCloudManager.getNetworkFile("meshNetwork", it) }.code)
        assertTrue(call { ThinCloudManager.putNetworkFile("meshNetwork", network, it) }.success)
        // obj is the raw Retrofit Response, and its body can be read only once.
        val file = call { ThinCloudManager.getNetworkFile("meshNetwork", it) }.obj as Response<ResponseBody>
        val bean = Gson().fromJson(file.body()!!.string(), NetWorkFileBean::class.java)
        assertEquals("phone", bean.provisioners!![0].provisionerName)

        call { ThinCloudManager.updateUserWithName("Ann", "Lee", email, it) }
        val user = (call { ThinCloudManager.getUser(it) }.obj as Response<User>).body()!!
        // First and last name are stored joined by two dollar signs: "Ann$$Lee".
        assertEquals("Ann$\$Lee", user.name())

        // After the deletion the same token's getUser answers 404.
        assertTrue(call { ThinCloudManager.deleteUser(user.userId(), it) }.success)
        // ThinCloudSyncService treats 404 as "account deleted"
        assertEquals(404, call { ThinCloudManager.getUser(it) }.code)
    }

    @Test
    fun devices() {
        SignedInUser.account()
        val custom = JsonObject().apply {
            addProperty("deviceMeshName", "A19-0001")
            addProperty("power", true)
            addProperty("brightness", 100)
        }
        val created = call { ThinCloudManager.createDevice(Device().devicetypeId("sylvania-a19-c").physicalId("1").custom(custom), it) }
        val id = (created.obj as Response<Device>).body()!!.deviceId()
        // Creating the device also stores it locally, with deviceMeshName as the device name.
        assertTrue(AppDatabase.getInstance().deviceDao.devices.any { it.deviceId == id && it.deviceName == "A19-0001" })

        // The update sends only power, so brightness must survive it (checked below).
        assertTrue(call { ThinCloudManager.updateDeviceWithID(id, JsonObject().apply { addProperty("power", false) }, it) }.success)
        val devices = (call { ThinCloudManager.getDevices(it) }.obj as Response<List<Device>>).body()!!
        assertEquals(false, devices.single().custom()["power"].asBoolean)
        assertEquals(100, devices.single().custom()["brightness"].asInt)
        // parse throws, and so fails the test, if createdAt is not in this format.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(devices.single().createdAt())

        assertTrue(call { ThinCloudManager.deleteDevice(id, it) }.success)
        assertTrue(AppDatabase.getInstance().deviceDao.devices.none { it.deviceId == id })
        // A second delete of the same id answers 404, and so does an update of it.
        assertEquals(404, call { ThinCloudManager.deleteDevice(id, it) }.code)
        assertEquals(404, call { ThinCloudManager.updateDeviceWithID(id, custom, it) }.code)
    }
}
