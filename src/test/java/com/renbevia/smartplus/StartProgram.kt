package com.renbevia.smartplus

import android.app.Activity
import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cypress.le.mesh.meshframework.SimulatedMesh
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.cloud.ThinCloudServer
import java.io.File
import java.time.Duration

/**
 * The start command, not a test (its name matches none of surefire's test patterns, so `mvn test` skips it):
 *
 *     mvn -B -o test -Dtest=StartProgram [-Dstart.activity=<class>] [-Dstart.lights=<name:type,...>] [-Dstart.seconds=<n>]
 *
 * Starts the program as Android would, under Robolectric: the manifest's application, then its launcher activity
 * (or start.activity, a class name relative to com.renbevia.smartplus, or a full one), with the cloud stand-in
 * running and the app's settings pointed at it, Bluetooth and location on, the manifest's permissions granted, and
 * the device stand-in holding the lights of start.lights (advertised name and component type: 1 switch, 3 plug,
 * 5 dimmable, 7 colour, 8 tunable white). For start.seconds (10) of app time it follows the activities the program
 * starts and runs the services it starts; then it prints the texts on the screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartProgram {

    companion object {
        // before the application is made, so that it reads settings that point at the stand-ins
        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            // Runs once per class and before the application exists; the value start() returns is
            // printed as it is.
            println("Cloud stand-in at " + ThinCloudServer.start())
            System.getProperty("start.lights")?.let {
                println("Device stand-in lights: $it")
                System.setProperty(SimulatedMesh.LIGHTS_PROPERTY, it)
            }
        }
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        println("Application: " + app.javaClass.name)
        // the host: Bluetooth and location on, the permissions the manifest asks for granted
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // requestedPermissions is null when the manifest asks for none, and the !! then fails the
        // run.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // the unprovisioned lights advertise to the phone's Bluetooth scan too
        DeviceJobs.advertise(*SimulatedMesh.lights().filter { it.name == null }.map { it.uuid }.toTypedArray())
        // A name starting with the package is taken whole; otherwise one leading dot is dropped
        // and the package prefixed, so ".home.X" and "home.X" both become
        // com.renbevia.smartplus.home.X.
        val intent = System.getProperty("start.activity")?.let {
            Intent().setClassName(app, if (it.startsWith(app.packageName)) it else app.packageName + "." + it.removePrefix("."))
        } ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var controller = launch(intent)
        // Ticks of 100 ms of app time, so the default 10 seconds is 100 ticks.
        val end = Integer.getInteger("start.seconds", 10) * 10
        for (tick in 0 until end) {
            // idleFor moves the main looper's clock on by 100 ms, and the sleep gives background
            // threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            followServices(app)
            // At most one started activity is taken per tick; any others wait for later ticks.
            val next = shadowOf(app).nextStartedActivity ?: continue
            // Activities of other packages, such as system screens, cannot be built here, so they
            // are only reported.
            if (next.component?.packageName != app.packageName) {
                println("(the program opens ${next.action ?: next.component}: not followed)")
                continue
            }
            // A finishing activity is destroyed; otherwise it is only stopped and left under the
            // new one.
            controller = if (controller.get().isFinishing) {
                controller.pause().stop().destroy()
                launch(next)
            } else {
                controller.pause().stop()
                launch(next)
            }
        }
        // Only the last launched activity and its dialogs are printed.
        printScreen(controller.get())
    }

    /**
     * Keyed by class name, so a second start of a running service gets no second startCommand.
     */
    private val services = HashMap<String, ServiceController<out Service>>()

    // the app's services that the program starts and stops
    private fun followServices(app: Application) {
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            // Intents with no component are skipped.
            val name = started.component?.className ?: continue
            if (services.containsKey(name) || started.component?.packageName != app.packageName) continue
            println("Starting service $name")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Service>
            // Flags 0 and start id 1.
            services[name] = Robolectric.buildService(type, started).create().startCommand(0, 1)
        }
        while (true) {
            val stopped = shadowOf(app).nextStoppedService ?: break
            // A stop for a service not started here removes nothing.
            services.remove(stopped.component?.className)?.destroy()
        }
    }

    private fun launch(intent: Intent): ActivityController<out Activity> {
        println("Starting " + intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun printScreen(activity: Activity) {
        println("---- screen of ${activity.javaClass.simpleName} ----")
        printTexts(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("---- dialog ----")
            printTexts(it.window!!.decorView)
        }
        println("----")
        val root = activity.window.decorView
        try {
            // createBitmap throws when the window has zero width or height; the catch below
            // reports it.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + file.absolutePath)
        } catch (e: Throwable) {
            println("No screenshot: Robolectric's graphics cannot draw here ($e)")
        }
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown) return
        if (view is TextView) {
            // An empty field prints its hint instead.
            val text = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) view.hint?.toString().orEmpty() else "" }
            if (text.isNotBlank()) println((if (view is EditText) "[field] " else if (view.isClickable) "[button] " else "") + text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
