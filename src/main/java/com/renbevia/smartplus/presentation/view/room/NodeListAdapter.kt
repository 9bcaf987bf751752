/*
 * Binds a list of node strings to RecyclerView rows and passes row clicks to a NodeClickDelegate.
 * Each row uses the device_list_item layout. It shows the part of the node string before the first
 * '-' as the name and takes its icon from Utility.getIconForDevice. The color area and the name
 * area report the node and its position, while the on and off buttons report only the node. A null
 * list gives zero items and binds nothing, and a null delegate makes every click do nothing.
 */
package com.renbevia.smartplus.presentation.view.room

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Utility

class NodeListAdapter(
        private val mNodeList: List<String>?,
        private val mNodeClickDelegate: NodeClickDelegate?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes: the last position reports footerView and all others cardView, but
     * onCreateViewHolder ignores the type and inflates the same layout for both.
     */
    private val footerView = 11
    private val cardView = 10


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.device_list_item, parent, false)
        return NodeViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mNodeList == null) return
        val node = mNodeList[position]

        // Example: "Lamp-01" splits into ["Lamp", "01"] and shows "Lamp"; a string with no '-' is
        // shown whole.
        val deviceName: List<String> = node.split("-")


        if (holder is NodeViewHolder) {
            holder.nodeName.text = deviceName[0]
            holder.nodeImage.setImageResource(Utility.getIconForDevice(node))
            // Listeners are created anew on each bind, so a recycled row reports its current node
            // and position.
            holder.llColorContainer.setOnClickListener(NodeClickListener(node, position))
            holder.deviceNameContainer.setOnClickListener(NodeClickListener(node, position))
            holder.onButton.setOnClickListener(OnButtonClickListener(node))
            holder.offButton.setOnClickListener(OffButtonClickListener(node))
        }
    }

    override fun getItemCount(): Int {
        return mNodeList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 nodes, position 2 gets footerView; for an empty list, size - 1 is -1 and no
        // position matches.
        return if (mNodeList != null && position == mNodeList.size - 1) footerView else cardView
    }

    /**
     * Looks up the row's child views once when the holder is created; a missing id or a view of
     * another type makes the cast throw.
     */
    inner class NodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        val llColorContainer: LinearLayout = itemView.findViewById<View>(R.id.llColorControl) as LinearLayout
        val deviceNameContainer: View = itemView.findViewById<View>(R.id.relativeLayoutRoomName) as View
        var nodeName: TextView = itemView.findViewById<View>(R.id.textViewDeviceName) as TextView
        var nodeImage: ImageView = itemView.findViewById<View>(R.id.deviceIcon) as ImageView
        var onButton: View = itemView.findViewById(R.id.rlNodeTurnOn)
        var offButton: View = itemView.findViewById(R.id.rlNodeTurnOff)
    }

    private inner class NodeClickListener internal constructor(private val mNode: String, private val mPosition: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            if (mNodeClickDelegate != null) {
                mNodeClickDelegate.onNodeClick(mNode, mPosition)
            }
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
     * Implemented by the list's owner; node is always the full string, including any text after
     * '-'.
     */
    interface NodeClickDelegate {
        fun onNodeClick(node: String, position: Int)
        fun onOnButtonClicked(node: String)
        fun onOffButtonClicked(node: String)
    }

}
