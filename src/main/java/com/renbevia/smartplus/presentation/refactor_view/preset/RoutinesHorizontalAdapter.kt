/*
 * Shows a list of RoutineBean as horizontal cards, each tinted with the bean's color and labelled
 * with its routine name, and passes the tapped bean to the callback given at construction. The
 * caller's mutable list is the backing store, so setList rewrites that same list and then redraws
 * every row. Margins are set for each position at bind time so that only the ends of the row get
 * outer spacing.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.ext.getDimension

class RoutinesHorizontalAdapter(
    private val mData: MutableList<RoutineBean>,
    private val mOnItemClick: ((RoutineBean) -> Unit)
) :
    RecyclerView.Adapter<RoutinesHorizontalAdapter.RoutineHorizontalViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RoutineHorizontalViewHolder {
        return RoutineHorizontalViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_routines_horizontal_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RoutineHorizontalViewHolder, position: Int) {
        val item = mData[position]
        holder.itemView.apply {
            // Only the first and last items get an outer margin
            layoutParams = (layoutParams as RecyclerView.LayoutParams).apply {
                // when takes the first branch that matches, so with one item, position 0 gets only
                // the start margin. With three items, 0 gets the start margin, 2 gets the end
                // margin and 1 gets neither. Every branch sets both sides because recycled views
                // keep the margins from their last position.
                when (position) {
                    0 -> {
                        marginStart = getDimension(R.dimen.margin_5_dp).toInt()
                        marginEnd = 0
                    }
                    (itemCount - 1) -> {
                        marginStart = 0
                        marginEnd = getDimension(R.dimen.margin_5_dp).toInt()
                    }
                    else -> {
                        marginStart = 0
                        marginEnd = 0
                    }
                }
            }
        }
        // Rebinding replaces the listener, and it captures the bean bound here.
        holder.itemView.setOnClickListener {
            mOnItemClick.invoke(item)
        }
        holder.cardView.setCardBackgroundColor(item.color)
        holder.routineName.text = item.routineName
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Clearing and refilling keeps the constructor's list object, and notifyDataSetChanged rebinds
     * every row so the end margins move too.
     */
    fun setList(data: List<RoutineBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    inner class RoutineHorizontalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var routineName: TextView = itemView.findViewById(R.id.routine_name)
        var cardView: CardView = itemView.findViewById(R.id.routine_card_view_container)
        var icon: ImageView = itemView.findViewById(R.id.routine_icon_bookmark)
    }
}
