package com.renbevia.smartplus.data.repository

import android.os.SystemClock

import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.utils.Config

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * A small SNTP client (RFC 4330). It asks the NTP server of the setting "sntp.host", or the host given when
 * that setting is empty.
 */
class SntpClient {
    private var ntpTime = 0L

    /** Returns true when the server answered within timeoutMs; then [getNtpTime] is its time. */
    fun requestTime(host: String, timeoutMs: Int): Boolean = try {
        val server = Config.initWithContext(SmartPlusApplication.appContext)["sntp.host"].takeUnless { it.isNullOrEmpty() } ?: host
        DatagramSocket().use { socket ->
            socket.soTimeout = timeoutMs
            socket.connect(InetAddress.getByName(server), 123)
            val buffer = ByteArray(48)
            buffer[0] = 0x1B // version 3, mode 3 (client)
            val requestTicks = SystemClock.elapsedRealtime()
            socket.send(DatagramPacket(buffer, buffer.size))
            socket.receive(DatagramPacket(buffer, buffer.size))
            // the server's transmit time, plus half the round trip
            ntpTime = readTimestamp(buffer, 40) + (SystemClock.elapsedRealtime() - requestTicks) / 2
        }
        true
    } catch (e: Exception) {
        false
    }

    fun getNtpTime(): Long = ntpTime

    private fun readTimestamp(buffer: ByteArray, offset: Int): Long {
        val seconds = readUInt32(buffer, offset)
        val fraction = readUInt32(buffer, offset + 4)
        return (seconds - 2208988800L) * 1000 + fraction * 1000 / 0x100000000L
    }

    private fun readUInt32(buffer: ByteArray, offset: Int): Long =
        (0..3).fold(0L) { value, i -> (value shl 8) or (buffer[offset + i].toLong() and 0xFF) }
}
