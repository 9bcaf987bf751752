/*
 * Runs the same mesh jobs as the Cypress tests through the Telink engine, with two simulated
 * lights in the air, one with CTL and one with HSL models. setUp creates a library network and
 * lets MeshEngineManager switch to the Telink engine; the @After hook puts the Cypress engines
 * back, because the manager is shared across tests. provisionBothInto scans and then provisions
 * both lights into a room, and most tests start from kitchenWithTwoLights. The tests cover opening
 * and provisioning, group reads and writes, rename/move/reset with observers, export and import,
 * argument ranges with slider throttling, and the node key phase read for mesh repair.
 */
package com.renbevia.smartplus.meshmanagement

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.evbenia.meshenginelib.MeshEngineConfig
import com.evbenia.meshenginelib.apihelper.MeshDeviceHelper
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.simulation.SimulatedAir
import com.telink.ble.mesh.simulation.SimulatedLight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** The mesh jobs through MeshEngineManager.shared.mEngine once it picked the Telink engine, on simulated Telink lights. */
@RunWith(RobolectricTestRunner::class)
class TLMeshEngineTest {
    /**
     * A getter, so it reads the engine chosen in setUp rather than the one present when the class
     * was built.
     */
    private val engine get() = MeshEngineManager.shared.mEngine
    private lateinit var ctl: SimulatedLight
    private lateinit var hsl: SimulatedLight

    @Before
    fun setUp() {
        // Each test starts with exactly these two lights. They differ in their last model, CTL for
        // one and HSL for the other, which is what the type checks below tell apart.
        SimulatedAir.clear()
        ctl = SimulatedAir.add(SimulatedLight("T-CTL", ByteArray(16) { 1 }, "A4:C1:38:00:00:01", byteArrayOf(1, 0, 0, 0),
                MeshSigModel.SIG_MD_G_ONOFF_S, MeshSigModel.SIG_MD_LIGHTNESS_S, MeshSigModel.SIG_MD_LIGHT_CTL_S))
        hsl = SimulatedAir.add(SimulatedLight("T-HSL", ByteArray(16) { 2 }, "A4:C1:38:00:00:02", byteArrayOf(1, 0, 0, 0),
                MeshSigModel.SIG_MD_G_ONOFF_S, MeshSigModel.SIG_MD_LIGHTNESS_S, MeshSigModel.SIG_MD_LIGHT_HSL_S))
        TLMeshEngine.init(ApplicationProvider.getApplicationContext(), MeshEngineConfig())
        // a network of the mesh engine library: the manager switches to the Telink engine for it
        TLMeshEngine.getInstance().createNetwork(PROV, NET)
        MeshEngineManager.shared.mEngine.mNetworkName = NET
        MeshEngineManager.shared.mEngine.mProvisionName = PROV
        // After this call engine refers to a TLMeshEngine, which the first test asserts.
        MeshEngineManager.shared.autoEngineSwitch()
    }

    @After
    fun backToCypress() {
        // Restores both the engine and the OTA engine, since MeshEngineManager.shared outlives
        // this test class.
        MeshEngineManager.shared.mEngine = CypressEngine.mInstance
        MeshEngineManager.shared.mOTAEngine = CypressEngineOTA.shared
    }

    /**
     * A bare LifecycleOwner with its registry exposed, so a test can move it through states and
     * end an observation.
     */
    private fun owner() = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun provisionBothInto(room: String): List<Int> {
        val found = mutableMapOf<String, UUID>()
        // Results are keyed by advertised name; a later sighting of the same name overwrites the
        // UUID.
        engine.startScanMeshDevice { _, _, name, uuid -> found[name] = uuid }
        idle(1000)
        engine.stopScanMeshDevice(false)
        val stages = mutableListOf<Int>()
        // Only the first light's progress stages are recorded. getValue throws if the scan missed
        // a light.
        engine.provisionDevice(room, found.getValue("T-CTL"), "CTL-1") { _, s -> stages += s }
        // Each provisioning gets 3000 ms of looper time to finish before the next one starts.
        idle(3000)
        engine.provisionDevice(room, found.getValue("T-HSL"), "HSL-2")
        idle(3000)
        return stages
    }

    private fun kitchenWithTwoLights() {
        engine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
        engine.createGroup("Kitchen")
        provisionBothInto("Kitchen")
    }

    @Test
    fun opensNetworkCreatesRoomAndProvisionsLightsWithStagedProgress() {
        assertTrue(engine is TLMeshEngine)
        // Closing first makes openNetwork really reopen the network. Its status is set before the
        // next line, as the assertion right after the call shows.
        engine.closeNetwork()
        var opened = -1
        engine.openNetwork(PROV, NET) { _, status -> opened = status }
        assertEquals(MeshState.ENGINE_SUCCESS.value, opened)
        engine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
        var created = -1
        engine.createGroup("Kitchen") { _, status -> created = status }
        assertEquals(MeshState.ENGINE_SUCCESS.value, created)
        // allGroups leaves the master group out, so only Kitchen is listed.
        assertEquals(listOf("Kitchen"), engine.allGroups)

        val stages = provisionBothInto("Kitchen")
        // Only the ends of the stage list are fixed: it starts with 2, 4 and ends with 5, 7,
        // whatever lies between.
        assertEquals(listOf(2, 4), stages.take(2))
        assertEquals(listOf(5, 7), stages.takeLast(2))
        assertEquals(listOf("CTL-1", "HSL-2"), engine.getGroupComponent("Kitchen"))
        assertTrue(engine.getComponentType("CTL-1").contains(8))
        assertTrue(engine.getComponentType("HSL-2").contains(7))
        assertTrue(engine.isNetworkConnected)
        // connecting again reports the connection to the observers
        val states = mutableListOf<Int>()
        MeshEngineManager.shared.observeEnginesChanged(owner(), null) { _, state -> states += state }
        engine.connectNetwork()
        idle(500)
        // Both states arrive in this order from one connectNetwork call within 500 ms.
        assertEquals(listOf(MeshState.CONNECTING.value, MeshState.CONNECT_SUCCESS.value), states)
        // a light already in the network is not provisioned again
        val again = mutableListOf<Int>()
        // The UUID is built from the light's own uuid bytes with nameUUIDFromBytes. A new name
        // does not help: the call answers with a single FAILED stage before any idle time.
        engine.provisionDevice("Kitchen", UUID.nameUUIDFromBytes(ctl.uuid), "CTL-3") { _, s -> again += s }
        assertEquals(listOf(MeshProvisionState.ENGINE_PROVISION_STATUS_FAILED.value), again)
    }

    @Test
    fun groupCommandsReachEachMemberAndGetsAnswerOncePerMember() {
        kitchenWithTwoLights()
        engine.setOnOff("Kitchen", false)
        idle(500)
        assertFalse(ctl.isOn || hsl.isOn)
        // Each write gets 500 ms to land before the next. CTL goes only to CTL-1 and HSL only to
        // HSL-2.
        engine.setBrightness("Kitchen", 20)
        idle(500)
        engine.setCTL("CTL-1", 30, 2700)
        idle(500)
        engine.setHSL("HSL-2", 120, 50, 25)
        idle(500)
        assertEquals(2700, ctl.temperature)

        val brightness = mutableListOf<Pair<String, Int>>()
        engine.getBrightness("Kitchen") { _, result, name, _, present, _ -> if (result == 0) brightness += name to present }
        idle(1500)
        val onOff = mutableListOf<Pair<String, Int>>()
        engine.getOnOff("Kitchen") { _, result, name, state -> if (result == 0) onOff += name to state }
        idle(1500)
        var ctlState: List<Int>? = null
        engine.getCTL("CTL-1") { _, _, _, light, temp, _, _, _ -> ctlState = listOf(light, temp) }
        idle(1500)
        var hslState: List<Int>? = null
        engine.getHSL("HSL-2") { _, _, _, hue, sat, light -> hslState = listOf(hue, sat, light) }
        idle(1500)
        // Group reads answer once per member, in member order. CTL-1 shows 30 because the later
        // setCTL overrode the group's 20, and HSL-2 shows 25 because that was setHSL's last value.
        assertEquals(listOf("CTL-1" to 30, "HSL-2" to 25), brightness)
        assertEquals(listOf("CTL-1" to 1, "HSL-2" to 1), onOff)
        assertEquals(listOf(30, 2700), ctlState)
        assertEquals(listOf(120, 50, 25), hslState)
    }

    @Test
    fun renamesMovesAndResetsDevicesAndTellsTheObservers() {
        kitchenWithTwoLights()
        val owner = owner()
        val observed = mutableListOf<Pair<String, Any?>>()
        // Records each opcode with the second item of its result pair. The observation ends by
        // driving the owner to DESTROYED and then removing it.
        MeshEngineManager.shared.observeEnginesChanged(owner, { opcode, result -> observed += opcode to result.second })
        engine.createGroup("Bedroom")
        val results = mutableListOf<Int>()
        engine.renameCom("CTL-1", "Reading") { _, s -> results += s }
        // The move names the light by its new name, so it depends on the rename having taken
        // effect.
        engine.moveComponentToGroup("Reading", "Kitchen", "Bedroom") { _, s -> results += s }
        idle(1500)
        engine.resetDevice("HSL-2") { _, s -> results += s }
        idle(1500)
        owner.registry.currentState = Lifecycle.State.CREATED
        owner.registry.currentState = Lifecycle.State.DESTROYED
        MeshEngineManager.shared.removeObserver(owner)

        assertEquals(listOf(0, 0, 0), results)
        assertEquals(listOf("Reading"), engine.getGroupComponent("Bedroom"))
        assertEquals(listOf("Reading"), engine.allDevices)
        // Resetting removes HSL-2 from the network's devices and leaves the simulated light
        // unprovisioned.
        assertFalse(hsl.isProvisioned)
        assertTrue(observed.containsAll(listOf(MeshCommand.RENAME_COM.str to 0, MeshCommand.MOVE_GROUP.str to 0, MeshCommand.RESET_DEVICE.str to 0)))
    }

    @Test
    fun exportedNetworkJsonImportsBackItsRoomsAndDevices() {
        kitchenWithTwoLights()
        var json = ""
        // The callback has fired before the next line, as the assertions on json show, so the
        // export still holds Kitchen from before the rename.
        engine.exportNetworkFile { _, content -> json = content }
        // renameCom renames a group too: Kitchen becomes Den.
        engine.renameCom("Kitchen", "Den")
        assertEquals(listOf("Den"), engine.allGroups)
        assertEquals(NET, JSONObject(json).getString("meshName"))
        assertEquals(PROV, JSONObject(json).getJSONArray("provisioners").getJSONObject(0).getString("provisionerName"))

        var imported = -1
        // Importing the earlier export brings back Kitchen with both lights. connectNetwork and
        // 1000 ms are then given before commands are sent to them.
        engine.importNetworkFile(json) { _, status -> imported = status }
        engine.connectNetwork()
        idle(1000)
        assertEquals(MeshState.ENGINE_SUCCESS.value, imported)
        assertEquals(listOf("Kitchen"), engine.allGroups)
        assertEquals(listOf("CTL-1", "HSL-2"), engine.getGroupComponent("Kitchen"))
        engine.setOnOff("Kitchen", false)
        idle(500)
        assertFalse(ctl.isOn || hsl.isOn)
    }

    @Test
    fun valuesOutsideTheLightRangesAreRefusedAndTrackingIsThrottled() {
        kitchenWithTwoLights()
        val invalid = MeshState.ENGINE_ERR_INVALID_ARGS.value
        // Refusals come back at once in the first item of the returned pair. Brightness is in
        // 0..50, so 51 is refused and 50 accepted; hue 361, saturation 101 and temperature 30001
        // are refused too.
        assertEquals(invalid, engine.setBrightness("CTL-1", 51).first)
        assertEquals(invalid, engine.setHSL("HSL-2", 361, 50, 25).first)
        assertEquals(invalid, engine.setHSL("HSL-2", 120, 101, 25).first)
        assertEquals(invalid, engine.setCTL("CTL-1", 30, 30001).first)
        assertEquals(MeshState.ENGINE_SUCCESS.value, engine.setBrightness("CTL-1", 50).first)
        idle(500)

        // while a slider is dragged, commands closer than 370 ms are dropped
        engine.startTracking()
        engine.setBrightness("CTL-1", 10)
        engine.setBrightness("CTL-1", 20)
        idle(100)
        // 20 was sent right after 10 and was dropped, so the light shows 10.
        assertEquals(10, lightness(ctl))
        Thread.sleep(400) // the throttle goes by the wall clock
        engine.setBrightness("CTL-1", 30)
        idle(100)
        engine.stopTracking()
        // Sent 400 ms after the last accepted command, past the window, so 30 arrives.
        assertEquals(30, lightness(ctl))
    }

    @Test
    fun nodeKeyPhaseIsReadForMeshRepair() {
        kitchenWithTwoLights()
        hsl.keyRefreshPhase = 2
        var phase: Int? = -1
        // getNodePhase suspends, so it runs in a coroutine on Main, and the looper idle lets it
        // finish. The starting -1 tells "not run yet" apart from a null result.
        CoroutineScope(Dispatchers.Main).launch { phase = engine.getNodePhase("HSL-2", 2) }
        idle(1000)
        assertEquals(2, phase)
        // Only HSL-2 has a nonzero key phase in the helper's device list.
        assertEquals(listOf("HSL-2"), MeshDeviceHelper.getAllDevice().filter { it.netKeyPhase != 0 }.map { it.name })

        ctl.inRange = false
        // A light out of range gives no answer; within 3000 ms the read ends with null.
        CoroutineScope(Dispatchers.Main).launch { phase = engine.getNodePhase("CTL-1", 2) }
        idle(3000)
        assertNull(phase)
    }

    // the light's lightness in the app's 0..50 units
    private fun lightness(light: SimulatedLight) = (light.lightness * 50 + 0xFFFF / 2) / 0xFFFF

    private companion object {
        const val NET = "Network_telink"
        const val PROV = "Provisioner_telink"
    }
}
