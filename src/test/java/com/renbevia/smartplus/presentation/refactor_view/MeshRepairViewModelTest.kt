package com.renbevia.smartplus.presentation.refactor_view

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.evbenia.meshenginelib.core.MeshCore
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.resetCmdQueue
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairViewModel
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairViewModel.RepairState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Mesh repair: checking a connected network, and resetting it to an empty one with the master group. */
@RunWith(RobolectricTestRunner::class)
class MeshRepairViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val engine get() = MeshEngineManager.shared.mEngine

    @Before
    fun setUp() {
        SimulatedMesh.reset()
        MeshCore.init(app)
        CypressEngine.mInstance.resetCmdQueue()
        CypressEngine.executingCmdOb = null
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun checksThenResetsTheNetwork() {
        engine.createNetwork(engine.mProvisionName, engine.mNetworkName)
        engine.createGroup("SYLVANIA_ALL_DEVICE_GROUP")
        engine.createGroup("Kitchen")
        idle(4)
        engine.provisionDevice("Kitchen", SimulatedMesh.addLight("A19 RGBW", 7), "A19-1")
        idle(10)
        assertTrue(engine.isNetworkConnected)

        val model = MeshRepairViewModel(app)
        runBlocking { model.doChecking() }
        assertEquals(RepairState.MESH_CONNECTED, model.mCurrentUIState.value)

        model.doResetting()
        idle(5)
        assertEquals(RepairState.MESH_RESETTING_SUCCESSFULLY, model.mCurrentUIState.value)
        assertEquals(false, model.mProgressBarState.value)
        assertEquals(listOf("SYLVANIA_ALL_DEVICE_GROUP"), engine.allGroupsIncludeMaster)
        assertEquals(emptyList<String>(), engine.allDevices)
    }
}
