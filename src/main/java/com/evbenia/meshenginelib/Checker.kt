/*
 * Runs a chain of precondition checks before a mesh command executes, then either runs the command
 * or reports the first failure. Each check method goes through checkFun, which skips it once a
 * failure is already recorded in result. The handlerError, unKnownExceptionState and filterState
 * setters adjust how failures are reported. Calling run ends the chain. Range limits and the
 * timestamp used by checkFilter live in the companion object, so they are shared by every Checker
 * instance.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.MeshState.ENGINE_ERR_INVALID_ARGS
import com.evbenia.meshenginelib.MeshState.ENGINE_ERR_NOT_FOUND
import com.evbenia.meshenginelib.core.MeshCore
import com.evbenia.meshenginelib.core.MeshServiceHelper
import com.evbenia.meshenginelib.db.dao.MeshConfigFileDaoHelper
import com.evbenia.meshenginelib.log.LogHelper
import com.evbenia.meshenginelib.manager.MeshDeviceManager
import com.evbenia.meshenginelib.manager.MeshGroupManager

class Checker(private val command: MeshCommand) : TagObject() {

    companion object {
        /**
         * Time in milliseconds of the last call that checkFilter let through; shared by every
         * Checker instance.
         */
        var lastTime: Long = 0

        var IS_LDC_VALUE = false

        /**
         * 370 ms, the default minimum gap between two calls that checkFilter lets through.
         */
        const val DEFAULT_DURATION = 37 * 10L

        private var maxLightnessValue = 0xFFFF
        private fun setMAX_LIGHTNESS_VALUE(max: Int) {
            maxLightnessValue = max
        }

        /**
         * The getter rewrites the backing field on every read, so a change to IS_LDC_VALUE takes
         * effect at the next check: 0..50 when it is true, otherwise 0..65535.
         */
        val MAX_LIGHTNESS_VALUE: Int
            get() {
                if (IS_LDC_VALUE) setMAX_LIGHTNESS_VALUE(50)
                else setMAX_LIGHTNESS_VALUE(0xFFFF)
                return maxLightnessValue
            }

        private var maxHueValue = 0xFFFF
        private fun setMAX_HUE_VALUE(max: Int) {
            maxHueValue = max
        }

        /**
         * Same scheme as lightness: 0..360 when IS_LDC_VALUE is true, otherwise 0..65535.
         */
        val MAX_HUE_VALUE: Int get() {
            if (IS_LDC_VALUE) setMAX_HUE_VALUE(360)
            else setMAX_HUE_VALUE(0xFFFF)
            return maxHueValue
        }

        private var maxSatValue = 0xFFFF
        private fun setMAX_SAT_VALUE(max: Int) {
            maxSatValue = max
        }

        /**
         * Same scheme: 0..100 when IS_LDC_VALUE is true, otherwise 0..65535.
         */
        val MAX_SAT_VALUE: Int
            get() {
                if (IS_LDC_VALUE) setMAX_SAT_VALUE(100)
                else setMAX_SAT_VALUE(0xFFFF)
                return maxSatValue
            }

        const val MAX_TEMP_VALUE: Int = 0x7530

        fun isMeshAvailable(): Boolean {
            return MeshCore.getInstance().isAttachMesh()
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

        /**
         * Only networkName is passed to the lookup; provisionName does not affect the answer.
         */
        fun isNetworkAndProvisionNameExist(networkName: String, provisionName: String): Boolean {
            return MeshConfigFileDaoHelper.existMeshConfig(networkName)
        }

        fun isGroupNameExist(name: String): Boolean {
            return MeshGroupManager.existGroupByName(name)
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
    }

    private var errorHandler: ((MeshCommand, Pair<MeshState, String>) -> Unit)? = null
    private var exceptionState: MeshState = MeshState.ENGINE_ERR_INVALID_STATE
    private var filterStatus: MeshState = MeshState.ENGINE_SUCCESS
    private var result: Pair<MeshState, String>? = null

    // Runs the check only while no earlier check has failed
    private fun checkFun(f: () -> Unit): Checker {
        // A null result means every earlier check passed. Once any check fails, all later checks
        // in the chain do nothing, so the first failure is the one reported.
        if (result == null) {
            f()
            if (result != null) {
                LogHelper.w(TAG, "Check Result: $result")
            }
        }
        return this
    }

    fun checkServiceAttach(): Checker = checkFun {
        if (!isServiceAvailable()) {
            result = MeshState.ENGINE_SERVICE_NOT_CONNECTED to "service not attach"
        }
    }

    fun checkMeshAttach(): Checker = checkFun {
        if (!isMeshAvailable()) {
            result = MeshState.ENGINE_SERVICE_NOT_CONNECTED to "mesh not attach"
        }
    }

    /**
     * Both conditions are tested. If both fail, the service message overwrites the mesh message.
     */
    fun checkMeshAndServiceAttach(): Checker = checkFun {
        if (!isMeshAvailable()) {
            result = MeshState.ENGINE_SERVICE_NOT_CONNECTED to "mesh not attach"
        }
        if (!isServiceAvailable()) {
            result = MeshState.ENGINE_SERVICE_NOT_CONNECTED to "service not attach"
        }
    }

    fun checkServiceConnect() : Checker = checkFun {
        if (!isServiceConnected()) {
            result = MeshState.ENGINE_ERR_NOT_CONNECTED to "mesh proxy node not connected"
        }
    }

    fun checkFilter(enableFilter: Boolean, durationMs: Long = DEFAULT_DURATION): Checker = checkFun {
        if (enableFilter) {
            // With the 370 ms default, if the last call went through at t=1000 and the next comes
            // at t=1300, the gap is 300, which is not greater than 370. That call is filtered and
            // lastTime stays at 1000.
            if (System.currentTimeMillis() - lastTime > durationMs) {
                lastTime = System.currentTimeMillis()
            } else {
                // filterStatus is read when this check runs, so filterState must be called before
                // checkFilter in the chain. Its default is ENGINE_SUCCESS, so run returns success
                // without calling cb or the error handler.
                result = filterStatus to "action filter"
            }
        }
    }

    fun checkValidNetworkName(networkName: String, provisionName: String): Checker = checkFun {
        if (networkName.isEmpty()) {
            result = ENGINE_ERR_INVALID_ARGS to "empty networkName"
        } else if (isNetworkAndProvisionNameExist(networkName, provisionName)) {
            result = ENGINE_ERR_INVALID_ARGS to "exist network: $networkName $provisionName"
        }
        // This test runs even when the network test above failed, so an empty provisionName
        // overwrites any earlier message.
        if (provisionName.isEmpty()) {
            result = ENGINE_ERR_INVALID_ARGS to "empty provisionName"
        }
    }

    fun checkExistNetwork(networkName: String, provisionName: String): Checker = checkFun {
        if (!isNetworkAndProvisionNameExist(networkName, provisionName)) {
            result = ENGINE_ERR_NOT_FOUND to "not exist network: $networkName $provisionName"
        }
    }

    fun checkValidGroupName(name: String): Checker = checkFun {
        if (name.isEmpty()) {
            result = ENGINE_ERR_INVALID_ARGS to "empty groupName"
        } else if (isGroupNameExist(name)) {
            result = ENGINE_ERR_INVALID_ARGS to "exist group: $name"
        }
    }

    fun checkExistGroup(name: String): Checker = checkFun {
        if (!isGroupNameExist(name)) {
            result = ENGINE_ERR_NOT_FOUND to "not exist group: $name"
        }
    }

    fun checkValidDeviceName(name: String): Checker = checkFun {
        if (name.isEmpty()) {
            result = ENGINE_ERR_INVALID_ARGS to "empty deviceName"
        } else if (isDeviceNameExist(name)) {
            result = ENGINE_ERR_INVALID_ARGS to "exist device: $name"
        }
    }

    fun checkExistDevice(name: String): Checker = checkFun {
        if (!isDeviceNameExist(name)) {
            result = ENGINE_ERR_NOT_FOUND to "not exist device: $name"
        }
    }

    fun checkExistDeviceOrGroup(name: String): Checker = checkFun {
        if (!isGroupNameExist(name) && !isDeviceNameExist(name)) {
            result = ENGINE_ERR_NOT_FOUND to "not exist device or group: $name"
        }
    }

    /**
     * Device names are checked before group names, so a name used by both is reported as an
     * existing device.
     */
    fun checkValidDeviceOrGroupName(name: String): Checker = checkFun {
        if (name.isEmpty()) {
            result = ENGINE_ERR_INVALID_ARGS to "empty Name"
        } else if (isDeviceNameExist(name)) {
            result = ENGINE_ERR_INVALID_ARGS to "exist device: $name"
        } else if (isGroupNameExist(name)) {
            result = ENGINE_ERR_INVALID_ARGS to "exist group: $name"
        }
    }

    fun checkLightnessValue(lightness: Int): Checker = checkFun {
        if (lightness < 0 || lightness > MAX_LIGHTNESS_VALUE) {
            result = ENGINE_ERR_INVALID_ARGS to "invalid lightness(0~$MAX_LIGHTNESS_VALUE): $lightness"
        }
    }

    fun checkCTLValue(temp: Int, lightness: Int): Checker = checkFun {
        // Same limit as MAX_TEMP_VALUE (30000). Because each test below may overwrite result, the
        // last failing field is the one reported.
        if (temp < 0 || temp > 0x7530) {
            result = ENGINE_ERR_INVALID_ARGS to "invalid temp(0~${0x7530}): $temp"
        }
        if (lightness < 0 || lightness > MAX_LIGHTNESS_VALUE) {
            result = ENGINE_ERR_INVALID_ARGS to "invalid lightness(0~$MAX_LIGHTNESS_VALUE): $lightness"
        }
    }

    /**
     * Each field is tested in turn and each failure overwrites the previous one. For example, a
     * bad hue and a bad sat together are reported as the sat error.
     */
    fun checkHSLValue(hue: Int, sat: Int, lightness: Int): Checker = checkFun {
        if (hue < 0 || hue > MAX_HUE_VALUE) {
            result = ENGINE_ERR_INVALID_ARGS to "invalid hue(0~$MAX_HUE_VALUE): $hue"
        }
        if (sat < 0 || sat > MAX_SAT_VALUE) {
            result = ENGINE_ERR_INVALID_ARGS to "invalid sat(0~$MAX_SAT_VALUE): $sat"
        }
        if (lightness < 0 || lightness > MAX_LIGHTNESS_VALUE) {
            result = ENGINE_ERR_INVALID_ARGS to "invalid lightness(0~$MAX_LIGHTNESS_VALUE): $lightness"
        }
    }

    /**
     * Called from run only when the final state is not ENGINE_SUCCESS, including filtered calls
     * whose filterState is not ENGINE_SUCCESS.
     */
    fun handlerError(eh: (MeshCommand, Pair<MeshState, String>) -> Unit): Checker {
        errorHandler = eh
        return this
    }

    /**
     * State reported when cb throws. The default is ENGINE_ERR_INVALID_STATE.
     */
    fun unKnownExceptionState(status: MeshState): Checker {
        exceptionState = status
        return this
    }

    fun filterState(status: MeshState): Checker {
        filterStatus = status
        return this
    }

    fun run(cb: (MeshCommand) -> Pair<MeshState, String>): Pair<Int, String> {
        // cb runs only if every check passed. Any exception it throws becomes exceptionState
        // paired with the exception's text, so run does not rethrow it.
        if (result == null) {
            result = try {
                cb(command)
            } catch (e: Exception) {
                LogHelper.e(TAG, e)
                exceptionState to e.toString()
            }
        }
        // result is non-null here, because either a check set it or the block above assigned it.
        if (result!!.first != MeshState.ENGINE_SUCCESS) {
            errorHandler?.invoke(command, result!!)
        }
        // Returns the state's numeric value and a message prefixed with the command. For example,
        // command.str "onOff" with a missing group gives (ENGINE_ERR_NOT_FOUND.value, "onOff: not
        // exist group: g1").
        return result!!.first.value to command.str + ": " + result!!.second
    }
}
