/*
 * Adapts the mesh engine's IBaseLogger to LogUtil, sending each message to the LogUtil call that
 * matches its level.
 */
package com.renbevia.smartplus.utils

import com.evbenia.meshenginelib.log.IBaseLogger
import com.evbenia.meshenginelib.log.Level

class llog: IBaseLogger {
    override val TAG: String = "lLog"
    override fun printLog(level: Level, currentLevel: Level, tag: String, msg: String, e: Throwable?) {
        when(level) {
            Level.VERBOSE -> LogUtil.v(msg, stackIndex = 8)
            Level.DEBUG -> LogUtil.d(msg, stackIndex = 8)
            Level.INFO -> LogUtil.i(msg, stackIndex = 8)
            Level.WARN -> LogUtil.w(msg, stackIndex = 8)
            // When a throwable is given, only the throwable is passed to LogUtil.e and msg is not
            // logged.
            Level.ERROR -> if(null!=e)LogUtil.e(e,8) else LogUtil.e(msg, stackIndex = 8)
            else -> { }
        }
    }
}
