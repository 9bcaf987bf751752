/*
 * Lists the groups and devices a routine can hold, one row per RoutineTaskBean, and passes a
 * tapped row's bean to the caller's onItemClick. The adapter keeps the ArrayList it was given, and
 * setData rewrites that same list in place, so the caller's list changes with it.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.ext.setImageByDeviceName
import com.renbevia.smartplus.ext.setImageByGroupName

class RoutineTaskAdapter(
    private val data: ArrayList<RoutineTaskBean>,
    private val onItemClick: (RoutineTaskBean) -> Unit
) : RecyclerView.Adapter<RoutineTaskAdapter.TaskViewHolder>() {

    /**
     * Empties the list, refills it and then redraws every row. The argument must not be the
     * adapter's own list, because clear() would empty it before addAll copies anything.
     */
    fun setData(list: List<RoutineTaskBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_routine_task, parent, false)
        return TaskViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(data[position], onItemClick)
    }

    override fun getItemCount(): Int = data.size

    class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val deviceIcon: AppCompatImageView = view.findViewById(R.id.deviceIcon)
        private val deviceName: AppCompatTextView = view.findViewById(R.id.deviceName)

        /**
         * The icon is looked up by group name or by device name, depending on isGroup.
         */
        fun bind(routineTaskBean: RoutineTaskBean, onItemClick: (RoutineTaskBean) -> Unit) {
            if (routineTaskBean.isGroup) {
                deviceIcon.setImageByGroupName(routineTaskBean.deviceName)
            } else {
                deviceIcon.setImageByDeviceName(routineTaskBean.deviceName)
            }
            deviceName.text = routineTaskBean.deviceName
            // The listener is set again on every bind, so a recycled row reports the bean it shows
            // now, not the one it showed before.
            itemView.setOnClickListener { onItemClick(routineTaskBean) }
        }
    }
}
