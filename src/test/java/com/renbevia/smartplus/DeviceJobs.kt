package com.renbevia.smartplus

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.ble.BleWrapper
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.CypressEngineBLEAssistant
import com.renbevia.smartplus.meshmanagement.resetCmdQueue
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.utils.Constants
import com.telink.ble.mesh.simulation.SimulatedAir
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID

/**
 * Set-up of the device jobs' tests (add device, firmware update, voice-assistant pages): the phone (Bluetooth and
 * location on, permissions granted, stand-ins emptied), the radio between the stand-in lights and Android's
 * Bluetooth, which Robolectric shadows (it gives each light's Bluetooth device its advertised name, and puts each
 * unprovisioned Cypress light's advertisement where Android's BLE scanner reports it), and the walk from a screen
 * to the one it starts.
 */
object DeviceJobs {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private val OTA_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b")

    private fun mac(light: UUID) = (5 downTo 0).joinToString(":") { "%02X".format((light.leastSignificantBits ushr 8 * it).toInt() and 0xFF) }

    fun phone() {
        ThinCloudServer.start()
        SimulatedMesh.reset()
        SimulatedAir.clear()
        CypressEngine.mInstance.resetCmdQueue()
        CypressEngine.executingCmdOb = null
        CypressEngine.isEngineProvisioning = false
        Constants.isWorkingWithDevice = false
        // the BLE wrapper of this test's phone (the assistant outlives a test, Android's adapter does not)
        CypressEngineBLEAssistant.shared.mBleWrapper = BleWrapper(app)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    /**
     * Each light advertises flags, its name and, running the mesh firmware, the mesh provisioning service (0x1827)
     * with its UUID; over GATT it offers a writable firmware characteristic.
     */
    fun advertise(vararg lights: UUID, mesh: Boolean = true) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        for (uuid in lights) {
            val name = SimulatedMesh.light(uuid)!!.advertisedName
            val record = ByteArrayOutputStream().apply {
                write(byteArrayOf(2, 0x01, 0x06, (name.length + 1).toByte(), 0x09))
                write(name.toByteArray())
                if (mesh) write(byteArrayOf(3, 0x03, 0x27, 0x18, 19, 0x16, 0x27, 0x18))
                if (mesh) write(ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array())
            }.toByteArray()
            val mac = mac(uuid)
            val device = adapter.getRemoteDevice(mac)
            shadowOf(device).setName(name)
            shadowOf(device).setGattConnectionInterceptor { gatt ->
                shadowOf(gatt).addDiscoverableService(BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                    addCharacteristic(BluetoothGattCharacteristic(OTA_SERVICE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
                })
                shadowOf(gatt).notifyConnection(mac)
            }
            shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L))
        }
    }

    /** The last bytes the light's firmware characteristic received. */
    fun lastWritten(light: UUID): ByteArray? =
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac(light))).bluetoothGatts.lastOrNull()?.let { shadowOf(it).latestWrittenBytes }

    /** Telink lights are seen by the Telink SDK's own scan; the phone's Bluetooth knows their names. */
    fun nameTelinkLights() {
        SimulatedAir.lights().forEach {
            shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it.macAddress)).setName(it.bleName)
        }
    }

    fun idle(millis: Long) {
        for (step in 0 until millis / 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** Waits (app time) until [done] holds. */
    fun idleUntil(seconds: Int = 20, done: () -> Boolean) {
        for (step in 0 until seconds * 10) {
            if (done()) return
            idle(100)
        }
        check(done()) { "timed out" }
    }

    /** The next screen of the app that [from] starts (waiting for it), started. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        var intent: Intent? = null
        idleUntil { intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }; intent != null }
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()
    }

    /** The start: OnBoarding, "Local control", Welcome, Home. */
    fun home(): HomeActivity {
        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        onBoarding.findViewById<Button>(R.id.buttonLocalControl).performClick()
        return next(next<Activity>(onBoarding))
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
