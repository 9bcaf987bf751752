/*
 * Robolectric tests that FileWrite appends saved lines, in call order, to ApplicationLog/Log.txt
 * under the app's files directory with the level before the message, and that throwableError
 * renders an exception with its stack trace.
 */
package com.renbevia.smartplus.utils.logfile

import com.renbevia.smartplus.SmartPlusApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileWriteTest {

    @Test
    fun linesAreAppendedInOrderWithTheirLevel() {
        FileWrite.instance.save("Room created : Kitchen", FileWrite.Level.INFO)
        // No level is given here, and the second line read back is expected to carry INFO.
        FileWrite.getInstance().save("Login is successful")
        FileWrite.instance.save(tag = "device found : A19", level = FileWrite.Level.ERROR)

        val lines = File(SmartPlusApplication.appContext.filesDir, "ApplicationLog/Log.txt").readLines()
        assertEquals(3, lines.size)
        assertTrue(lines[0].endsWith(" INFO Room created : Kitchen"))
        assertTrue(lines[1].endsWith(" INFO Login is successful"))
        assertTrue(lines[2].endsWith(" ERROR device found : A19"))
    }

    @Test
    fun throwableErrorHoldsMessageAndStack() {
        val text = FileWrite.getInstance().throwableError(IllegalStateException("mesh busy"))
        assertTrue(text.startsWith("java.lang.IllegalStateException: mesh busy"))
        // The exception is built in this test, so its stack trace must include a frame of this
        // class.
        assertTrue(text.contains("at com.renbevia.smartplus.utils.logfile.FileWriteTest"))
    }
}
