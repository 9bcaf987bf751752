package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback for mesh brightness responses in MasterControlFragment.
 * Collects the reported brightness of each device and hands the values
 * to the fragment once enough devices have answered.
 *
 * @property fragment The MasterControlFragment instance.
 * @property isTimeup A reference to a Boolean indicating whether the timeout has occurred.
 * @property brightnessGroup A mutable map containing brightness values for devices.
 * @property countOfDevices The number of device responses to wait for before the collected values are handled.
 */
internal class MasterControlFragmentOnViewCreatedCmdClosure(
    private val fragment: MasterControlFragment,
    private val isTimeup: AtomicReference<Boolean?>,
    private val brightnessGroup: MutableMap<String, Int>,
    private val countOfDevices: Int
) : (MeshCommand, Int, String, Int, Int, Int) -> Unit {
    override fun invoke(
        type: MeshCommand,
        isSuccess: Int,
        deviceName: String,
        status: Int,
        present: Int,
        extra: Int
    ) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            if (isTimeup.get() == true) return@launch

            LogUtil.e("isSuccess $isSuccess brightness $present devicename $deviceName")

            if (brightnessGroup.containsKey(deviceName)) return@launch

            deviceName.let {
                if (MeshState.ENGINE_SUCCESS.value == isSuccess) {
                    brightnessGroup[deviceName] = if (present > 50) 50 else present
                }
            }

            if (brightnessGroup.size >= countOfDevices) {
                LogUtil.d("--------Robin test handleBrightness by enough count")
                fragment.fetchBrightnessHandle?.removeCallbacksAndMessages(null)
                isTimeup.set(true)
                fragment.handleBrightnesses(brightnessGroup)
            }
        }
    }
}
