package com.renbevia.smartplus.utils.logfile

import com.renbevia.smartplus.SmartPlusApplication
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log file: each [save] appends one timestamped line to filesDir/ApplicationLog/Log.txt,
 * the file Utility.storeLogToTextFile also writes and that is shared by e-mail.
 * Callers use both FileWrite.instance and FileWrite.getInstance().
 */
class FileWrite private constructor() {

    enum class Level { DEBUG, INFO, ERROR }

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    fun save(tag: String, level: Level = Level.INFO) {
        try {
            val logDir = File(SmartPlusApplication.appContext.filesDir, "ApplicationLog")
            if (!logDir.exists()) {
                logDir.mkdirs()
            }
            FileWriter(File(logDir, "Log.txt"), true).use {
                it.append("${timeFormat.format(Date())} ${level.name} $tag\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun throwableError(t: Throwable): String {
        val writer = StringWriter()
        t.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    companion object {
        @JvmField
        val instance = FileWrite()

        fun getInstance(): FileWrite = instance
    }
}
