/*
 * Each level checks Constants.isLogEnable before doing any work, so with logging off there is no
 * stack walk. where() takes one frame from the current thread's stack trace and puts
 * "(File.kt:line) " in front of the message.
 */
package com.renbevia.smartplus.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Logcat logging; each line names the calling file and line, found [stackIndex] frames up the stack
 * (callers through another logger, such as llog, pass a larger index).
 */
object LogUtil {

    private const val DEFAULT_TAG = "SmartPlus"
    /**
     * Frames are counted from the top of the thread's stack trace, so the frame reached depends on
     * how many calls lie between the caller and where().
     */
    private const val STACK_INDEX = 4

    fun v(msg: String, tag: String = DEFAULT_TAG, stackIndex: Int = STACK_INDEX) {
        if (Constants.isLogEnable) Log.v(tag, where(stackIndex) + msg)
    }

    fun d(msg: String, tag: String = DEFAULT_TAG, stackIndex: Int = STACK_INDEX) {
        if (Constants.isLogEnable) Log.d(tag, where(stackIndex) + msg)
    }

    fun i(msg: String, tag: String = DEFAULT_TAG, stackIndex: Int = STACK_INDEX) {
        if (Constants.isLogEnable) Log.i(tag, where(stackIndex) + msg)
    }

    fun w(msg: String, tag: String = DEFAULT_TAG, stackIndex: Int = STACK_INDEX) {
        if (Constants.isLogEnable) Log.w(tag, where(stackIndex) + msg)
    }

    fun e(msg: String?, tag: String = DEFAULT_TAG, stackIndex: Int = STACK_INDEX) {
        if (Constants.isLogEnable) Log.e(tag, where(stackIndex) + msg)
    }

    fun e(t: Throwable?, stackIndex: Int = STACK_INDEX) {
        // A null throwable is logged with the text "null", because the string template turns
        // t?.message into that.
        if (Constants.isLogEnable) Log.e(DEFAULT_TAG, where(stackIndex) + t?.message, t)
    }

    fun json(json: String?) {
        if (!Constants.isLogEnable) return
        // Null input becomes an empty string, which is logged as it is.
        val text = json?.trim().orEmpty()
        val pretty = try {
            when {
                // Text that starts like an object or an array but fails to parse is logged trimmed
                // and otherwise as it came, so "{bad" prints unchanged.
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> text
            }
        } catch (e: JSONException) {
            text
        }
        Log.d(DEFAULT_TAG, where(STACK_INDEX - 1) + pretty)
    }

    private fun where(stackIndex: Int): String {
        val stack = Thread.currentThread().stackTrace
        // An index past the end of the stack gives no prefix instead of an error; a negative index
        // still throws.
        if (stackIndex >= stack.size) return ""
        val frame = stack[stackIndex]
        return "(${frame.fileName}:${frame.lineNumber}) "
    }
}
