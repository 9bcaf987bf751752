/*
 * Drives the whole app through the Program rule and reads the cloud side directly through
 * ThincloudAPI's spec. In the first test, a room created on the phone uploads the network file
 * with a raised networkJsonVersion, and the local user row's timestamp comes to match it. A file
 * put up by someone else with a higher version then comes down, replaces the groups and reaches
 * Home's room list. After each restart, the cloud device list is trimmed to the mesh's devices. In
 * the second test, a change made while the SDK is logged out shows Home's upload icon, and after
 * logging in, the user clicks it and confirms.
 */
package com.renbevia.smartplus.jobs

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI
import co.welvevio.thincloud.tcsdk.thincloud.models.Custom
import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.google.gson.JsonObject
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.SignedInUser
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.NetworkQueue
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.ThinCloudServer
import org.robolectric.shadows.ShadowDialog
import java9.util.concurrent.CompletableFuture

/** The signed-in user's network goes up after mesh changes with a new version, a newer one comes down. */
@RunWith(RobolectricTestRunner::class)
class CloudSyncJobTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    private val engine get() = MeshEngineManager.shared.mEngine
    @get:Rule
    val program = Program()
    private val cloud get() = ThincloudAPI.getInstance().spec

    /**
     * Returns null while the body is missing, as before the first upload.
     */
    private fun cloudNetwork(): String? = cloud.getSelfFile("meshNetwork").execute().body()?.string()
    /**
     * Reads the version from the user's custom data. It is 0 when custom or the version is absent.
     */
    private fun cloudVersion(): Int = cloud.getSelf().execute().body()!!.custom()?.networkJsonVersion() ?: 0
    /**
     * Labels each cloud device by deviceMeshName, falling back to name. A device with neither
     * throws here.
     */
    private fun cloudDevices(): List<String> = cloud.devices.execute().body()!!.map { (it.custom().get("deviceMeshName") ?: it.custom().get("name")).asString }
    /**
     * The signed-in row is the single user with a non-empty access token. Its timestamp holds the
     * local network version.
     */
    private fun localVersion(): Long = AppDatabase.getInstance().userDao.users.single { !it.accessToken.isNullOrEmpty() }.timestamp

    @Test
    fun meshChangesGoUpWithANewVersionAndANewerNetworkComesDown() {
        val home = program.signInToHome()
        assertTrue(program.until { cloudNetwork() != null })

        // a room created on this phone goes up with the version of this phone's copy
        engine.createGroup("Kitchen")
        assertTrue(program.until(20) { cloudNetwork()!!.contains("Kitchen") && cloudVersion() > 0 })
        // Waiting for NetworkQueue to stop processing ensures no upload is still in flight when
        // the two versions are compared.
        assertTrue(program.until { !NetworkQueue.instance.isProcessing && localVersion() == cloudVersion().toLong() })

        // another phone puts a newer network up: it comes down, is opened and listed
        val newer = cloudNetwork()!!.replace("Kitchen", "Office")
        cloud.putSelfFile("meshNetwork", RequestBody.create(MediaType.parse("application/json"), newer)).execute()
        cloud.updateUser("@me", User().custom(Custom().networkJsonVersion(cloudVersion() + 10))).execute()
        assertTrue(program.until(30) { engine.allGroups == listOf("Office") })
        // After the download, the local timestamp takes the cloud's version.
        assertEquals(localVersion(), cloudVersion().toLong())
        val rooms = home.findViewById<RecyclerView>(R.id.recyclerViewRooms)
        assertTrue(program.until { rooms.getChildAt(0)?.findViewById<TextView>(R.id.textViewName)?.text == "Office" })

        // the cloud's device list follows the mesh: a device of the mesh is added, one that left it is deleted
        engine.provisionDevice("Office", SimulatedMesh.addLight("A19 RGBW", 7), "A19-1")
        program.run(10)
        // A cloud device whose deviceMeshName "BR30-2" is not in the mesh. After the restart the
        // sync deletes it and keeps A19-1.
        val gone = JsonObject().apply {
            addProperty("name", "BR30")
            addProperty("deviceMeshName", "BR30-2")
            listOf("brightness", "saturation", "hue", "temperature").forEach { addProperty(it, 50) }
        }
        cloud.createDevice(Device().devicetypeId("renbevia-a60-tw").physicalId("1").custom(gone)).execute()
        program.restartToHome()
        assertTrue(program.until { cloudDevices() == listOf("A19-1") })
        // one that left it, recorded by its name alone, is deleted too
        engine.provisionDevice("Office", SimulatedMesh.addLight("A19 RGBW", 7), "A19-2")
        program.run(10)
        // No deviceMeshName here, so cloudDevices labels it by name "BR30-3". The sync must still
        // remove it.
        val goneByName = JsonObject().apply {
            addProperty("name", "BR30-3")
            listOf("brightness", "saturation", "hue", "temperature").forEach { addProperty(it, 50) }
        }
        cloud.createDevice(Device().devicetypeId("renbevia-a60-tw").physicalId("2").custom(goneByName)).execute()
        program.restartToHome()
        assertTrue(program.until { cloudDevices() == listOf("A19-1", "A19-2") })
    }

    @Test
    fun anUploadThatFailedIsOfferedAgainOnHome() {
        val home = program.signInToHome()
        assertTrue(program.until { cloudNetwork() != null })
        // The email is kept before logout so the same user can log in again.
        val email = AppDatabase.getInstance().userDao.users.single { !it.accessToken.isNullOrEmpty() }.email
        // Logged out, the change cannot be uploaded, which is what makes Home show the upload
        // icon.
        ThincloudSDK.logout()
        engine.createGroup("Kitchen")
        val upload = home.findViewById<View>(R.id.upload_cloud_img)
        assertTrue(program.until { upload.isShown })

        // signed in again, the user uploads the phone's network from Home
        ThincloudSDK.login(email, SignedInUser.PASSWORD, CompletableFuture())
        // The result of this wait is not asserted. The upload click relies on the token being set
        // by then.
        program.until { ThincloudSDK.accessToken() != null }
        upload.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(program.until { !upload.isShown })
        assertTrue(cloudNetwork()!!.contains("Kitchen"))
    }
}
