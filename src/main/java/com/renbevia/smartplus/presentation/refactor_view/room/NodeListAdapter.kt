/*
 * Shows a list of node name strings as rows and forwards taps to a caller-supplied delegate. The
 * adapter fills each row from the shared list, and three small listener classes turn row, on and
 * off taps into delegate calls. The list is owned by the caller and changed in place by setData;
 * if it is null, the adapter shows nothing. Clicks do nothing while the delegate is null.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.utils.AppTools
import com.renbevia.smartplus.utils.TestConstants
import com.renbevia.smartplus.utils.Utility

// Adapter holding node names. Click events are passed on to the node click delegate.
class NodeListAdapter(
    private val mNodeList: MutableList<String>?,
    private val mNodeClickDelegate: NodeClickDelegate?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes from getItemViewType; both codes inflate the same layout and holder.
     */
    private val cardView = 10
    private val footerView = 11

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.device_list_item, parent, false)
        return NodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read on every bind, so toggling the preference changes rows the next time they are
        // bound.
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val testUIEnabled = sharedPrefs.getBoolean(TestConstants.testUIEnable, false)
        // A null list ends binding here, leaving the recycled row's old content and listeners.
        val nodeName = mNodeList?.get(position) ?: return
        val deviceName = AppTools.getDisplayName(nodeName)
        if (holder is NodeViewHolder) {
            // With the test UI on, the raw node name is shown instead of its display name.
            if (testUIEnabled) {
                holder.nodeName.text = nodeName
            } else {
                holder.nodeName.text = deviceName
            }
            holder.nodeImage.setImageResource(Utility.getIconForDevice(nodeName))

            // Set Click Listener
            holder.llColorContainer.setOnClickListener(NodeClickListener(nodeName, position))

            holder.deviceNameContainer.setOnClickListener(NodeClickListener(nodeName, position))

            holder.onButton.setOnClickListener(OnButtonClickListener(nodeName))

            holder.offButton.setOnClickListener(OffButtonClickListener(nodeName))
        }
    }

    /**
     * Copies into the existing list instead of replacing it; if the list is null, nothing is
     * stored, but the refresh still runs.
     */
    fun setData(mList: List<String>) {
        mNodeList?.clear()
        mNodeList?.addAll(mList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mNodeList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // For a size of 3, position 2 gives 11 and positions 0 and 1 give 10.
        return if (mNodeList?.size != null && position == mNodeList.size - 1) footerView else cardView
    }

    /**
     * A view holder pattern for creating list items
     */
    class NodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llColorContainer: LinearLayout = itemView.findViewById(R.id.llColorControl)
        val deviceNameContainer: View = itemView.findViewById(R.id.relativeLayoutRoomName)
        var nodeName: TextView
        var nodeImage: ImageView
        var onButton: View
        var offButton: View

        init {
            nodeName = itemView.findViewById(R.id.textViewDeviceName)
            nodeImage = itemView.findViewById(R.id.deviceIcon)
            onButton = itemView.findViewById(R.id.rlNodeTurnOn)
            offButton = itemView.findViewById(R.id.rlNodeTurnOff)
        }
    }

    /**
     * Inner class so onClick reads the adapter's current delegate.
     */
    private inner class NodeClickListener(
        private val mNode: String,
        private val mPosition: Int
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            mNodeClickDelegate?.onNodeClick(mNode, mPosition)
        }
    }

    private inner class OnButtonClickListener(private val mNode: String) : View.OnClickListener {
        override fun onClick(v: View) {
            mNodeClickDelegate?.onOnButtonClicked(mNode)
        }
    }

    private inner class OffButtonClickListener(private val mNode: String) : View.OnClickListener {
        override fun onClick(v: View) {
            mNodeClickDelegate?.onOffButtonClicked(mNode)
        }
    }

    /**
     * Interface to execute "on node item" events
     */
    interface NodeClickDelegate {
        fun onNodeClick(node: String, position: Int)

        fun onOnButtonClicked(node: String)

        fun onOffButtonClicked(node: String)
    }
}
