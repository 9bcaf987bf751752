/*
 * Shows the devices of the current room group as a vertical list, and sends taps on each row
 * either to a node detail screen or to on/off switching. The RoomViewModel is shared with the
 * hosting activity, which also supplies groupName. The RecyclerView gets its adapter when the view
 * is created, and the data is reloaded on every resume, so changes made in NodeActivity show on
 * return. An empty result hides the list and shows the empty-room layout instead. Switch commands
 * go out only while the mesh engine reports a network connection.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.content.Intent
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
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceListFragment : Fragment(R.layout.device_list_fragment),NodeListAdapter.NodeClickDelegate{

    private val mViewModel: RoomViewModel by activityViewModels()

    /**
     * Starts with an empty list and is filled only from onResume.
     */
    val adapter = NodeListAdapter(arrayListOf(),this@DeviceListFragment)

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
    }
    @Override
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // toList copies the components before they go to the adapter. The list is re-read for
            // groupName on each resume.
            val list = mViewModel.getComponents(mViewModel.groupName).toList()
            withContext(Dispatchers.Main) {
                adapter.setData(list)

                if (list.isEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).gone()
                    requireView().findViewById<RelativeLayout>(R.id.rlEmptyRoomLayout).show()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).show()
                    requireView().findViewById<RelativeLayout>(R.id.rlEmptyRoomLayout).gone()
                }
            }
        }
    }

    fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).layoutManager =LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices).adapter = adapter
    }

    @Override
    override fun onNodeClick(node: String, position: Int) {
        val intent = Intent(activity,NodeActivity::class.java)
        intent.putExtra(Constants.KEY_NODE,node)
        // The group is passed along with the node so NodeActivity works within the same room.
        intent.putExtra(Constants.KEY_GROUP,mViewModel.groupName)
        startActivity(intent)
    }

    @Override
    override fun onOnButtonClicked(node: String) {
        if (!showErrorMessage()) return
        // The requested state is saved first and then sent to the node; both steps are skipped
        // when offline.
        mViewModel.saveOnOffState(node,Constants.KEY_SWITCH_ON,false)
        mViewModel.setONandOFF(node,Constants.KEY_SWITCH_ON)
    }

    @Override
    override fun onOffButtonClicked(node: String) {
        if (!showErrorMessage()) return
        mViewModel.saveOnOffState(node,Constants.KEY_SWITCH_OFF,false)
        mViewModel.setONandOFF(node,Constants.KEY_SWITCH_OFF)
    }

    /**
     * Returns true when connected. Only the false path shows a snackbar, anchored on the device
     * list.
     */
    fun showErrorMessage() : Boolean {
        if( !MeshEngineManager.shared.mEngine.isNetworkConnected){
            val errorMessage = getString(R.string.label_network_dicsonnection)
            Utility.snackBar(errorMessage,requireView().findViewById<RecyclerView>(R.id.recyclerViewDevices))
            return false
        }
        return true
    }
}
