/*
 * Binds a list of SettingsOption rows into a RecyclerView and reports taps by each row's key.
 * Every bind fills the header and description and hides the separator under the last row. It also
 * attaches a new ClickDelegate that carries that row's key to the OnClickDelegate passed to the
 * constructor.
 */
package com.renbevia.smartplus.presentation.view.setting

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renbevia.smartplus.R

class NetworkSettingsAdapter(list: ArrayList<SettingsOption>, delegate: OnClickDelegate) :
    RecyclerView.Adapter<NetworkSettingsAdapter.SettingViewHolder>() {
    private var mClickDelegate: OnClickDelegate
    private var mData: List<SettingsOption>

    init {
        mData = list
        mClickDelegate = delegate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_network_settings, parent, false)
        return SettingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        val item = mData[position]
        holder.tvHeader.text = item.label
        holder.tvDesc.text = item.desc
        // Example: with three rows, position 2 equals size minus one, so that row's separator is
        // INVISIBLE and keeps its space, while rows 0 and 1 show theirs.
        holder.viewSeperator.visibility = if (position == mData.size - 1) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener(ClickDelegate(mData[position].key, mClickDelegate))
    }

    inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHeader: TextView
        var tvDesc: TextView
        var viewSeperator: View

        init {
            tvHeader = itemView.findViewById(R.id.tvSettingLabel)
            tvDesc = itemView.findViewById(R.id.tvSettingsDesc)
            viewSeperator = itemView.findViewById(R.id.viewSeperator)
        }
    }

    interface OnClickDelegate {
        fun onClick(key: String)
    }

    /**
     * The key is captured at bind time, so a recycled row view reports the key of the row it was
     * last bound to.
     */
    private class ClickDelegate(private val fragmentKey: String, private var mClickDelegate: OnClickDelegate) : View.OnClickListener {
        override fun onClick(v: View?) {
            mClickDelegate.onClick(fragmentKey)
        }
    }
}
