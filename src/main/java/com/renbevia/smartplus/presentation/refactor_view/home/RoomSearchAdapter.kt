/*
 * Shows a searchable list of room names in a RecyclerView, with an icon for each row picked by
 * matching its name against localized room strings, and a click that hands the name to an
 * OnGroupSelected callback. roomsList is the list actually displayed, and RoomsFilter rewrites it
 * in place. allRooms keeps a copy of the rooms as they were when first read, so every search runs
 * against that fixed set. A search goes through getFilter(): performFiltering collects prefix
 * matches, then publishResults replaces roomsList, may append the typed text as a new entry, and
 * refreshes the whole list.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import java.util.Locale

class RoomSearchAdapter(private val mContext: Context?, val roomsList:ArrayList<String>, private val onGroupSelected: OnGroupSelected) : RecyclerView.Adapter<RoomSearchAdapter.ViewHolder>(), Filterable {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val roomsFilter: RoomsFilter = RoomsFilter(this)
    /**
     * Created on first access, which happens inside performFiltering, so it copies roomsList
     * before any publishResults has cleared it. Rows later added to roomsList are never seen by
     * later filters.
     */
    private val allRooms: ArrayList<String> by lazy { ArrayList(roomsList) }
    override fun getFilter(): Filter {
        return roomsFilter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val convertView = layoutInflater.inflate(R.layout.item_search_room,null)
        return ViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return roomsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.textViewRoom.text = roomsList[position]
        // Matching is exact and case-sensitive against the current locale's strings. With a null
        // mContext every branch value is null, so any room name falls through to the default icon.
        when (roomsList[position]) {
            mContext?.getString(R.string.room_name_baby_room) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_baby_room)
            }
            mContext?.getString(R.string.room_name_bathroom) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_bathroom)
            }
            mContext?.getString(R.string.room_name_dining_room) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_dining_room)
            }
            mContext?.getString(R.string.room_name_kitchen) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_kitchen_02)
            }
            mContext?.getString(R.string.room_name_living_room) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_living_room)
            }
            mContext?.getString(R.string.room_name_bedroom) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_bedroom)
            }
            mContext?.getString(R.string.room_name_office) -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_study_room)
            }
            else -> {
                holder.imageViewGroupIcon.setImageResource(R.drawable.ic_default_room)
            }
        }


        // The listener captures the position at bind time, so the name sent is whatever roomsList
        // held at that index when this row was last bound.
        holder.rlRoomDataHolder.setOnClickListener {
            onGroupSelected.onGroupSelected(roomsList[position])
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val  imageViewGroupIcon: ImageView = itemView.findViewById(R.id.imageViewRoomType)
        val textViewRoom: TextView = itemView.findViewById(R.id.textViewRoomName)
        val rlRoomDataHolder: View = itemView.findViewById(R.id.rlRoomDataHolder)
    }

    interface OnGroupSelected {
        fun onGroupSelected(groupName: String)
    }

    inner class RoomsFilter(val adapter: RoomSearchAdapter) : Filter() {
        private val filteredList = ArrayList<String>()

        /**
         * filteredList is a single instance reused by each call. It is cleared first and then
         * returned as results.values.
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {

            filteredList.clear()
            val results = Filter.FilterResults()
            if (constraint.isEmpty()) {
                filteredList.addAll(allRooms)
            } else {
                // Only the pattern is trimmed: a constraint of " Bed" becomes "bed" and keeps
                // "Bedroom", since each room is lowercased but not trimmed before the startsWith
                // test.
                val filterPattern = constraint.toString().lowercase(Locale.getDefault()).trim()

                for (room in allRooms) {
                    if (room.lowercase(Locale.getDefault()).startsWith(filterPattern)) {
                        filteredList.add(room)
                    }
                }
            }
            println("Count Number " + filteredList.size)
            results.values = filteredList
            results.count = filteredList.size
            return results
        }


        override fun publishResults(query: CharSequence, filteredResults: Filter.FilterResults) {
            roomsList.clear()
            allRooms.sorted()

            if (query.isEmpty()) {
                roomsList.addAll(allRooms)

            } else {
                val result = filteredResults.values as ArrayList<String>
                roomsList.addAll(result)

                // binary search needs a list sorted by the same comparator
                val sortedRooms = allRooms.sortedWith(String.CASE_INSENSITIVE_ORDER)
                // A negative result means no room equals the query when case is ignored. Typing
                // "garage" with no such room appends "garage" after the matches, while "kitchen"
                // finds "Kitchen" and adds nothing. The query is used untrimmed here, unlike in
                // performFiltering.
                val isEqualGroup = sortedRooms.binarySearch(query.toString(),String.CASE_INSENSITIVE_ORDER)
                //if a group with the given searched text not present earlier and later created by the user
                //add this group as well
                if (isEqualGroup < 0){
                    roomsList.add(query.toString())
                }

            }

            notifyDataSetChanged()
        }
    }


}
