/*
 * Shows routines as rows with the routine color as background, its name and a device-count label,
 * and passes row taps and edit taps to a PresetDelegate. The delegate is optional and set through
 * setOnClickListener; until one is set, taps do nothing. setList replaces the contents of the
 * caller-supplied mData list in place and redraws all rows.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean

class PresetAdapter(
    private val mData: MutableList<RoutineBean>
) : RecyclerView.Adapter<PresetAdapter.PresetViewHolder>() {

    /**
     * Read when a tap happens, not at bind time, so a delegate set after rows are bound still gets
     * their clicks.
     */
    private var mClickListener: PresetDelegate? = null

    fun setOnClickListener(clickListener: PresetDelegate) {
        mClickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_preset, parent, false)
        return PresetViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        val routineBean = mData[position]

        holder.bind(routineBean)
    }

    inner class PresetViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val routineName: TextView = itemView.findViewById(R.id.routineName)
        private val routineTaskSize: AppCompatTextView = itemView.findViewById(R.id.routineTaskSize)
        private val editRoutine: AppCompatTextView = itemView.findViewById(R.id.editRoutine)

        @SuppressLint("SetTextI18n")
        fun bind(routineBean: RoutineBean) {
            itemView.setBackgroundColor(routineBean.color)

            routineName.text = routineBean.routineName

            // Joins the count and the localized devices string with a space, e.g. devicesCount 3
            // gives "3 " followed by that string.
            routineTaskSize.text =
                "${routineBean.devicesCount} ${routineName.context.getString(R.string.devices)}"

            // Listeners are set again on every bind so a recycled holder reports the routine it
            // now shows.
            itemView.setOnClickListener {
                mClickListener?.onItemClicked(routineBean)
            }
            editRoutine.setOnClickListener {
                mClickListener?.onEditClicked(routineBean)
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setList(data: List<RoutineBean>) {
        // Clears and refills the constructor's list, so the caller holding that list sees the new
        // data as well.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Receives the bound RoutineBean for a tap on the whole row or on the edit label.
     */
    interface PresetDelegate {
        fun onItemClicked(routineBean: RoutineBean)
        fun onEditClicked(routineBean: RoutineBean)
    }
}
