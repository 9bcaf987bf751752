/*
 * Adapts a list of room names for a RecyclerView, giving each row the name, an icon picked from
 * the name, and a click that passes the name to the OnGroupSelected callback. Rows, count and
 * clicks all read roomsList directly, so changes to it show only after the adapter is notified.
 */
package com.renbevia.smartplus.presentation.components

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renbevia.smartplus.R

class RoomlistAdapter(context: Context?, val roomsList: ArrayList<String>, private val onGroupSelected: OnGroupSelected) :
    RecyclerView.Adapter<RoomlistAdapter.ViewHolder>() {
    /**
     * Separate copy of roomsList, taken on first access, so later edits to roomsList do not reach
     * it.
     */
    private val allRooms: ArrayList<String> by lazy {
        ArrayList<String>(roomsList)
    }
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mContext = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with no parent, so the item root's XML layout_ parameters are not applied
        // against the RecyclerView.
        val view: View = layoutInflater.inflate(R.layout.item_search_room, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return roomsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewRoom.text = roomsList[position]
        // Icon comes from the first branch whose localized room string equals the name, so a name
        // equal to room_name_kitchen gets ic_kitchen_02; with a null context every comparison
        // fails.
        when {
            roomsList[position] == mContext?.getString(R.string.room_name_baby_room) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_baby_room)
            }
            roomsList[position] == mContext?.getString(R.string.room_name_bathroom) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_bathroom)
            }
            roomsList[position] == mContext?.getString(R.string.room_name_dining_room) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_dining_room)
            }
            roomsList[position] == mContext?.getString(R.string.room_name_kitchen) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_kitchen_02)
            }
            roomsList[position] == mContext?.getString(R.string.room_name_living_room) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_living_room)
            }
            roomsList[position] == mContext?.getString(R.string.room_name_bedroom) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_bedroom)
            }
            roomsList[position] == mContext?.getString(R.string.room_name_office) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_study_room)
            }

            else -> {
                // Any name not matching one of the listed room strings falls back to the default
                // icon.
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_default_room)
            }
        }
        // The lambda captures position at bind time and reads roomsList again when clicked.
        holder.rlRoomDataHolder.setOnClickListener { v: View? ->
            onGroupSelected.onGroupSelected(roomsList[position])
        }
    }

    /**
     * Looks up the three row views once per inflated row so binding can reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewGroupIcon: ImageView = itemView.findViewById(R.id.imageViewRoomType)
        val textViewRoom: TextView = itemView.findViewById(R.id.textViewRoomName)
        val rlRoomDataHolder: View = itemView.findViewById(R.id.rlRoomDataHolder)
    }

    /**
     * Receives the room name of the clicked row.
     */
    interface OnGroupSelected {
        fun onGroupSelected(groupName: String)
    }

}
