package com.renbevia.smartplus

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cypress.le.mesh.meshframework.SimulatedMesh
import com.renbevia.smartplus.ble.BleWrapper
import com.renbevia.smartplus.meshmanagement.CypressEngine
import com.renbevia.smartplus.meshmanagement.CypressEngineBLEAssistant
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import com.renbevia.smartplus.utils.Constants
import com.telink.ble.mesh.simulation.SimulatedAir
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID

/**
 * The device jobs' tests (add device, firmware update, voice-assistant pages): the phone, and the radio between
 * the stand-in lights and Android's Bluetooth, which Robolectric shadows: it gives each light's Bluetooth device
 * its advertised name, puts each Cypress light's advertisement where Android's BLE scanner reports it, and
 * answers a GATT connection with a writable firmware characteristic.
 */
object DeviceJobs {
    private val OTA_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b")

    /**
     * Takes the low six bytes of the UUID, most significant first: low bits 0xA1B2C3D4E5F6 give
     * "A1:B2:C3:D4:E5:F6". The same light always maps to the same device, which lastWritten relies
     * on.
     */
    private fun mac(light: UUID) = (5 downTo 0).joinToString(":") { "%02X".format((light.leastSignificantBits ushr 8 * it).toInt() and 0xFF) }

    /** The phone of a device job: no Telink lights either, no device operation going on, its own BLE wrapper. */
    fun phone() {
        SimulatedAir.clear()
        // These flags are static and would otherwise carry over from the previous test.
        CypressEngine.isEngineProvisioning = false
        Constants.isWorkingWithDevice = false
        // the assistant outlives a test, Android's Bluetooth adapter does not
        CypressEngineBLEAssistant.shared.mBleWrapper = BleWrapper(ApplicationProvider.getApplicationContext())
    }

    /**
     * Each light advertises flags, its name and, running the mesh firmware, the mesh provisioning service (0x1827)
     * with its UUID; over GATT it offers a writable firmware characteristic.
     */
    fun advertise(vararg lights: UUID, mesh: Boolean = true) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        for (uuid in lights) {
            // The light must already exist in SimulatedMesh.
            val name = SimulatedMesh.light(uuid)!!.advertisedName
            val record = ByteArrayOutputStream().apply {
                // The name's length byte also counts its type byte: a 5-letter name gives 6.
                write(byteArrayOf(2, 0x01, 0x06, (name.length + 1).toByte(), 0x09))
                write(name.toByteArray())
                if (mesh) write(byteArrayOf(3, 0x03, 0x27, 0x18, 19, 0x16, 0x27, 0x18))
                if (mesh) write(ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array())
            }.toByteArray()
            val mac = mac(uuid)
            val device = adapter.getRemoteDevice(mac)
            // The device's name must match the advertised name.
            shadowOf(device).setName(name)
            // Every GATT connection to the light finds the firmware service and is reported as
            // connected.
            shadowOf(device).setGattConnectionInterceptor { gatt ->
                shadowOf(gatt).addDiscoverableService(BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                    // The characteristic reuses the service's UUID.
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

    /** The card of [room] on Home opens the room. */
    fun room(program: Program, room: String): RoomActivity {
        var home: Intent? = null
        // Waits for the program to start Home, but only keeps its intent for now.
        check(program.until { home = program.nextIntent(); home != null })
        // The room exists before Home is started, so Home lists it.
        MeshEngineManager.shared.mEngine.createGroup(room)
        program.run(2)
        // Relies on the room being the first card on Home.
        program.start(home!!).findViewById<RecyclerView>(R.id.recyclerViewRooms).getChildAt(0).findViewById<View>(R.id.textViewName).performClick()
        return program.next() as RoomActivity
    }

    fun texts(view: View): List<String> = when {
        // Hidden views and their children add nothing; text is collected depth first.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
