/*
 * Stateless helpers: display names, timestamps, JSON with sorted keys, an Android version check
 * and reading firmware files.
 */
package com.renbevia.smartplus.utils

import android.os.Build
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppTools {

    // Mesh names are "<name>-<suffix>"; the screens show the part before the first dash.
    fun getDisplayName(name: String): String {
        // "Kitchen-01" gives "Kitchen", a name without a dash comes back whole, and a leading dash
        // gives an empty string.
        return name.split("-")[0]
    }

    fun timestampToString(): String {
        // The fixed US locale keeps the digits ASCII whatever the device language, and the fields
        // run from year down to second, so the strings sort in time order.
        return SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    }

    // The JSON with the keys of every object in sorted order, indented.
    fun sortingGsonString(json: String): String {
        // Malformed JSON makes the parser throw instead of returning text.
        return GsonBuilder().setPrettyPrinting().create().toJson(sorted(JsonParser.parseString(json)))
    }

    private fun sorted(element: JsonElement): JsonElement = when {
        // Recurses so nested objects are sorted too; only object keys are reordered and array
        // order is kept. For example, {"b":1,"a":{"d":2,"c":3}} puts a before b, with c before d
        // inside a.
        element.isJsonObject -> JsonObject().also { sortedObject ->
            element.asJsonObject.entrySet().sortedBy { it.key }
                .forEach { sortedObject.add(it.key, sorted(it.value)) }
        }
        element.isJsonArray -> JsonArray().also { array -> element.asJsonArray.forEach { array.add(sorted(it)) } }
        else -> element
    }

    fun isGreaterThanAndroid12(): Boolean {
        // True on API 31 and above, Android 12 included.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    fun readFirmware(fileName: String): ByteArray? {
        val file = File(fileName)
        // A missing file gives null, but a read error on an existing file still throws.
        return if (file.exists()) file.readBytes() else null
    }
}
