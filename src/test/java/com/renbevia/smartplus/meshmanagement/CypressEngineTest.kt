/*
 * Drives the Cypress engine's command queue against the simulated mesh. setUp clears the simulated
 * lights and the engine's static queue and provisioning flags, since CypressEngine is a
 * process-wide instance. It also sets the network and provisioner names, and kitchenWithTwoLights
 * builds a network with two lights in Kitchen. The tests show three things: a group command
 * reaches every member with one answer each, an unanswered command blocks the queue until its
 * timeout, and commands sent while disconnected fail without blocking it.
 */
package com.renbevia.smartplus.meshmanagement

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.cypress.le.mesh.meshframework.SimulatedMesh
import org.json.JSONObject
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

/** The mesh jobs through MeshEngineManager.shared.mEngine (CypressEngine) on the Cypress SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class CypressEngineTest {
    private val engine get() = MeshEngineManager.shared.mEngine
    private lateinit var a19: UUID
    private lateinit var br30: UUID

    @Before
    fun setUp() {
        SimulatedMesh.reset()
        // Pending commands from an earlier test would otherwise run first and upset the timings
        // here.
        CypressEngine.mInstance.resetCmdQueue()
        CypressEngine.executingCmdOb = null
        CypressEngine.isEngineProvisioning = false
        engine.mNetworkName = NET
        engine.mProvisionName = PROV
    }

    /**
     * Advances the paused main looper by simulated seconds, firing every task that falls due; no
     * real time passes.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A network with the master group, the room "Kitchen" and two lights provisioned into it. */
    private fun kitchenWithTwoLights() {
        engine.createNetwork(PROV, NET)
        engine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
        engine.createGroup("Kitchen")
        // Lets the group commands finish before the lights are added and provisioned.
        idle(4)
        a19 = SimulatedMesh.addLight("A19 RGBW", 7)
        br30 = SimulatedMesh.addLight("BR30 Tunable", 8)
        engine.provisionDevice("Kitchen", a19, "A19-1")
        engine.provisionDevice("Kitchen", br30, "BR30-2")
        idle(10)
    }

    @Test
    fun groupCommandsReachEachMemberAndGetsAnswerOncePerMember() {
        kitchenWithTwoLights()
        engine.setOnOff("Kitchen", false)
        idle(1)
        assertFalse(SimulatedMesh.light("A19-1").on || SimulatedMesh.light("BR30-2").on)
        engine.setBrightness("Kitchen", 20)
        engine.setCTL("Kitchen", 30, 2700)
        idle(1)
        assertEquals(listOf(20, 30), listOf(SimulatedMesh.light("A19-1").lightness, SimulatedMesh.light("BR30-2").lightness))
        assertEquals(2700, SimulatedMesh.light("BR30-2").temperature)

        val brightness = mutableListOf<Pair<String, Int>>()
        val onOff = mutableListOf<Pair<String, Int>>()
        // Callbacks with a nonzero result are skipped; each list must hold one entry per member,
        // in member order.
        engine.getBrightness("Kitchen") { _, result, name, _, present, _ -> if (result == 0) brightness += name to present }
        engine.getOnOff("Kitchen") { _, result, name, state -> if (result == 0) onOff += name to state }
        idle(2)
        assertEquals(listOf("A19-1" to 20, "BR30-2" to 30), brightness)
        assertEquals(listOf("A19-1" to 1, "BR30-2" to 1), onOff)
    }

    @Test
    fun unansweredCommandTimesOutAndTheQueueGoesOn() {
        kitchenWithTwoLights()
        SimulatedMesh.setReachable(a19, false)
        var answer: Pair<Int, Int>? = null
        // A19-1 cannot answer, so this read sits at the head of the queue.
        engine.getOnOff("A19-1") { _, result, _, state -> answer = result to state }
        engine.setBrightness("BR30-2", 10)
        // At 14 s the read is still pending and BR30-2 keeps its starting lightness of 50. By 16 s
        // the read has timed out with ENGINE_TIME_OUT and state 0, and only then does the queued
        // brightness of 10 reach BR30-2.
        idle(14)
        assertNull(answer)
        assertEquals(50, SimulatedMesh.light("BR30-2").lightness)
        idle(2)
        assertEquals(MeshState.ENGINE_TIME_OUT.value to 0, answer)
        assertEquals(10, SimulatedMesh.light("BR30-2").lightness)
    }

    @Test
    fun commandRefusedWhileDisconnectedLeavesTheQueueIntact() {
        kitchenWithTwoLights()
        engine.disconnectNetwork()
        idle(1)
        val created = mutableListOf<Int>()
        // Group creation works while disconnected: both calls report 0 and both groups appear. The
        // on/off queued between them is dropped, so A19-1 stays on.
        engine.createGroup("Hall") { _, s -> created += s }
        engine.setOnOff("A19-1", false)
        engine.createGroup("Porch") { _, s -> created += s }
        idle(5)
        assertEquals(listOf(0, 0), created)
        assertTrue(SimulatedMesh.light("A19-1").on)
        assertEquals(listOf("Kitchen", "Hall", "Porch"), engine.allGroups)
    }

    private companion object {
        const val NET = "Network_test"
        const val PROV = "Provisioner_test"
    }
}
