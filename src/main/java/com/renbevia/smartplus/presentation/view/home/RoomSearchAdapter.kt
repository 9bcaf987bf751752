/*
 * Shows room names in a RecyclerView, each with an icon, and filters them by prefix as the user
 * types. The filter reads a snapshot of the starting list in allRooms and rewrites the shared
 * roomsList in place. performFiltering builds the matches and publishResults loads them into
 * roomsList. It also appends the typed text as an extra entry when no room equals it, ignoring
 * case. A tap on a row passes that row's name to OnGroupSelected.
 */
package com.renbevia.smartplus.presentation.view.home

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.renbevia.smartplus.R

class RoomSearchAdapter(context: Context?, val roomsList: ArrayList<String>,
                        private val onGroupSelected: OnGroupSelected): RecyclerView.Adapter<RoomSearchAdapter.ViewHolder>(),
        Filterable {

  // region : Private properties
  private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
  private val roomsFilter = RoomsFilter(this)

  /**
   * Copied on first access, which is the first filter pass, so it holds what roomsList had then;
   * filtering clears roomsList, so this copy is the only full set left.
   */
  private val allRooms by lazy { ArrayList<String>(this.roomsList) }
  private val mContext = context
  override fun getFilter(): Filter {
    return roomsFilter
  }

  // endregion

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = layoutInflater.inflate(R.layout.item_search_room, null)
    return ViewHolder(v)
  }

  override fun getItemCount(): Int {
    return roomsList.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.textViewRoom.text = roomsList.get(position)
    val roomTypeName = roomsList.get(position)
    // Matches the name against localized string resources; with a null context every branch fails
    // and the default icon is shown.
    when {
      (roomTypeName == mContext?.getString(R.string.room_name_baby_room)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_baby_room)
      (roomTypeName == mContext?.getString(R.string.room_name_bathroom)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_bathroom)
      (roomTypeName == mContext?.getString(R.string.room_name_dining_room)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_dining_room)
      (roomTypeName == mContext?.getString(R.string.room_name_kitchen)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_kitchen_02)
      (roomTypeName == mContext?.getString(R.string.room_name_living_room)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_living_room)
      (roomTypeName == mContext?.getString(R.string.room_name_bedroom)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_bedroom)
      (roomTypeName == mContext?.getString(R.string.room_name_office)) -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_study_room)
      else -> holder.imageViewGroupIcon.setImageResource(R.drawable.ic_default_room)
    }
    // region -- onRoom click
    holder.rlRoomDataHolder.setOnClickListener{
      // Reads roomsList at the position captured when the row was bound, so it reflects the list
      // as it stands at tap time.
      onGroupSelected.onGroupSelected(roomsList[position])
    }
    // endregion
  }

  //region : View Holder
  class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val imageViewGroupIcon: ImageView = itemView.findViewById(R.id.imageViewRoomType)
    val textViewRoom: TextView = itemView.findViewById(R.id.textViewRoomName)
    val rlRoomDataHolder: View = itemView.findViewById(R.id.rlRoomDataHolder)
  }
  //endregion

  // region Interface
  interface OnGroupSelected{
    fun onGroupSelected(groupName: String)
  }
  // endregion

  // region Implementation of Filter
  inner class RoomsFilter(val adapter: RoomSearchAdapter): Filter() {
    /**
     * One list is reused on every pass and handed out as the result values, so each call clears it
     * first.
     */
    private val filteredList = ArrayList<String>()
    override fun publishResults(query: CharSequence, filteredResults: Filter.FilterResults) {
      roomsList.clear()
      allRooms.sorted()
      if (query.isEmpty()) {
        roomsList.addAll(allRooms)
      } else {

        // For allRooms [Kitchen, Office] and query "kit", this adds Kitchen; "kit" is not found
        // below, so it is appended too, giving [Kitchen, kit].
        roomsList.addAll(filteredResults.values as ArrayList<String>)
        // Binary search needs a list sorted by the same comparator
        if (allRooms.sortedWith(String.CASE_INSENSITIVE_ORDER).binarySearch(query.toString(), String.CASE_INSENSITIVE_ORDER) < 0) {
          roomsList.add(query.toString())
        }
      }
      // The whole content was replaced, so every row is rebound.
      notifyDataSetChanged()
    }

    @SuppressLint("DefaultLocale")
    override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
      filteredList.clear()
      val filterResults = Filter.FilterResults()
      // An empty constraint matches every room.
      if (constraint.isEmpty()) {
        filteredList.addAll(allRooms)
      } else {
        // The query is lowercased and trimmed, so "  Bed" becomes "bed" and matches "Bedroom" by
        // prefix.
        val filterPattern = constraint.toString().lowercase().trim()
        for (word in allRooms) {
          if (word.lowercase().startsWith(filterPattern)) filteredList.add(word)
        }
      }
      println("Count Number " + filteredList.size)
      filterResults.values = filteredList
      filterResults.count = filteredList.size
      return filterResults
    }
  }
  //endregion
}
