/*
 * Runs WelcomeViewModel.loadNetwork with a user row stored locally while the SDK is logged out,
 * and expects the first element of mInitializeSuccess to be false. setUp resets the simulated
 * mesh, the engine's command queue, its executing command, the network name and the stored users,
 * so no earlier test's state leaks in. The test starts the server, initialises the SDK and logs it
 * out, and only then inserts the user with an old token.
 */
package com.renbevia.smartplus.presentation.refactor_view

import android.app.Application
import android.os.Looper
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import androidx.test.core.app.ApplicationProvider
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.cloud.ThinCloudInitialiser
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.resetCmdQueue
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeViewModel
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.time.Duration

/** Welcome with a stored signed-in user the cloud no longer knows: the set-up fails and the user is sent back. */
@RunWith(RobolectricTestRunner::class)
class WelcomeViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read takes whatever engine MeshEngineManager.shared holds at that moment.
     */
    private val engine get() = MeshEngineManager.shared.mEngine

    @Before
    fun setUp() {
        SimulatedMesh.reset()
        CypressEngine.mInstance.resetCmdQueue()
        CypressEngine.executingCmdOb = null
        engine.mNetworkName = "Network_"
        // Deletes every stored user one by one, so the row inserted by the test is not joined by
        // one left from an earlier test.
        AppDatabase.getInstance().userDao.users.forEach { AppDatabase.getInstance().userDao.deleteUser(it) }
    }

    /**
     * Advances the main looper's clock by the given seconds, running every task that falls due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aSignedInUserTheCloudDoesNotKnowIsSentBack() {
        ThinCloudServer.start()
        ThinCloudInitialiser(app).initialise()
        ThincloudSDK.logout()
        AppDatabase.getInstance().userDao.insertUser(UserEntity().also {
            it.email = "gone@example.com"
            it.accessToken = "stale"
        })
        val model = WelcomeViewModel(app)
        model.manuallyLogin = true
        model.loadNetwork()
        // Waits up to ten seconds of wall time, advancing the looper one second per round. If no
        // answer comes, the value's first element stays null and the assertion fails.
        val end = System.currentTimeMillis() + 10_000
        while (model.mInitializeSuccess.value == null && System.currentTimeMillis() < end) {
            idle(1)
            Thread.sleep(5)
        }
        assertEquals(false, model.mInitializeSuccess.value?.first)
    }
}
