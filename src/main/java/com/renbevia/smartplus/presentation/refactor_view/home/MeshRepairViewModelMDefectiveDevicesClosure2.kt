/*
 * Returns a new, empty MutableLiveData for the list of defective NodeInfo devices each time it is
 * invoked; it holds no value until one is set.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import androidx.lifecycle.MutableLiveData
import com.evbenia.meshenginelib.telinkbase.model.NodeInfo

/** The init function for [MeshRepairViewModel.mDefectiveDevices]
 *
 * */
internal object MeshRepairViewModelMDefectiveDevicesClosure2 : () -> MutableLiveData<List<NodeInfo>> {

    override fun invoke(): MutableLiveData<List<NodeInfo>> = MutableLiveData()
}
