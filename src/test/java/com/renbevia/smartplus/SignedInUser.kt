package com.renbevia.smartplus

import android.os.Looper
import com.cypress.le.mesh.meshframework.MeshController
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeViewModel
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.time.Duration
import java.util.UUID

/**
 * Set-up shared by the jobs' tests: a user signs up, verifies the code and signs in on the cloud stand-in, and
 * Welcome opens the account's (new) mesh network on the device stand-in; lights are provisioned into rooms.
 */
object SignedInUser {
    const val PASSWORD = "Secret1!"

    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until [condition] holds (cloud answers come from OkHttp's threads). */
    fun until(what: String, condition: () -> Boolean) {
        // The limit is 10 s of real time, however far the looper's clock runs.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            idle()
            Thread.sleep(5)
        }
    }

    /** A ThinCloudManager call's answer: the response on success, else an AssertionError. */
    fun call(block: (ITCManagerCallback) -> Unit): Any? {
        var answer: Result<Any?>? = null
        block(object : ITCManagerCallback {
            // The callback may come on another thread; the answer is read only after until() sees
            // it.
            override fun responseSuccess(cmd: String, obj: Any?) { answer = Result.success(obj) }
            override fun responseError(cmd: String, code: Int, message: String?) { answer = Result.failure(AssertionError("$cmd: $code $message")) }
        })
        until("cloud answer") { answer != null }
        // Rethrows the AssertionError from a failed call.
        return answer!!.getOrThrow()
    }

    /** A new user signs up, verifies the code sent and signs in; returns the e-mail address. */
    fun account(): String {
        // A random address makes a new account on every call, so it never meets an account from an
        // earlier test.
        val email = "user-${UUID.randomUUID()}@example.com"
        call { ThinCloudManager.createUser(email, PASSWORD, it) }
        call { ThinCloudManager.verifyUser(email, ThinCloudServer.lastCode(email), it) }
        call { ThinCloudManager.loginUser(email, PASSWORD, it) }
        return email
    }

    /** Signs a new user in and lets Welcome open the network; returns the e-mail address. */
    fun signIn(app: SmartPlusApplication): String {
        // Built only for its set-up of a fresh phone. It is not a rule, so nothing is closed
        // afterwards.
        Program()
        val email = account()
        val welcome = WelcomeViewModel(app)
        // A signed-in user with manuallyLogin gets the user and the network from the cloud instead
        // of the stored copy.
        welcome.manuallyLogin = true
        welcome.loadNetwork()
        // A failure (first == false) does not end the wait; it times out instead.
        until("network opened") { welcome.mInitializeSuccess.value?.first == true }
        return email
    }

    /** Creates the room and provisions lights (name to component type) into it. */
    fun lights(room: String, vararg lights: Pair<String, Int>) {
        val engine = MeshEngineManager.shared.mEngine
        engine.createGroup(room)
        // Allows time for the group to be created before lights are provisioned into it.
        idle(4000)
        for ((name, type) in lights) engine.provisionDevice(room, SimulatedMesh.addLight(name, type), name)
        // Five seconds of looper time for each light.
        idle(5000L * lights.size)
    }

    /** The Application's MeshNavigator (voice commands) stops hearing the mesh, which goes back to the engine alone. */
    fun releaseNavigator(app: SmartPlusApplication) {
        app.meshNavigator.stopAutoConnect()
        app.meshNavigator.unInitialize()
        // The mesh controller is bound to the engine again.
        MeshController.initialize(app, CypressEngine.mInstance)
    }
}
