/*
 * Shows the hosting room's devices as a list, or an empty-room layout when there are none. Taps on
 * a device open the node screen, and the on/off buttons go to the room presenter. The room name is
 * read from RoomActivity when the view is created. The list is rebuilt from the presenter on every
 * resume and again whenever the activity reports a finished provisioning. onResume also registers
 * the fragment with the activity so it receives those reports.
 */
package com.renbevia.smartplus.presentation.view.room

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity
import com.renbevia.smartplus.utils.Constants

import dagger.android.support.AndroidSupportInjection

import java.util.UUID

import javax.inject.Inject

class DeviceListFragment : Fragment(), NodeListAdapter.NodeClickDelegate,
    RoomActivity.OnProvisionComplete {
    private lateinit var roomName: String
    @Inject
    lateinit var mRoomPresenter: RoomPresenter
    private var deviceRecyclerView: RecyclerView? = null
    private var emptyRoomLayout: RelativeLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection runs here, so mRoomPresenter is set before onResume and the click handlers use
        // it.
        AndroidSupportInjection.inject(this)
        val view = inflater.inflate(R.layout.device_list_fragment, container, false)
        // The host must be RoomActivity with a non-null room name; otherwise the cast or the !!
        // throws.
        roomName = (activity as RoomActivity).getRoomName()!!
        initView(view)
        return view
    }

    private fun initView(view: View) {
        deviceRecyclerView = view.findViewById(R.id.recyclerViewDevices) as RecyclerView
        emptyRoomLayout = view.findViewById(R.id.rlEmptyRoomLayout) as RelativeLayout

        deviceRecyclerView!!.layoutManager = LinearLayoutManager(activity)
    }

    override fun onResume() {
        super.onResume()
        // Building a new adapter over a copied list on each resume makes the list match the
        // presenter's current components every time the fragment returns.
        var deviceList = mRoomPresenter.getComponents(roomName)
        deviceRecyclerView!!.adapter =
            NodeListAdapter(ArrayList(deviceList.asList()), this)
        decideVisibility(deviceList.asList());
        (activity as RoomActivity).setListFragmentCallback(this)
    }

    /**
     * Exactly one of the list and the empty-room layout is visible. For example, an empty list
     * hides the RecyclerView and shows the layout.
     */
    private fun decideVisibility(list: List<String>) {
        if (list.isEmpty()) {
            deviceRecyclerView!!.gone()
            emptyRoomLayout?.show()
        } else {
            deviceRecyclerView!!.show()
            emptyRoomLayout?.gone()
        }
    }

    override fun onNodeClick(node: String, position: Int) {
        val intent = Intent(activity, NodeActivity::class.java)
        intent.putExtra(Constants.KEY_NODE, node)
        intent.putExtra(Constants.KEY_GROUP, roomName)
        startActivity(intent)
    }

    override fun onOnButtonClicked(node: String) {
        // The state is saved before the switch command is sent.
        mRoomPresenter.saveOnOffState(node, Constants.KEY_SWITCH_ON, false)
        mRoomPresenter.setONandOFF(node, Constants.KEY_SWITCH_ON)
    }

    override fun onOffButtonClicked(node: String) {
        mRoomPresenter.saveOnOffState(node, Constants.KEY_SWITCH_OFF, false)
        mRoomPresenter.setONandOFF(node, Constants.KEY_SWITCH_OFF)
    }

    /**
     * Neither uuid nor status is read; any provisioning report triggers the same rebuild as
     * onResume.
     */
    override fun onProvisionComplete(uuid: UUID, status: Byte) {
        val deviceList = mRoomPresenter.getComponents(roomName)
        deviceRecyclerView!!.adapter =
            NodeListAdapter(ArrayList(deviceList.asList()), this)
        decideVisibility(deviceList.asList());
    }
}
