/*
 * Shows one card per group name in a RecyclerView, with an icon, a device count and on/off
 * buttons, and forwards every tap to a MeshGroupClickDelegate. The delegate also supplies each
 * group's device count while a row is bound. The adapter holds no group state beyond the name
 * list. setGroupData replaces that list, and addGroup appends to it. Each card is inflated once in
 * onCreateViewHolder and is refreshed with the current name's data in onBindViewHolder.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Constants
import timber.log.Timber

class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val mContext: Context?
    private val mGroupClickDelegate: MeshGroupClickDelegate?
    private var allGroups: ArrayList<String>? = null
    /**
     * This is the only view type that getItemViewType returns, so all rows share one layout.
     */
    val cardView = 10

    constructor(
        context: Context?,
        allGroups: ArrayList<String>?,
        mGroupClickDelegate: MeshGroupClickDelegate?
    ) {
        mContext = context
        // The caller's list is stored as is. Later setGroupData or addGroup calls on a non-empty
        // list therefore change that same list.
        this.allGroups = allGroups
        this.mGroupClickDelegate = mGroupClickDelegate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType argument is ignored because the adapter has only one row layout.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.room_list_item, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If there is no list, nothing is bound.
        val group = allGroups?.get(position) ?: return
        if (holder is GroupViewHolder) {
            holder.title.text = group
            // The name is compared with localized room names, so an icon matches only for names in
            // the current locale's strings. With a null context every comparison fails and the
            // default icon is shown.
            if (group == mContext?.getString(R.string.room_name_baby_room)) {
                holder.icon.setImageResource(R.drawable.ic_baby_room)
            } else if (group == mContext?.getString(R.string.room_name_bathroom)) {
                holder.icon.setImageResource(R.drawable.ic_bathroom)
            } else if (group == mContext?.getString(R.string.room_name_dining_room)) {
                holder.icon.setImageResource(R.drawable.ic_dining_room)
            } else if (group == mContext?.getString(R.string.room_name_kitchen)) {
                holder.icon.setImageResource(R.drawable.ic_kitchen_02)
            } else if (group == mContext?.getString(R.string.room_name_living_room)) {
                holder.icon.setImageResource(R.drawable.ic_living_room)
            } else if (group == mContext?.getString(R.string.room_name_bedroom)) {
                holder.icon.setImageResource(R.drawable.ic_bedroom)
            } else if (group == mContext?.getString(R.string.room_name_office)) {
                holder.icon.setImageResource(R.drawable.ic_study_room)
            } else {
                holder.icon.setImageResource(R.drawable.ic_default_room)
            }

            holder.offBtn.setOnClickListener(OffButtonClickListener(group))
            holder.onBtn.setOnClickListener(OnButtonClickListener(group))

            // The count is null when no delegate is set. In that case the buttons below stay
            // enabled, because only an exact 0 disables them.
            val count = mGroupClickDelegate?.getDeviceCountOfGroup(group)
            // The count is zero-padded to two digits, for example 5 becomes "(05)" and 12 stays
            // "(12)".
            holder.deviceCount.text =
                "${mContext?.getString(R.string.all_devices)} (${String.format("%02d", count)})"

            // Both branches set the button state explicitly. Recycled holders keep the state from
            // their previous row, and this stops it from carrying over.
            if (count == 0) {
                holder.offBtn.isClickable = false
                holder.offBtn.isEnabled = false
                holder.onBtn.isClickable = false
                holder.onBtn.isEnabled = false
            } else {
                holder.offBtn.isClickable = true
                holder.offBtn.isEnabled = true
                holder.onBtn.isClickable = true
                holder.onBtn.isEnabled = true
            }

            // The position and count are captured when the row is bound. A click reports those
            // values even if the list changes later without a rebind.
            holder.cardView.setOnClickListener(
                MeshGroupClickListener(
                    group,
                    position,
                    false,
                    count
                )
            )
            holder.icon.setOnClickListener(
                MeshGroupClickListener(
                    group,
                    position,
                    false,
                    count
                )
            )
            holder.title.setOnClickListener(
                MeshGroupClickListener(
                    group,
                    position,
                    false,
                    count
                )
            )
            holder.nameContainer.setOnClickListener(
                MeshGroupClickListener(
                    group,
                    position,
                    false,
                    count
                )
            )
            // Only this area reports deviceList as true, which lets the delegate tell a
            // device-list tap apart from a tap on the rest of the card.
            holder.deviceCountContainer.setOnClickListener(
                MeshGroupClickListener(
                    group,
                    position,
                    true,
                    count
                )
            )
        }

    }

    override fun getItemCount(): Int {
        return allGroups?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return cardView
    }

    /**
     * Both branches end with the list holding exactly the given groups. A null or empty list is
     * replaced with a new one rather than cleared.
     */
    fun setGroupData(groups: List<String>) {
        if (allGroups == null || allGroups!!.isEmpty()) {
            allGroups = arrayListOf()
            allGroups!!.addAll(groups)
        } else {
            allGroups!!.clear()
            allGroups!!.addAll(groups)
        }
        // Every row is rebound because the whole contents may have changed.
        notifyDataSetChanged()
    }

    fun addGroup(groupName: String) {
        if (allGroups == null || allGroups!!.isEmpty()) {
            allGroups = arrayListOf()
            allGroups!!.add(groupName)
        } else {
            allGroups!!.add(groupName)
        }
        // The index is that of the appended item. For example, three groups plus one gives size 4,
        // so item 3 is notified as inserted.
        notifyItemInserted((allGroups?.size ?: itemCount) - 1)
    }

    /**
     * All the bind-time values are passed to the delegate together. The call is skipped if no
     * delegate is set.
     */
    private inner class MeshGroupClickListener(
        private val mBLEMeshGroup: String, private val mPosition: Int,
        private val deviceListClick: Boolean, private val deviceCount: Int?) : View.OnClickListener {
        override fun onClick(v: View) {
            mGroupClickDelegate?.onMeshGroupClick(
                mBLEMeshGroup,
                mPosition,
                deviceListClick,
                deviceCount
            )
        }
    }

    /**
     * Sends the off switch constant for this group. The matching listener below sends the on
     * constant.
     */
    private inner class OffButtonClickListener(private val mBLEMeshGroup: String) :
        View.OnClickListener {
        override fun onClick(v: View) {
            Timber.i("OFF Button Clicked HomeActivity RoomControl")
            mGroupClickDelegate?.onOnOffButtonClicked(
                mBLEMeshGroup,
                Constants.KEY_SWITCH_OFF
            )
        }
    }

    private inner class OnButtonClickListener(private val mBLEMeshGroup: String) :
        View.OnClickListener {
        override fun onClick(v: View) {
            Timber.i("ON Button Clicked HomeActivity RoomControl")
            mGroupClickDelegate?.onOnOffButtonClicked(mBLEMeshGroup, Constants.KEY_SWITCH_ON)
        }
    }

    /**
     * The delegate receives taps and supplies the device count that each row displays and uses to
     * enable or disable its buttons.
     */
    interface MeshGroupClickDelegate {
        fun onMeshGroupClick(
            group: String, position: Int,
            deviceList: Boolean,
            deviceCount: Int?
        )

        fun onOnOffButtonClicked(group: String, state: Boolean)

        /**
         * This is called on every bind, so it runs again each time a row scrolls back into view.
         */
        fun getDeviceCountOfGroup(groupName: String): Int
    }

    /**
     * Looks up the views of room_list_item once, so binding only updates them.
     */
    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cardView: CardView = view.findViewById(R.id.card_view)
        var title: TextView = view.findViewById(R.id.textViewName)
        var offBtn: View = view.findViewById(R.id.rlGroupTurnOff)
        var onBtn: View = view.findViewById(R.id.rlGroupTurnOn)
        var nameContainer: View = view.findViewById(R.id.rlDevicesAction)
        var deviceCount: TextView = view.findViewById(R.id.tvDevicesCount)
        var icon: ImageView = view.findViewById(R.id.imageViewRoomIcon)
        var deviceCountContainer: View = view.findViewById(R.id.deviceCountView)
    }

}
