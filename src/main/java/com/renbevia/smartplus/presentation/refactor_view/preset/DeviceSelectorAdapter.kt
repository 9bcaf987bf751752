/*
 * Shows device entries as tappable rows, each with its AppTools display name, a Utility icon and a
 * check mark when it is in selectedDevices. Taps add or remove the entry in the caller's own
 * selectedDevices list, so the caller reads the current selection from that list. A null mNodeList
 * gives zero rows, and setData then leaves it empty.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.utils.AppTools
import com.renbevia.smartplus.utils.Utility

class DeviceSelectorAdapter(
    private val mNodeList: MutableList<String>?,
    private val selectedDevices: MutableList<String>
) :
    RecyclerView.Adapter<DeviceSelectorAdapter.DeviceSelectorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceSelectorViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_selector_list_item, parent, false)
        return DeviceSelectorViewHolder(v)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: DeviceSelectorViewHolder, position: Int) {
        // getItemCount reports 0 for a null list, so this guard only protects the index below.
        if (mNodeList == null) {
            return
        }

        val deviceMacAddress = mNodeList[position]

        val nodeName = AppTools.getDisplayName(deviceMacAddress)

        holder.nodeName.text = nodeName

        holder.nodeImage.setImageResource(Utility.getIconForDevice(deviceMacAddress))

        // Tapping a row toggles its selection state
        holder.itemView.setOnClickListener {
            // Adding only when absent keeps each entry at most once in the selection, so a second
            // tap on a row removes it again.
            if (selectedDevices.contains(deviceMacAddress)) {
                selectedDevices.remove(deviceMacAddress)
            } else {
                selectedDevices.add(deviceMacAddress)
            }
            // Rebinds every row so the check-mark step below is re-run against the updated
            // selection.
            notifyDataSetChanged()
        }

        if (selectedDevices.contains(deviceMacAddress))
            holder.checkMark.show()
        else
            holder.checkMark.gone()
    }

    override fun getItemCount(): Int {
        // A null list counts as 0 rows.
        return mNodeList?.size ?: 0
    }

    inner class DeviceSelectorViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val nodeName: TextView = itemView.findViewById(R.id.textViewDeviceName)
        val nodeImage: ImageView = itemView.findViewById(R.id.deviceIcon)
        val checkMark: ImageView = itemView.findViewById(R.id.check_mark)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(mList: List<String>) {
        // Refills the list in place; with a null list both calls are skipped, yet the refresh
        // still runs and the count stays 0.
        mNodeList?.clear()
        mNodeList?.addAll(mList)
        notifyDataSetChanged()
    }
}
