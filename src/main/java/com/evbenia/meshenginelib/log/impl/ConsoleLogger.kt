/*
 * Writes each message to Logcat at the matching priority with the caller's tag; only ERROR passes
 * the throwable, and the threshold argument is not used.
 */
package com.evbenia.meshenginelib.log.impl

import android.util.Log
import com.evbenia.meshenginelib.log.IBaseLogger
import com.evbenia.meshenginelib.log.Level

class ConsoleLogger : IBaseLogger {
    override val TAG: String = "ConsoleLogger"

    override fun printLog(level: Level, currentLevel: Level, tag: String, msg: String, e: Throwable?) {
        when (level) {
            Level.VERBOSE -> Log.v(tag, msg)
            Level.DEBUG -> Log.d(tag, msg)
            Level.INFO -> Log.i(tag, msg)
            Level.WARN -> Log.w(tag, msg)
            Level.ERROR -> Log.e(tag, msg, e)
        }
    }
}
