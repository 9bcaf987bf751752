/*
 * An output sink for LogHelper; it receives the message level and the current threshold.
 */
package com.evbenia.meshenginelib.log

interface IBaseLogger {
    val TAG: String
    fun printLog(level: Level, currentLevel: Level, tag: String, msg: String, e: Throwable?)
}
