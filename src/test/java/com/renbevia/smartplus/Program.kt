package com.renbevia.smartplus

import android.app.Activity
import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.test.core.app.ApplicationProvider
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.evbenia.meshenginelib.core.MeshCore
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.resetCmdQueue
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.utils.NetworkQueue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Drives the program in a test as StartProgram runs it: Bluetooth and location on, the manifest's permissions
 * granted; the activities the program starts are followed and the services it starts are run. As a rule
 * (`@get:Rule val program = Program()`) it closes them after the test.
 */
class Program : ExternalResource() {
    val app: Application = ApplicationProvider.getApplicationContext()
    private val services = HashMap<String, ServiceController<out Service>>()
    private val screens = LinkedHashMap<Activity, ActivityController<out Activity>>()

    init {
        // a fresh phone: no lights, no mesh networks (Cypress or Telink), no pending mesh or cloud commands, nobody signed in
        SimulatedMesh.reset()
        CypressEngine.mInstance.resetCmdQueue()
        CypressEngine.executingCmdOb = null
        MeshEngineManager.shared.mEngine = CypressEngine.mInstance
        // Welcome creates a new network under this name.
        MeshEngineManager.shared.mEngine.mNetworkName = "Network_"
        MeshCore.getInstance().closeCurrentMesh()
        NetworkQueue.instance = NetworkQueue()
        ThincloudSDK.logout()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // Every permission the manifest requests is granted, so no permission request stops the
        // program.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    /** The launcher activity, as Android starts the program. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() creates, starts and resumes the screen; it is recorded so that after() closes
        // it.
        return Robolectric.buildActivity(type, intent).setup().also { screens[it.get()] = it }.get()
    }

    /** The screen is left (Back) and destroyed, as Android does. */
    fun close(screen: Activity) {
        screen.finish()
        // The screen must have been started through start(); otherwise the !! throws.
        screens.remove(screen)!!.pause().stop().destroy()
        // Services started or stopped while the screen was destroyed are handled here.
        runServices()
    }

    override fun after() {
        // a cloud sync in flight is answered first: its answer is not left to land in the next test's set-up
        until { !NetworkQueue.instance.isProcessing }
        // The keys are copied first because close() removes entries from the map.
        screens.keys.toList().forEach { close(it) }
        services.values.forEach { it.destroy() }
    }

    /** The program starts again from the launcher, for a user who has set up the network: Welcome, then Home. */
    fun restartToHome(): HomeActivity {
        screens.keys.toList().forEach { close(it) }
        launch()
        // For a set-up user, the launcher goes on to Welcome and Welcome goes on to Home. Anything
        // else fails the cast.
        next()
        return next() as HomeActivity
    }

    /** From the start through OnBoarding's "Local control" and Welcome to Home. */
    fun localControlToHome(): HomeActivity {
        launch().findViewById<View>(R.id.buttonLocalControl).performClick()
        next()
        return next() as HomeActivity
    }

    /** A new account signed in as LoginFragment does it, which then goes on to Welcome, then Home. */
    fun signInToHome(): HomeActivity {
        SignedInUser.account()
        // Starts Welcome directly with isFirstTimeLogin true, without LoginFragment.
        start(Intent(app, WelcomeActivity::class.java).putExtra("isFirstTimeLogin", true))
        return next() as HomeActivity
    }

    /** The next of the app's own activities started so far (others, e.g. system settings, are passed over). */
    fun nextIntent(): Intent? {
        while (true) {
            // Intents for other packages are taken off the queue and dropped. Null means nothing
            // is left.
            val next = shadowOf(app).nextStartedActivity ?: return null
            if (next.component?.packageName == app.packageName) return next
        }
    }

    /** Runs the program until it starts one of its activities, and starts that one. */
    fun next(seconds: Long = 10): Activity {
        var intent: Intent? = null
        check(until(seconds) { intent = nextIntent(); intent != null }) { "no screen started" }
        return start(intent!!)
    }

    /**
     * Runs the main looper (and the services started) in steps of 100 ms until [done], giving up once both [seconds] of
     * the looper's clock and [seconds] of real time have passed (the cloud's answers come from other threads).
     */
    fun until(seconds: Long = 10, done: () -> Boolean): Boolean {
        // With 10 seconds, at least 100 steps (10 s of looper time) must run and 10 s of real time
        // must pass. It returns true at once, without stepping, if done() already holds.
        val end = System.currentTimeMillis() + seconds * 1000
        var steps = 0
        while (!done()) {
            if (steps++ >= seconds * 10 && System.currentTimeMillis() > end) return false
            step()
        }
        return true
    }

    fun run(seconds: Long) {
        // This advances only the looper's clock. The real time spent is just the short sleeps.
        repeat((seconds * 10).toInt()) { step() }
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The sleep gives other threads, such as the cloud's answers, time to post to the looper.
        Thread.sleep(5)
        runServices()
    }

    private fun runServices() {
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            val name = started.component?.className ?: continue
            // A start for a service that is already running, or one from another package, is
            // consumed and dropped.
            if (services.containsKey(name) || started.component?.packageName != app.packageName) continue
            @Suppress("UNCHECKED_CAST")
            services[name] = Robolectric.buildService(Class.forName(name) as Class<Service>, started).create().startCommand(0, 1)
        }
        while (true) {
            val stopped = shadowOf(app).nextStoppedService ?: break
            // Stops for services that were never run are ignored.
            services.remove(stopped.component?.className)?.destroy()
        }
    }
}
