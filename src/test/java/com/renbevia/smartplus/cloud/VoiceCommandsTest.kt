package com.renbevia.smartplus.cloud

import androidx.test.core.app.ApplicationProvider
import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renbevia.smartplus.SignedInUser
import com.renbevia.smartplus.SignedInUser.call
import com.renbevia.smartplus.SignedInUser.idle
import com.renbevia.smartplus.SignedInUser.until
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.appservice.ThinCloudSyncUtils
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Utility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import standin.cloud.ThinCloudServer

/**
 * An FCM data message {deviceId} to WelvevioFirebaseService makes the app fetch that device's pending
 * voice-assistant commands from the cloud, run them on the lights and answer each; the cloud device and the
 * local database follow.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceCommandsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartPlusApplication>()

    @Before
    fun setUp() {
        SignedInUser.signIn(app)
        // Type 7 is colour and 8 tunable white.
        SignedInUser.lights("Kitchen", "A19-1" to 7, "BR30-2" to 8)
        SignedInUser.lights("Bedroom", "A19-3" to 7)
        // the first cloud sync registers the mesh's lights as cloud devices and keeps their ids
        ThinCloudSyncUtils.syncCloudDevicesWithNetwork(emptyList())
        // Waits until all three lights have device rows, so id() below can find their ids.
        until("cloud devices") { AppDatabase.getInstance().deviceDao.devices.size == 3 }
    }

    @After
    fun tearDown() = SignedInUser.releaseNavigator(app)

    private fun id(light: String) = Utility.getDeviceIDFromName(light)

    private fun light(name: String) = SimulatedMesh.light(name)

    /**
     * A fresh service is built for each push, with the device id as both message id and data.
     */
    private fun push(deviceId: String) = Robolectric.buildService(WelvevioFirebaseService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("smartplus@fcm.googleapis.com").setMessageId(deviceId).addData("deviceId", deviceId).build())

    /** A voice assistant queues the command on the light's cloud device; returns the command's result once answered. */
    private fun voice(light: String, name: String, request: String): JsonObject {
        val commandId = ThinCloudServer.addCommand(id(light), name, request)
        push(id(light))
        until("$name answered") { ThinCloudServer.command(id(light), commandId).contains("\"COMPLETED\"") }
        idle(1000)
        val command = JsonParser.parseString(ThinCloudServer.command(id(light), commandId)).asJsonObject
        // The command's answer sits under response.result.
        return command["response"].asJsonObject["result"].asJsonObject
    }

    private fun cloudDevice(light: String): JsonObject {
        @Suppress("UNCHECKED_CAST")
        val devices = (call { ThinCloudManager.getDevices(it) } as Response<List<Device>>).body()!!
        return devices.single { it.deviceId() == id(light) }.custom()
    }

    private fun storedBrightness(light: String) = AppDatabase.getInstance().deviceDao.getGroupBrigtness(id(light))

    @Test
    fun commandsForOneLightRunOnItAndAreAnswered() {
        assertFalse(voice("A19-1", "update_state", "{\"power\":false}")["power"].asBoolean)
        assertFalse(light("A19-1").on)
        until("cloud device off") { !cloudDevice("A19-1")["power"].asBoolean }
        // get_state answers with what the light reports
        assertFalse(voice("A19-1", "get_state", "{}")["power"].asBoolean)

        voice("A19-1", "update_state", "{\"hue\":120,\"saturation\":80,\"brightness\":60}")
        // The light's lightness is half the brightness asked for: 60 gives 30.
        assertEquals(listOf(true, 120, 80, 30), light("A19-1").let { listOf(it.on, it.hue, it.saturation, it.lightness) })
        assertEquals(60, storedBrightness("A19-1"))
        until("cloud device colour") { cloudDevice("A19-1")["hue"].asInt == 120 }

        // relative to the stored brightness (100 since the light was registered)
        assertEquals(80, voice("BR30-2", "delta_state", "{\"brightness\":-20}")["brightness"].asInt)
        assertEquals(40, light("BR30-2").lightness)
        assertEquals(4000, voice("BR30-2", "update_state", "{\"temperature\":4000}")["temperature"].asInt)
        assertEquals(4000, light("BR30-2").temperature)
        // the screens' mesh engine still hears the lights beside the voice commands' navigator
        var state = -1
        // result 0 is a successful read, and onOff 1 means on.
        MeshEngineManager.shared.mEngine.getOnOff("BR30-2") { _, result, _, onOff -> if (result == 0) state = onOff }
        until("engine answered") { state == 1 }

        // lights out of range: the mesh is down and the command stays pending
        for (name in listOf("A19-1", "BR30-2", "A19-3")) SimulatedMesh.setReachable(light(name).uuid, false)
        idle(1000)
        val pending = ThinCloudServer.addCommand(id("A19-1"), "update_state", "{\"power\":true}")
        push(id("A19-1"))
        idle(2000)
        // With the mesh down the command is neither completed nor failed; it stays PENDING.
        assertTrue(ThinCloudServer.command(id("A19-1"), pending).contains("\"PENDING\""))
    }

    @Test
    fun batchCommandsForARoomOrForAllLightsGoToTheirGroup() {
        // Builds {"commands":[...]} with one update_state entry per named light, all carrying the
        // same data.
        fun batch(data: String, vararg lights: String) = "{\"commands\":[" + lights.joinToString(",") {
            "{\"deviceId\":\"${id(it)}\",\"name\":\"update_state\",\"state\":\"PENDING\",\"request\":{\"data\":$data}}"
        } + "]}"

        val kitchenOff = voice("A19-1", "batch_command", batch("{\"power\":false}", "A19-1", "BR30-2"))["commands"].asJsonArray
        // The answer lists the commands in the order they were sent.
        assertEquals(listOf(id("A19-1"), id("BR30-2")), kitchenOff.map { it.asJsonObject["deviceId"].asString })
        // Each entry in the result carries the lower-case state "completed".
        assertTrue(kitchenOff.all { it.asJsonObject["state"].asString == "completed" })
        // A19-3 was not in the batch, so it stays on.
        assertEquals(listOf(false, false, true), listOf("A19-1", "BR30-2", "A19-3").map { light(it).on })
        until("cloud devices off") { !cloudDevice("BR30-2")["power"].asBoolean }

        voice("A19-1", "batch_command", batch("{\"power\":true}", "A19-1", "BR30-2", "A19-3"))
        assertEquals(listOf(true, true, true), listOf("A19-1", "BR30-2", "A19-3").map { light(it).on })

        // brightness: rooms with colour lights are not dimmed as a group; each light is named on its own
        voice("A19-1", "batch_command", batch("{\"brightness\":30}", "A19-1", "BR30-2", "A19-3"))
        // Brightness 30 shows as lightness 15 on every light.
        assertEquals(listOf(15, 15, 15), listOf("A19-1", "BR30-2", "A19-3").map { light(it).lightness })
        assertEquals(listOf(30, 30, 30), listOf("A19-1", "BR30-2", "A19-3").map { storedBrightness(it) })
        until("cloud brightness") { cloudDevice("A19-3")["brightness"].asInt == 30 }
    }
}
