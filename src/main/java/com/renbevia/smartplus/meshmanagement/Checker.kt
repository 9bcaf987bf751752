/*
 * Checks a mesh command's preconditions in a fluent chain, then runs the command. Each check
 * method goes through checkFun, which runs a check only while no earlier check has recorded a
 * failure, so the first failing check method decides the outcome. Configuration calls
 * (handlerError, unKnownExceptionState, filterState) set how failures and exceptions are reported,
 * so they must come before run or before the check that reads them. run calls the command callback
 * only when every check passed, sends non-success results to the file log and the error handler,
 * and returns the numeric state with a message prefixed by the command's str. The companion holds
 * process-wide queries against the mesh engine, the shared throttle timestamp and the value
 * limits.
 */
package com.renbevia.smartplus.meshmanagement

import com.evbenia.meshenginelib.apihelper.MeshDeviceHelper
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.MeshServiceHelper
import com.evbenia.meshenginelib.db.dao.MeshConfigFileDaoHelper
import com.evbenia.meshenginelib.log.LogHelper
import com.evbenia.meshenginelib.manager.MeshDeviceManager
import com.evbenia.meshenginelib.manager.MeshGroupManager
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.logfile.FileWrite
import java.util.UUID

class Checker(private val command: MeshCommand) : TagObject() {

    /**
     * Null while every check so far has passed; once a failure is stored here, later checks and
     * run's callback are skipped.
     */
    private var result: Pair<MeshState, String>? = null
    /**
     * State reported when run's callback throws; unKnownExceptionState replaces it.
     */
    private var exceptionState: MeshState? = MeshState.ENGINE_ERR_INVALID_STATE
    /**
     * State reported when checkFilter throttles a call; it is read at that moment, so filterState
     * must be called before checkFilter to take effect.
     */
    private var filterState: MeshState? = MeshState.ENGINE_SUCCESS
    private var errorHandler: ((MeshCommand, Pair<MeshState, String>) -> Unit)? = null

    /**
     * Skips f entirely once a result exists, side effects included, so after a failure checkFilter
     * no longer updates lastTime.
     */
    private fun checkFun(f: () -> Unit): Checker {
        if (result == null) {
            f.invoke()
            result?.also {
                LogHelper.w(TAG, "Check Result: $it")
            }
        }

        return this
    }

    fun checkServiceAttach(): Checker {
        return checkFun {
            if (!isServiceAvailable())
                result = Pair(MeshState.ENGINE_SERVICE_NOT_CONNECTED, "service not attach")
        }
    }

    fun checkMeshAttach(): Checker {
        return checkFun {
            if (!isMeshAvailable())
                result = Pair(MeshState.ENGINE_SERVICE_NOT_CONNECTED, "mesh not attach")
        }
    }

    /**
     * Both conditions are evaluated; when both fail, the service message overwrites the mesh one.
     */
    fun checkMeshAndServiceAttach(): Checker {
        return checkFun {
            if (!isMeshAvailable())
                result = Pair(MeshState.ENGINE_SERVICE_NOT_CONNECTED, "mesh not attach")

            if (!isServiceAvailable())
                result = Pair(MeshState.ENGINE_SERVICE_NOT_CONNECTED, "service not attach")
        }
    }

    fun checkServiceConnect(): Checker {
        return checkFun {
            if (!isServiceConnected())
                result = Pair(MeshState.ENGINE_ERR_NOT_CONNECTED, "mesh proxy node not connected")
        }
    }

    fun checkFilter(enableFilter: Boolean, durationMs: Long = DEFAULT_DURATION): Checker {
        return checkFun {
            if(enableFilter) {
                // Example with durationMs 370 and lastTime 1000: at 1300 the gap is 300, so the
                // call is filtered and lastTime stays 1000; at 1400 the gap is 400, so the call
                // passes and lastTime becomes 1400.
                if (System.currentTimeMillis() - lastTime > durationMs)
                    lastTime = System.currentTimeMillis()
                else
                    result = Pair(filterState!!, "action filter")
            }
        }
    }

    /**
     * An empty networkName skips the existence lookup, but the empty provisionName test runs last
     * and overwrites either earlier message.
     */
    fun checkValidNetworkName(networkName: String, provisionName: String): Checker {
        return checkFun {
            if (networkName.isEmpty())
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "empty networkName")

            else if (isNetworkAndProvisionNameExist(networkName, provisionName))
                result =
                    Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "exist network: $networkName $provisionName")

            if (provisionName.isEmpty())
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "empty provisionName")

        }
    }

    fun checkExistNetwork(networkName: String, provisionName: String): Checker {
        return checkFun {
            if (!isNetworkAndProvisionNameExist(networkName, provisionName))
                result =
                    Pair(MeshState.ENGINE_ERR_NOT_FOUND, "not exist network: $networkName $provisionName")
        }
    }

    fun checkValidGroupName(name: String): Checker {
        return checkFun {
            if (name.isEmpty())
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "empty groupName")

            else if (isGroupNameExist(name))
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "exist group: $name")
        }
    }

    fun checkExistGroup(name: String): Checker {
        return checkFun {
            if (!isGroupNameExist(name))
                result = Pair(MeshState.ENGINE_ERR_NOT_FOUND, "not exist group: $name")
        }
    }

    /**
     * Records a failure when isDeviceExist returns true, which happens when no known device's UUID
     * matches.
     */
    fun checkExistUUID(uuid: String): Checker {
        return checkFun {
            if (!isDeviceExist(uuid))
                result = Pair(MeshState.ENGINE_ERR_NOT_FOUND, "The device exists in the mesh")
        }
    }

    fun checkValidDeviceName(name: String): Checker {
        return checkFun {
            if (name.isEmpty())
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "empty deviceName")
            else if (isDeviceNameExist(name))
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "exist device: $name")
        }
    }

    fun checkExistDevice(name: String): Checker {
        return checkFun {
            if (!isDeviceNameExist(name))
                result = Pair(MeshState.ENGINE_ERR_NOT_FOUND, "not exist device: $name")
        }
    }

    /**
     * Fails only when the name matches neither a group nor a device.
     */
    fun checkExistDeviceOrGroup(name: String): Checker {
        return checkFun {
            if (!isGroupNameExist(name) && !isDeviceNameExist(name))
                result =
                    Pair(MeshState.ENGINE_ERR_NOT_FOUND, "not exist device or group: $name")
        }
    }

    /**
     * The else-if order means an empty name is reported first, then a device clash, then a group
     * clash; only one message is recorded.
     */
    fun checkValidDeviceOrGroupName(name: String): Checker {
        return checkFun {
            if (name.isEmpty())
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "empty Name")

            else if (isDeviceNameExist(name))
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "exist device: $name")

            else if (isGroupNameExist(name))
                result = Pair(MeshState.ENGINE_ERR_INVALID_ARGS, "exist group: $name")
        }
    }

    fun checkLightnessValue(lightness: Int): Checker {
        return checkFun {
            if (lightness < 0 || lightness > MAX_LIGHTNESS_VALUE) {
                result = Pair(
                    MeshState.ENGINE_ERR_INVALID_ARGS,
                    "invalid lightness(0~${MAX_LIGHTNESS_VALUE}): $lightness"
                )
            }
        }
    }

    /**
     * Every range test runs and later failures overwrite earlier ones: temp -1 with lightness
     * 70000 (non-LDC) reports only the lightness message.
     */
    fun checkCTLValue(temp: Int, lightness: Int): Checker {
        return checkFun {
            if (temp < 0 || temp > MAX_TEMP_VALUE)
                result = Pair(
                    MeshState.ENGINE_ERR_INVALID_ARGS,
                    "invalid temp(0~$MAX_TEMP_VALUE): $temp"
                )

            if (lightness < 0 || lightness > MAX_LIGHTNESS_VALUE)
                result = Pair(
                    MeshState.ENGINE_ERR_INVALID_ARGS,
                    "invalid lightness(0~$MAX_LIGHTNESS_VALUE): $lightness"
                )
        }
    }

    fun checkHSLValue(hue: Int, sat: Int, lightness: Int): Checker{
        return checkFun {
            if (hue < 0 || hue > MAX_HUE_VALUE)
                result = Pair(
                    MeshState.ENGINE_ERR_INVALID_ARGS,
                    "invalid hue(0~$MAX_HUE_VALUE): $hue"
                )

            if (sat < 0 || sat > MAX_SAT_VALUE)
                result = Pair(
                    MeshState.ENGINE_ERR_INVALID_ARGS,
                    "invalid sat(0~$MAX_SAT_VALUE): $sat"
                )

            if (lightness < 0 || lightness > MAX_LIGHTNESS_VALUE)
                result = Pair(
                    MeshState.ENGINE_ERR_INVALID_ARGS,
                    "invalid lightness(0~$MAX_LIGHTNESS_VALUE): $lightness"
                )
        }
    }

    /**
     * The handler is invoked by run only for non-success results, after the result has been saved
     * to the file log.
     */
    fun handlerError(eh: (MeshCommand, Pair<MeshState, String>) -> Unit): Checker {
        this.errorHandler = eh
        return this
    }

    fun unKnownExceptionState(status: MeshState): Checker {
        this.exceptionState = status
        return this
    }

    fun filterState(status: MeshState): Checker {
        this.filterState = status
        return this
    }

    /**
     * The result is never cleared, so a second run on the same Checker returns the stored pair
     * without calling cb again.
     */
    fun run(cb: (MeshCommand) -> Pair<MeshState, String>): Pair<Int, String> {

        if (this.result == null) {
            // Any Exception from cb is written to the file log, LogUtil and LogHelper, then turned
            // into exceptionState paired with the exception's text.
            this.result = try {
                cb(command)
            } catch (e: Exception) {
                FileWrite.getInstance().save(FileWrite.getInstance().throwableError(e), FileWrite.Level.ERROR)
                LogUtil.e(e)
                LogHelper.e(TAG, e)
                Pair(exceptionState ?: MeshState.ENGINE_ERR_INVALID_STATE, e.toString())
            }
        }

        // Failed checks and non-success callback results are both handled here, because both end
        // up in result.
        if (this.result!!.first != MeshState.ENGINE_SUCCESS) {
            FileWrite.getInstance().save(this.result.toString(), FileWrite.Level.ERROR)
            this.errorHandler?.let { it.invoke(command, this.result!!)}
        }

        // Example: cb returning (ENGINE_SUCCESS, "ok") yields ENGINE_SUCCESS.value and the
        // command's str followed by ": ok".
        return Pair(this.result!!.first.value, "${command.str}: ${this.result!!.second}")
    }

    companion object {

        fun isMeshAvailable(): Boolean {
            return MeshCore.getInstance().isAttachMesh
        }

        fun isServiceAvailable(): Boolean {
            return MeshServiceHelper.isServiceStart()
        }

        fun isServiceConnected(): Boolean {
            return MeshServiceHelper.isConnected()
        }

        fun isMeshAndServiceAvailable(): Boolean {
            return isMeshAvailable() && isServiceAvailable()
        }

        fun isNetworkAndProvisionNameExist(networkName: String, provisionName: String): Boolean {
            return MeshConfigFileDaoHelper.existMeshConfig(networkName)
        }

        fun isGroupNameExist(name: String): Boolean {
            return MeshGroupManager.existGroupByName(name)
        }

        // true when no known device has this UUID
        fun isDeviceExist(name: String): Boolean {
            // nameUUIDFromBytes builds a name-based (version 3) UUID from each device's bytes, and
            // its string form is compared with name; the comparison to null makes the result true
            // when nothing matched.
            return MeshDeviceHelper.getAllDevice()
                .map { it.deviceUUID }
                .firstOrNull { UUID.nameUUIDFromBytes(it).toString() == name } == null
        }

        fun isDeviceNameExist(name: String): Boolean {
            return MeshDeviceManager.existDeviceByName(name)
        }

        fun isGroupOnline(name: String): Boolean {
            return MeshGroupManager.isGroupOnline(name)
        }

        fun isDeviceOnline(name: String): Boolean {
            return MeshDeviceManager.isDeviceOnline(name)
        }

        /**
         * Shared by every Checker in the process, so checkFilter throttles across all commands
         * that enable it; it starts at 0, so the first filtered call passes.
         */
        var lastTime: Long = 0L

        /**
         * Default throttle window in milliseconds for checkFilter.
         */
        const val DEFAULT_DURATION = 370L

        /**
         * The temperature limit is fixed and does not follow IS_LDC_VALUE.
         */
        const val MAX_TEMP_VALUE = 30000

        /**
         * Example: when true, checkLightnessValue(60) fails with "invalid lightness(0~50): 60";
         * when false, the same value passes against 65535.
         */
        var IS_LDC_VALUE: Boolean = false

        // limits switch to the smaller LDC ranges while IS_LDC_VALUE is set
        var MAX_LIGHTNESS_VALUE: Int = 65535
            /**
             * The getter recomputes the limit on every read, so toggling IS_LDC_VALUE affects the
             * next check immediately.
             */
            private set
            get() = if (IS_LDC_VALUE) 50 else 65535

        /**
         * Hue allows 0..360 in LDC mode and 0..65535 otherwise.
         */
        var MAX_HUE_VALUE: Int = 65535
            private set
            get() = if (IS_LDC_VALUE) 360 else 65535

        /**
         * Saturation allows 0..100 in LDC mode and 0..65535 otherwise.
         */
        var MAX_SAT_VALUE: Int = 65535
            private set
            get() = if (IS_LDC_VALUE) 100 else 65535
    }
}
