/*
 * Sends each message to every registered logger when its level is at or above the threshold.
 */
package com.evbenia.meshenginelib.log

object LogHelper {
    private val loggers = mutableListOf<IBaseLogger>()

    // messages below this level are dropped
    var level: Level = Level.INFO

    fun addILogger(logger: IBaseLogger) {
        loggers.add(logger)
    }

    fun release() {
        loggers.clear()
    }

    fun i(tag: String, msg: String) = print(Level.INFO, tag, msg, null)

    fun w(tag: String, msg: String) = print(Level.WARN, tag, msg, null)

    fun e(tag: String, e: Throwable) = print(Level.ERROR, tag, e.toString(), e)

    private fun print(msgLevel: Level, tag: String, msg: String, e: Throwable?) {
        // Enums compare by ordinal, so with INFO set, i, w and e pass and VERBOSE and DEBUG are
        // dropped.
        if (msgLevel < level) return
        // Loops over a copy, so a logger can add loggers while printing without a
        // concurrent-modification error.
        loggers.toList().forEach { it.printLog(msgLevel, level, tag, msg, e) }
    }
}
