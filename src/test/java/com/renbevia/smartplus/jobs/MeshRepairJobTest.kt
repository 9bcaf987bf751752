/*
 * Drives the mesh repair screen under Robolectric, with the Program rule stepping the app and a
 * cloud server started once before the class. The first test builds a network with one simulated
 * light and toggles that light's reachability. It checks that the check button brings the
 * connection back, and that a confirmed reset leaves only the master group and no devices. The
 * second test switches MeshEngineManager to the Telink engine and gives one light a nonzero key
 * refresh phase. It expects that light in the broken-device list, then puts the Cypress engine
 * back.
 */
package com.renbevia.smartplus.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.evbenia.meshenginelib.MeshEngineConfig
import com.google.android.material.navigation.NavigationView
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.TLMeshEngine
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairViewModel.RepairState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.simulation.SimulatedAir
import com.telink.ble.mesh.simulation.SimulatedLight
import standin.cloud.ThinCloudServer
import java.util.UUID

/** Mesh repair, from Home's drawer: the check reconnects the network, lists lights out of step with the network key; the network is reset while it is down. */
@RunWith(RobolectricTestRunner::class)
class MeshRepairJobTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    /**
     * This is a getter, not a stored value: each read returns whichever engine the manager holds
     * at that moment. After the engine switch in the Telink test, it therefore reaches the Telink
     * engine.
     */
    private val engine get() = MeshEngineManager.shared.mEngine

    @get:Rule
    val program = Program()

    @Test
    fun checkReconnectsAndResetMakesANewNetwork() {
        val home = program.localControlToHome()
        engine.createGroup("Kitchen")
        program.run(2)
        val a19 = SimulatedMesh.addLight("A19 RGBW", 7)
        engine.provisionDevice("Kitchen", a19, "A19-1")
        // until returns whether the condition came true within the given limit, and assertTrue
        // fails the test if the connection is not up by then.
        assertTrue(program.until(15) { engine.isNetworkConnected })

        // Goes through the drawer item's handler, the same path a tap takes; program.next() then
        // yields the activity it launched.
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.mesh_repair, 0)
        val repair = program.next() as MeshRepairActivity
        val advice = repair.findViewById<TextView>(R.id.tvCheckingAdvise)
        // the light drops out of range and comes back: the check reconnects
        SimulatedMesh.setReachable(a19, false)
        // The light stays unreachable for a while, so the network really drops before the light
        // comes back.
        program.run(2)
        SimulatedMesh.setReachable(a19, true)
        repair.findViewById<View>(R.id.btn_checking).performClick()
        // Success is read from the screen's advice text, compared with the text that
        // RepairState.MESH_CONNECTED carries.
        assertTrue(program.until(40) { advice.text == RepairState.MESH_CONNECTED.advice })
        assertTrue(engine.isNetworkConnected)

        // out of range again, the network is reset to a new one with the master group only
        SimulatedMesh.setReachable(a19, false)
        program.run(2)
        // Reset asks first through a ConfirmationDialog whose fragment tag is its class's simple
        // name. The run(1) lets the dialog be added before it is looked up.
        repair.findViewById<View>(R.id.btn_reset_network).performClick()
        program.run(1)
        (repair.supportFragmentManager.findFragmentByTag(ConfirmationDialog::class.java.simpleName) as DialogFragment)
            .requireView().findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(program.until { advice.text == RepairState.MESH_RESETTING_SUCCESSFULLY.advice })
        // allGroupsIncludeMaster, unlike allGroups, lists the master group, so a fresh network
        // shows exactly that one entry.
        assertEquals(listOf("SYLVANIA_ALL_DEVICE_GROUP"), engine.allGroupsIncludeMaster)
        assertEquals(emptyList<String>(), engine.allDevices)
    }

    @Test
    fun aTelinkLightOutOfStepWithTheNetworkKeyIsListed() {
        // Empties the simulated air, so the scan below can find only this light.
        SimulatedAir.clear()
        val light = SimulatedAir.add(SimulatedLight("T-CTL", ByteArray(16) { 1 }, "A4:C1:38:00:00:01", byteArrayOf(1, 0, 0, 0),
                MeshSigModel.SIG_MD_G_ONOFF_S, MeshSigModel.SIG_MD_LIGHTNESS_S, MeshSigModel.SIG_MD_LIGHT_CTL_S))
        TLMeshEngine.init(program.app, MeshEngineConfig())
        TLMeshEngine.getInstance().createNetwork("Provisioner_T", "Network_T")
        engine.mNetworkName = "Network_T"
        // With a library network named in mNetworkName, autoEngineSwitch moves the manager to the
        // Telink engine, and engine reads that engine from here on.
        MeshEngineManager.shared.autoEngineSwitch()
        engine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
        engine.createGroup("Kitchen")
        var uuid: UUID? = null
        // The callback's last argument is the found UUID; the wait below ends once one arrives,
        // and uuid!! relies on that.
        engine.startScanMeshDevice { _, _, _, found -> uuid = found }
        program.until { uuid != null }
        engine.stopScanMeshDevice(false)
        engine.provisionDevice("Kitchen", uuid!!, "CTL-1")
        program.run(3)
        // A nonzero key refresh phase puts the light out of step with the network key, which the
        // check must report.
        light.keyRefreshPhase = 1

        // Started directly by intent, since this test never opens Home.
        val repair = program.start(Intent(program.app, MeshRepairActivity::class.java))
        repair.findViewById<View>(R.id.btn_checking).performClick()
        val devices = repair.findViewById<RecyclerView>(R.id.rcBrokenDevices)
        assertTrue(program.until { devices.isShown && devices.childCount == 1 })
        assertEquals("CTL-1", devices.getChildAt(0).findViewById<TextView>(R.id.textViewDeviceName).text)
        // Puts the Cypress engine back for later tests, which share MeshEngineManager.shared.
        MeshEngineManager.shared.mEngine = CypressEngine.mInstance
    }
}
