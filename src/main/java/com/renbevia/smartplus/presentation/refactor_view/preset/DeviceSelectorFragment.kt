/*
 * Shows the devices available for a preset, using the activity-scoped PresetViewModel and passing
 * its presetBean.deviceList to the adapter. The view is set up once with an empty adapter in
 * onViewCreated, then filled on every onResume after the device query returns.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceSelectorFragment : Fragment(R.layout.fragment_device_selector) {
    private var mAdapter: DeviceSelectorAdapter? = null
    /**
     * activityViewModels shares one PresetViewModel instance with the host activity and its other
     * fragments, so presetBean is common to them.
     */
    private val mViewModel: PresetViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Starts with an empty list because the real data only arrives later through setData in
        // onResume.
        mAdapter = DeviceSelectorAdapter(mutableListOf(), mViewModel.presetBean.deviceList)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).run {
            layoutManager = LinearLayoutManager(this@DeviceSelectorFragment.context)
            adapter = mAdapter
        }
    }

    /**
     * Runs on each resume, so the list is reloaded whenever the user returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        // Load devices off the main thread, then update the list and empty state on the main thread
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val dataList = mViewModel.getAllDevices()
            withContext(Dispatchers.Main) {
                mAdapter?.setData(dataList)
                // Both branches set both views, so an earlier empty or non-empty state is always
                // undone.
                if (dataList.isEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).gone()
                    requireView().findViewById<RelativeLayout>(R.id.rlEmptyRoomLayout).show()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).show()
                    requireView().findViewById<RelativeLayout>(R.id.rlEmptyRoomLayout).gone()
                }
            }
        }
    }
}
