package com.renbevia.smartplus.presentation.refactor_view.room

import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback for mesh on/off responses in MasterControlFragment.
 * Collects the reported on/off state of each device and updates the master
 * switch once enough devices have answered.
 *
 * @property fragment The MasterControlFragment instance.
 * @property isTimeup A reference to a Boolean indicating whether the timeout has occurred.
 * @property brightnessGroup A mutable map containing the on/off state for devices.
 * @property countOfDevices The number of device responses to wait for before the collected values are handled.
 */
internal class MasterControlFragmentOnViewCreatedCmdClosure2(
    private val fragment: MasterControlFragment,
    private val isTimeup: AtomicReference<Boolean?>,
    private val brightnessGroup: MutableMap<String, Int>,
    private val countOfDevices: Int
) : (MeshCommand, Int, String, Int) -> Unit {
    override fun invoke(type: MeshCommand, isSuccess: Int, name: String, status: Int) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            if (isTimeup.get() == true) return@launch

            LogUtil.e("isSuccess $isSuccess onOff $status devicename $name")

            if (brightnessGroup.containsKey(name)) return@launch

            name.let {
                if (MeshState.ENGINE_SUCCESS.value == isSuccess) {
                    brightnessGroup[name] = status
                }
            }

            if (brightnessGroup.size >= countOfDevices) {
                LogUtil.d("--------Robin test handleBrightness by enough count")
                isTimeup.set(true)
                fragment.fetchBrightnessHandle.removeCallbacksAndMessages(null)
                val curOnCount = brightnessGroup.values.count { it == 1 }
                if (curOnCount == countOfDevices) {
                    fragment.mViewModel.mSwitchOnOff.value = true
                } else if (countOfDevices - curOnCount == countOfDevices) {
                    fragment.mViewModel.mSwitchOnOff.value = false
                }
                fragment.handleBrightnesses(hashMapOf())
            }
        }
    }
}
