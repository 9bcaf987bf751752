/*
 * Gathers app-wide helpers in one companion object: firmware file locations, parsing of a firmware
 * catalogue in JSON, network-file versioning, connectivity checks, byte-to-text conversions,
 * device lookups, snackbars and a text log. Every catalogue reader goes through getResponseKey,
 * which matches a device name to one top-level key of the JSON, and then reads a field from the
 * object under that key. The internal mesh folder path is shared state: setInternalMeshFolderPath
 * must run before getFirmwareDestFile or deleteNetworkFiles use it. The local network version
 * lives in default shared preferences under "network_version", written by setLocalNetworkVersion
 * and compared by checkForNetwork's callers and updatedNetworkAvailable.
 */
package com.renbevia.smartplus.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.preference.PreferenceManager
import co.welvevio.thincloud.tcsdk.thincloud.models.Custom
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds no instance state; every helper lives in the companion object and is called as
 * Utility.name.
 */
class Utility {

    companion object {
        /**
         * Stays empty until setInternalMeshFolderPath runs, so paths built from it before then are
         * relative.
         */
        private var mInternalMeshFolderPath: String = ""

        /**
         * Reassigned on every storeLogToTextFile call; as a lateinit field, reading it before the
         * first log write throws.
         */
        private lateinit var filePath: File

        val internalMeshFolderPath: String
            get() = mInternalMeshFolderPath

        /**
         * Must be called with a Context before any helper that reads internalMeshFolderPath; the
         * stored path ends with a slash so file names can be appended directly.
         */
        fun setInternalMeshFolderPath(context: Context) {
            mInternalMeshFolderPath = context.filesDir.absolutePath + "/mesh/"
        }

        /**
         * Spaces are stripped from the model, so "Smart Bulb" gives ".../mesh/SmartBulb.bin";
         * unlike the three helpers below, this one does not create its folder.
         */
        fun getFirmwareDestFile(deviceModel: String?): File {
            return File(internalMeshFolderPath + deviceModel?.replace(" ", "") + ".bin")
        }

        /**
         * Builds under a capitalised Mesh folder in filesDir, separate from the lowercase mesh
         * folder above, and creates it if needed before returning the file path.
         */
        fun getGoogleFirmwareDestFile(deviceModel: String?): File {
            val destFile = File("${SmartPlusApplication.appContext.filesDir}/Mesh")
            if (!destFile.exists()) {
                destFile.mkdirs()
            }
            return File(destFile.absolutePath + "/" + deviceModel?.replace(" ", "") + ".bin")
        }

        /**
         * Same pattern as the helper above, but the folder is the AppleFirmware subfolder of Mesh,
         * created on demand.
         */
        fun getAppleFirmwareDestFile(deviceModel: String?): File {
            val destFile = File("${SmartPlusApplication.appContext.filesDir}/Mesh/AppleFirmware")
            if (!destFile.exists()) {
                destFile.mkdirs()
            }
            return File(destFile.absolutePath + "/" + deviceModel?.replace(" ", "") + ".bin")
        }

        /**
         * Same pattern again, using the AlexaFirmware subfolder of Mesh.
         */
        fun getAlexaFirmwareDestFile(deviceModel: String?): File {
            val destFile = File("${SmartPlusApplication.appContext.filesDir}/Mesh/AlexaFirmware")
            if (!destFile.exists()) {
                destFile.mkdirs()
            }
            return File(destFile.absolutePath + "/" + deviceModel?.replace(" ", "") + ".bin")
        }

        /**
         * Normalises the device name before the catalogue lookup and then delegates to
         * getFirmwareUrlFromResponse.
         */
        fun getFirmwareUrlFromResponseEx(result: String, deviceName: String?): String {

            var device:String? = deviceName

                // keep only the part before the last dash (-)
                if (device != null) {
                    // Only names containing "-H" are trimmed, and the cut is at the last dash, so
                    // "Lamp-H-7" becomes "Lamp-H" while "Lamp-7" is left unchanged.
                    if (device.contains("-H")) {
                        val dashIndex = device.lastIndexOf("-")
                        if (dashIndex != -1) {
                            val firstValue = device.slice(0 until dashIndex)
                            device = firstValue

                        } else {
                            LogUtil.e("The string does not contain a -")
                        }
                    }
                }

             return getFirmwareUrlFromResponse(result, device)
        }

        /**
         * Returns the "fwFile" value of the matched catalogue entry, or an empty string when no
         * key matches.
         */
        fun getFirmwareUrlFromResponse(result: String, deviceName: String?): String {
            val key = getResponseKey(result, deviceName)

            FileWrite.instance.save("Utility : getFirmwareUrlFromResponse before Json")

                // A malformed result already makes getResponseKey return an empty key, so the JSON
                // is only parsed a second time when a key was found.
                val firmwarePath: String = if (key.isNotEmpty()) {
                    // optString yields an empty string when the entry has no "fwFile" field.
                    JSONObject(result).optJSONObject(key).optString("fwFile")
                } else ""
                Timber.d(" key  $key deviceName $deviceName Utility firmwarePath:$firmwarePath")

            FileWrite.instance.save("Utility : getFirmwareUrlFromResponse after Json key->$key")

            return firmwarePath
        }

        /**
         * Works like getFirmwareUrlFromResponse but reads "deviceTypeId", falling back to a fixed
         * default ID when no key matches.
         */
        fun getDeviceTypeIdFromResponse(result: String, deviceName: String?): String {
            val key = getResponseKey(result, deviceName)
            val defaultDeviceTypeID = "renbevia-a60-tw"
            val deviceTypeId: String = if (key.isNotEmpty()) {
                JSONObject(result).optJSONObject(key).optString("deviceTypeId")
            } else defaultDeviceTypeID
            Timber.d("Utility deviceTypeId : $deviceTypeId")
            return deviceTypeId
        }

        /**
         * Finds the catalogue key that belongs to a device name and returns it in its original
         * spelling, or an empty string when nothing matches or parsing throws.
         */
        fun getResponseKey(result: String, deviceName: String?): String {
            try {
                var key: String = ""
                val response = jsonToMap(JSONObject(result))
                // The general match compares the whitespace-free, lowercased name up to its first
                // dash, so "Bulb A-12" becomes "bulba-12" and then "bulba".
                val filterDeviceName = deviceName?.replace(Regex("\\s"), "")?.lowercase(Locale.getDefault())
                val deviceFilterName = if (!filterDeviceName.isNullOrEmpty()) filterDeviceName.split("-")[0] else ""

                if (deviceName != null) {
                    // Names containing "T-" anywhere take this branch and never reach the general
                    // loop below, even when no key matches.
                    if (deviceName.contains("T-")) { // Example T-LMOS-Outlet-215
                        val dashIndex = deviceName.lastIndexOf('-')

                        if (dashIndex != -1) {
                            // The text before the last dash must equal a key exactly apart from
                            // case; whitespace is not removed on this path.
                            val prefixT = deviceName.substring(0, dashIndex) // Extracting "T-LMOS-Outlet"
                            val tDevice = response.values.firstOrNull {
                                prefixT.equals(other = it, ignoreCase = true)
                            }
                            LogUtil.e("comparison string deviceFilterName[$prefixT] for tDevice[$tDevice]")
                            // apply returns the string itself, so the result is the matched key or
                            // an empty string either way.
                            return tDevice.orEmpty().apply {
                                if (this.isNotEmpty()) {
                                    key = this
                                }
                            }
                        } else {
                            LogUtil.e("The string does not contain a -")
                            return key
                        }
                    }
                }

                // This will check all device info with response data
                for (resDevice in response.values) {
                    // Keys get the same whitespace removal and lowercasing as the name, so key
                    // "Bulb A" matches "bulba" and "Bulb A" is returned; the first match in
                    // iteration order wins.
                    val filterResName = resDevice.replace(Regex("\\s"), "").lowercase(Locale.getDefault())
                    if (deviceFilterName == filterResName) {
                        LogUtil.e("comparison string filteredDeviceName[$deviceFilterName] for resDevice[${resDevice.replace(Regex("\\s"), "").lowercase(Locale.getDefault())}]")
                        return resDevice
                    }
                }
                // Reached only when no key matched, so this is still the empty string.
                return key
            } catch (e: Exception) {
                LogUtil.e(e)
                return ""
            }
        }

        /**
         * Only the top-level key names are kept, indexed 0, 1, 2… in iteration order; the values
         * under those keys are discarded.
         */
        fun jsonToMap(json: JSONObject): Map<Int, String> {
            val map = mutableMapOf<Int, String>()
            val keys = json.keys()
            var index = 0
            while (keys.hasNext()) {
                val key = keys.next()
                map[index] = key
                index++
            }

            return map
        }

        /**
         * The safe call turns a missing or non-object entry into an empty version instead of an
         * exception.
         */
        fun getVersionFromResponse(result: String, deviceName: String?): String {
            try {
                val key = getResponseKey(result, deviceName)

                return JSONObject(result).optJSONObject(key)?.optString("version") ?: ""
            } catch (e: Exception) {
                LogUtil.e(e)
                return ""
            }
        }

        /**
         * Base64.DEFAULT inserts line breaks into long output and ends it with a newline, so the
         * result is multi-line for larger input.
         */
        fun convertNetworkToBase64(networkData: String): String {
            val networkDataBytes = networkData.toByteArray(Charsets.UTF_8)
            val encodedString = Base64.encodeToString(networkDataBytes, Base64.DEFAULT)
            return encodedString
        }

        /**
         * Inverse of convertNetworkToBase64, decoding the bytes as UTF-8.
         */
        fun convertBase64ToNetwork(networkData: String?): String {
            val networkDataBytes = Base64.decode(networkData, Base64.DEFAULT)
            val decodedString = String(networkDataBytes, Charsets.UTF_8)
            return decodedString
        }

        /**
         * Returns true only when the user has custom data with a non-empty network name and a
         * non-zero network version strictly above currentVersion, e.g. 4 against 3; 0 or an equal
         * version returns false.
         */
        fun checkForNetwork(user: User, currentVersion: Int): Boolean {
            val custom: Custom? = user.custom()

            if (custom != null && !custom.networkJsonName().isNullOrEmpty()) {
                val version = custom.networkJsonVersion()
                val networkName: String = custom.networkJsonName()
                Timber.i("version : $version : networkName : $networkName")

                Timber.i("currentVersion : $currentVersion")

                if (version != 0 && version > currentVersion) {
                    return true
                }
            }
            return false
        }

        /**
         * Returns 0 when no version has been stored yet.
         */
        fun getLocalNetworkVersion(context: Context): Int {
            val sharedPrefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPrefs.getInt("network_version", 0)
        }

        /**
         * apply writes to disk in the background, but later reads through the same preferences
         * already see the new value.
         */
        fun setLocalNetworkVersion(context: Context, version: Int) {
            val sharedPrefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPrefs.edit()
            editor.putInt("network_version", version)
            editor.apply()
        }

        /**
         * Removes every file in the internal mesh folder whose name contains "Network_"; a failed
         * delete is logged and the loop moves on to the next file.
         */
        fun deleteNetworkFiles(context: Context) {
            // Delete the network files stored in the internal mesh folder.
            val meshDataDir = File(Utility.internalMeshFolderPath)
            if (meshDataDir.exists()) {
                val children: Array<String> = meshDataDir.list()
                for (child in children) {
                    if (child.contains("Network_")) {
                        if (!File(meshDataDir, child).delete()) {
                            Log.e("deleteNetworkFiles", "Network Files does not deleted..")
                            continue
                        }
                    }
                }
                Timber.d("Network Files deleted")
                Log.e("deleteNetworkFiles", "Network Files deleted..")
            }
        }

        /**
         * The margins are added to the snackbar's existing ones in pixels, so with defaults and
         * zero existing margins it gets 20 left and right and 30 at the bottom.
         */
        fun snackBar(message: String, content: View, sideMargin: Int = 20, marginBottom: Int = 30, timer: Int = Snackbar.LENGTH_LONG) {
            val snackbar = Snackbar.make(content, message, timer)
            val params = snackbar.view.layoutParams
            // The branch is chosen by the runtime type of the snackbar's layout params; any other
            // type keeps its position and only has its text limited below.
            if (params is LinearLayout.LayoutParams)
            {
                params.gravity = Gravity.BOTTOM
                params.setMargins(params.leftMargin + sideMargin, params.topMargin, params.rightMargin + sideMargin, params.bottomMargin + marginBottom)
            }
            else if (params is RelativeLayout.LayoutParams)
            {
                params.setMargins(params.leftMargin + sideMargin, params.topMargin, params.rightMargin + sideMargin, params.bottomMargin + marginBottom)
            }
            else if (params is ConstraintLayout.LayoutParams)
            {
                // Anchors the snackbar's bottom to the bottom of the view passed in, which needs
                // that view's id.
                params.bottomToBottom = content.id
                params.setMargins(params.leftMargin + sideMargin, params.topMargin, params.rightMargin + sideMargin, params.bottomMargin + marginBottom)
            }
            else if (params is FrameLayout.LayoutParams)
            {
                params.gravity = Gravity.BOTTOM
                params.setMargins(params.leftMargin + sideMargin, params.topMargin, params.rightMargin + sideMargin, params.bottomMargin + marginBottom)
            }
            else if (params is CoordinatorLayout.LayoutParams)
            {
                params.gravity = Gravity.BOTTOM
                params.setMargins(params.leftMargin + sideMargin, params.topMargin, params.rightMargin + sideMargin, params.bottomMargin + marginBottom)
            }
            // The params are set back so that the changed margins and gravity take effect.
            snackbar.view.layoutParams = params
            val tv = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
            // Allows up to three lines of message text instead of the default.
            tv.maxLines = 3
            snackbar.show()
        }

        /**
         * Opens the URL in a Custom Tab; any failure, such as no app able to handle the intent, is
         * only logged.
         */
        fun openCustomTab(context: Context, url: String) {
            try {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                customTabsIntent.launchUrl(context, Uri.parse(url))
            } catch (e: Exception) {
                Timber.d(e)
            }
        }

        /**
         * Same check as isConnectedToInternet, but also shows the no-internet snackbar on the
         * given view when offline.
         */
        fun isConnectedToInternetElseShow(context: Context, container: View): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetworkInfo
            val connected = net != null && net.isConnectedOrConnecting
            if (!connected) snackBar(context.getString(R.string.no_internet_msg), container)
            return connected
        }

        /**
         * A network that is still connecting counts as connected; no request is sent to any
         * server.
         */
        fun isConnectedToInternet(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetworkInfo
            return net != null && net.isConnectedOrConnecting
        }

        /**
         * The last byte is always dropped, so [0x41, 0x42, 0x00] gives "AB"; an empty or one-byte
         * array gives "".
         */
        fun convertAsciiBytestoString(name: ByteArray): String {
            var nameStr = ""
            for (i in name.indices) {
                if (i != name.size - 1) {
                    nameStr += (name[i].toInt()).toChar()
                }
            }
            return nameStr
        }

        /**
         * Joins each byte's signed integer value with dots, so [1, 2, 3] gives "1.2.3".
         */
        fun convertversionBytestoString(version: ByteArray): String {
            var versionStr = ""
            for (i in version.indices) {
                versionStr += version[i].toInt()
                if (i != version.size - 1)
                    versionStr += "."
            }
            return versionStr
        }

        /**
         * True when the cloud version is strictly greater than the stored one; with nothing stored
         * the baseline is 0.
         */
        fun updatedNetworkAvailable(cloudVersion: Int, context: Context): Boolean {
            return cloudVersion > Utility.getLocalNetworkVersion(context)
        }
        /**
         * Returns the hue component in degrees, in the range 0 to 360.
         */
        fun colorToAngle(color: Int) : Float {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            return hsv[0] // hue
        }

        /**
         * Clears provisioned devices first and then all device rows; it runs on the calling
         * thread.
         */
        fun resetCompleteDatabase() {
            AppDatabase.instance.provisionedDeviceDao.deleteAllProvisionedDevices()
            AppDatabase.instance.deviceDao.deleteAllDevices()
        }

        /**
         * Null, an empty string and all-whitespace strings all return true, because the loop finds
         * no non-whitespace character.
         */
        fun isStringNullOrWhiteSpace(str: String?): Boolean {
            if (str == null) return true
            for (i in 0 until str.length) if (!Character.isWhitespace(str[i])) return false
            return true
        }

        /**
         * When several rows match, the first one returned by the query is used; no match gives an
         * empty ID.
         */
        fun getDeviceIDFromName(deviceName: String?): String {
            val devices: List<DeviceEntity> = AppDatabase.instance.deviceDao.getDevicesWithId(deviceName)
            return if (devices.isNotEmpty()) devices[0].deviceId else ""
        }

        /**
         * Reverse lookup of getDeviceIDFromName, again taking the first row or returning an empty
         * name.
         */
        fun getNameFromDeviceID(deviceId: String?): String {
            val devices: List<DeviceEntity> = AppDatabase.instance.deviceDao.getDeviceInfo(deviceId)
            return if (devices.isNotEmpty()) devices[0].deviceName else ""
        }

        /**
         * A case-insensitive substring test, so any name containing "Switch" counts.
         */
        fun isDeviceIsSwitch(nodeName: String): Boolean {
            return nodeName.contains("switch", ignoreCase = true)
        }
        fun isDeviceIsOutlet(nodeName: String): Boolean {
            return nodeName.contains("outlet", ignoreCase = true)
        }
        /**
         * Asks the mesh engine for the node's component types and picks a drawable from them.
         */
        fun getIconForDevice(nodeName: String) : Int {
            val componentTypes = MeshEngineManager.shared.mEngine.getComponentType(nodeName)

            // Component types 8, 7 and 5 are tested first, so a node that also reports 3 or 1
            // still gets the default icon.
            val isGroup = componentTypes.contains(8) || componentTypes.contains(
                7
            ) || componentTypes.contains(5)

            LogUtil.e(Gson().toJson("deviceName->$nodeName $componentTypes"))

            var iconForDevice = R.drawable.ic_orange_device
            // This branch keeps the default value; nodes matching none of the listed types also
            // end with the default icon.
            if (isGroup) {
                iconForDevice = R.drawable.ic_orange_device
            } else if (componentTypes.contains(3)) {
                iconForDevice = R.drawable.ic_outlet
            } else if (componentTypes.contains(1)) {
                iconForDevice = R.drawable.ic_switch
            }
            return iconForDevice
        }

        /**
         * The first branch tests a fixed string literal, so its outcome does not change at run
         * time.
         */
        fun openBestPracticesActivity(context: Context) {
            val url: String = when {
                "usProd".contains("us") -> {
                    "https://forum.smart-lighting.example/t/best-practices-for-using-your-smart-bluetooth-lights/117"
                }
                else -> {
                    // In the other branch the page is picked by the default locale's language
                    // code, with German, Spanish, French, Italian and a fallback page.
                    when (Locale.getDefault().language) {
                        "de" -> "https://www.lighting-vendor.example/de/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte"
                        "es" -> "https://www.lighting-vendor.example/es/consumidor/smart/faq/preguntas-frecuentes-sobre-los-productos-smart-bluetooth"
                        "fr" -> "https://www.lighting-vendor.example/fr/particuliers/smart/faq/faq-sur-les-produits-bluetooth-smart"
                        "it" -> "https://www.lighting-vendor.example/it/consumatore-privato/smart/faq/faq-per-i-prodotti-smart-bluetooth"
                        else -> "https://www.lighting-vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products"
                    }
                }
            }
            openCustomTab(context, url)
        }

        /**
         * Trims only trailing whitespace, so "Kitchen  " becomes "Kitchen" and leading spaces
         * stay.
         */
        fun removedSpaceAtLast(s: String): String {
            if (s.isEmpty()) return s

            // removing extra space when white space with at last name
            var endIdx: Int = s.length
            var i = s.length
            // --- end index - trailing spaces
            while (--i >= 0) {
                if (!s[i].isWhitespace()) break
            }
            // i is the last non-whitespace index, or -1 when every character is whitespace, which
            // yields an empty string; the original string is returned when nothing was trimmed.
            endIdx = i + 1
            return if (endIdx == s.length) s else s.substring(0, endIdx)
        }

        /**
         * Blocks the calling thread until the connectivity check on the IO dispatcher finishes; it
         * reports local network state and does not contact any host.
         */
        fun isHostRecheable(): Boolean = runBlocking { checkConnectionTask() }

        /**
         * Runs isConnectedToInternet on the IO dispatcher using the application context.
         */
        suspend fun checkConnectionTask(): Boolean = withContext(Dispatchers.IO) {
            isConnectedToInternet(SmartPlusApplication.appContext)
        }

        /**
         * Both build checks test the same fixed literal, so each always returns the same value.
         */
        fun isUSBuild(): Boolean {
            return "usProd".contains("us")
        }

        fun isEUBuild(): Boolean {
            return "usProd".contains("eu")
        }

        /**
         * Appends one line per call to ApplicationLog/Log.txt in filesDir, creating the folder
         * first if it is missing.
         */
        fun storeLogToTextFile(time: String,category: String,type: String,description: String){
            try {
                val logDir = File(SmartPlusApplication.appContext.filesDir, "ApplicationLog")
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
                 filePath = File(logDir, "Log.txt")
                // The true flag opens the file in append mode, so earlier entries are kept.
                val writer = FileWriter(filePath, true)

                writer.append(" Time :$time  Category :$category  Type :$type  Description :$description\n")


                writer.flush()
                writer.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }


        /**
         * Formats the current device time as day/month/year with 24-hour clock and seconds, using
         * the default locale.
         */
        fun getTimeFromSystem():String{
            val currentDateTime = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())
            return currentDateTime
        }

        /**
         * Estimates server time by adding the elapsed time since the stored sync to the stored
         * server time: server_time 1,000,000 with elapse_real_time 5,000 and now 8,000 gives
         * 1,003,000.
         */
        fun getServerTimestamp() : Long {
            val prefs = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)

            val scopeNTP = prefs.getLong("server_time", -1)
            val oldElapse = prefs.getLong("elapse_real_time", -1)
            val nowElapse = SystemClock.elapsedRealtime()
            // elapsedRealtime keeps counting during deep sleep, so the offset is not affected by
            // wall-clock changes made on the device.
            val offset = nowElapse - oldElapse

            LogUtil.d("get server timestamp scope ntp = $scopeNTP" +
                    "   oldElapse = $oldElapse" +
                    "   nowElapse = $nowElapse" +
                    "   offset = $offset")

            return when {
                // When either stored value is missing (stored as -1), the device clock is used
                // instead.
                scopeNTP < 0 || oldElapse < 0 -> System.currentTimeMillis()
                else -> scopeNTP+offset
            }
        }

        /**
         * Points to the same file storeLogToTextFile writes, built fresh without touching the
         * filePath field or creating the folder.
         */
        fun getLogFilePath():File{
            return File(File(SmartPlusApplication.appContext.filesDir, "ApplicationLog"), "Log.txt")
        }

        /**
         * Component types 5 and 3 map to their own IDs; every other value, including unknown ones,
         * gets the remaining default ID.
         */
        fun getDeviceTypeIdFromComponentType(componentType:Int):String{
            return when(componentType) {
                5 -> "sylvania-a19-w"
                3 -> "sylvania-outlet"
                else -> {"sylvania-a19-c"}
            }
        }

        // the header logo is sized to a third of the screen's width
        fun setDimenForLogo(view: View, res: android.content.res.Resources) {
            // Does nothing when the view has no layout params yet; setting them back triggers a
            // new layout, e.g. 1080 px wide screens give 360 px.
            view.layoutParams?.let {
                it.width = res.displayMetrics.widthPixels / 3
                view.layoutParams = it
            }
        }

    }




}
