package com.renbevia.smartplus.presentation.refactor_view

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.cloud.ThinCloudServer
import java.time.Duration

/**
 * The stand-in room of the screen tests: the program started, its network set up by "Local control", the room
 * "Kitchen" with a colour light, a tunable-white light and a plug provisioned into it through the engine, and
 * the screens opened from Home as the user opens them.
 */
object LitRoom {
    const val ROOM = "Kitchen"
    const val COLOUR = "A19 RGBW-0001"
    const val WHITE = "BR30 TW-0002"
    const val PLUG = "Smart Plug-0003"

    val engine get() = MeshEngineManager.shared.mEngine
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()
    private val intents = mutableMapOf<Activity, Intent>()

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper (background coroutines go on meanwhile) until [done] holds. */
    fun until(done: () -> Boolean) {
        // At most 500 rounds, about 50 s of looper time and 5 s of real sleep, before the test
        // fails.
        repeat(500) {
            idle(100)
            if (done()) return
            // idleFor only runs the main looper's clock, so the real sleep gives work on other
            // threads time to finish.
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * From the launcher through OnBoarding's "Local control" and Welcome, which sets the network up; the lights
     * join the room through the engine before Home shows it.
     */
    fun setUp() {
        ThinCloudServer.start()
        // The maps are keyed by activity instance, so screens of an earlier test must not stay
        // behind.
        controllers.clear()
        intents.clear()
        val program = Program()
        program.launch().findViewById<View>(R.id.buttonLocalControl).performClick()
        program.next()
        var home: Intent? = null
        // program.until reports a timeout as false, and check turns that into an exception before
        // the engine is used.
        check(program.until { home = program.nextIntent(); home != null })
        engine.createGroup(ROOM)
        // The room must exist before devices are provisioned into it.
        idle(2000)
        engine.provisionDevice(ROOM, SimulatedMesh.addLight("A19 RGBW", 7), COLOUR)
        engine.provisionDevice(ROOM, SimulatedMesh.addLight("BR30 TW", 8), WHITE)
        engine.provisionDevice(ROOM, SimulatedMesh.addLight("Smart Plug", 3), PLUG)
        // Fifteen seconds of looper time covers all three provisionings queued above.
        idle(15000)
        // The room lists its devices in the order they were provisioned.
        assertEquals(listOf(COLOUR, WHITE, PLUG), engine.getGroupComponent(ROOM))
        // Set last, so home() throws for an uninitialised lateinit until setUp has run to the end.
        homeIntent = home!!
    }

    private lateinit var homeIntent: Intent

    fun light(name: String): SimulatedMesh.Light = SimulatedMesh.light(name)

    fun home(): HomeActivity = start(homeIntent)

    /** Home's card of the room: its name opens the room's controls, its device count the room's devices. */
    fun room(home: HomeActivity, devices: Boolean): RoomActivity {
        // The room made in setUp is the only one, so it is the first card.
        val card = home.findViewById<RecyclerView>(R.id.recyclerViewRooms).getChildAt(0)
        card.findViewById<View>(if (devices) R.id.deviceCountView else R.id.textViewName).performClick()
        return next(home)
    }

    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // resume needs the controller and answer needs the starting intent, both looked up by
        // activity, so only screens opened here can take either.
        controllers[controller.get()] = controller
        intents[controller.get()] = intent
        idle(500)
        return controller.get()
    }

    /** The screen [from] has just started, opened. */
    fun <T : Activity> next(from: Activity): T =
        start(generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.packageName == app.packageName })

    /** Hands the result [child] finished with back to [parent], which started it for a result. */
    fun answer(child: Activity, parent: Activity) {
        shadowOf(parent).receiveResult(intents[child], shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle(500)
    }

    /** The user comes back to [activity]. */
    fun resume(activity: Activity) {
        controllers[activity]!!.pause().resume()
        idle(500)
    }

    /** A tap at ([x], [y]) on [view], drawn first as the screen draws it. */
    fun touch(view: View, x: Float, y: Float) {
        // Touch handlers that read what the view has drawn need a draw pass first, and Robolectric
        // does not draw by itself.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN and UP share one timestamp, so the pair counts as a tap and not a long press.
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        idle(1000)
    }
}
