/*
 * Shows a list of group names as room rows in a RecyclerView and sends row taps to an optional
 * MeshGroupClickDelegate. Binding picks an icon by matching the name against localized room-name
 * strings, asks the delegate for the group's device count and uses that count for the label and
 * for enabling the on/off buttons. Per-row listener objects capture the name, position and count
 * at bind time and forward them to the delegate when tapped. The names live in allGroups:
 * setGroupData replaces the whole list and addGroup appends one name, and each calls the matching
 * notify method so the RecyclerView rebinds.
 */
package com.renbevia.smartplus.presentation.view.home

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Constants

import timber.log.Timber

/**
 * Both context and delegate may be null; with a null context every name comparison is against
 * null, so each row gets the default icon.
 */
class GroupsAdapter(
    context: Context?,
    private var allGroups: ArrayList<String>?,
    mGroupClickDelegate: MeshGroupClickDelegate?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mGroupClickDelegate: MeshGroupClickDelegate?
    val cardView: Int = 10
    private val mContext: Context? = context

    /**
     * return view holder
     *
     * @param parent   ViewGroup
     * @param viewType int
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return GroupViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.room_list_item, parent, false)
        )
    }

    /**
     * call back when holder binding
     *
     * @param viewHolder ViewHolder
     * @param position   int
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // A null list binds nothing; getItemCount also reports 0 in that case, so this is not
        // normally reached.
        if (allGroups == null) {
            return
        }
        val groupName: String = allGroups!![position]
        if (viewHolder !is GroupViewHolder) {
            return
        }
        val holder: GroupViewHolder = viewHolder
        holder.title.setText(groupName)
        // Matching uses the current locale's strings, so a name saved under another language, or
        // any custom name, falls through to the default icon.
        if (groupName == this.mContext?.getString(R.string.room_name_baby_room)) {
            holder.icon.setImageResource(R.drawable.ic_baby_room)
        } else if (groupName == this.mContext?.getString(R.string.room_name_bathroom)) {
            holder.icon.setImageResource(R.drawable.ic_bathroom)
        } else if (groupName == this.mContext?.getString(R.string.room_name_dining_room)) {
            holder.icon.setImageResource(R.drawable.ic_dining_room)
        } else if (groupName == this.mContext?.getString(R.string.room_name_kitchen)) {
            holder.icon.setImageResource(R.drawable.ic_kitchen_02)
        } else if (groupName == this.mContext?.getString(R.string.room_name_living_room)) {
            holder.icon.setImageResource(R.drawable.ic_living_room)
        } else if (groupName == this.mContext?.getString(R.string.room_name_bedroom)) {
            holder.icon.setImageResource(R.drawable.ic_bedroom)
        } else if (groupName == this.mContext?.getString(R.string.room_name_office)) {
            holder.icon.setImageResource(R.drawable.ic_study_room)
        } else {
            holder.icon.setImageResource(R.drawable.ic_default_room)
        }
        // Listeners are replaced on each bind because recycled holders are reused for other groups
        // and would otherwise keep the old name.
        holder.offBtn.setOnClickListener(OffButtonClickListener(groupName))
        holder.onBtn.setOnClickListener(OnButtonClickListener(groupName))
        // With a null delegate the safe call yields null instead of a count.
        val deviceCount: Int? = this.mGroupClickDelegate?.getDeviceCountOfGroup(groupName)
        // The count is zero-padded to two digits: a count of 3 shows "(03)" after the all-devices
        // text, and 12 shows "(12)".
        holder.deviceCount.setText(
            ("" + mContext?.getString(R.string.all_devices) + " (" + String.format(
                "%02d",
                deviceCount
            )) + ")")
        // A group reporting zero devices gets both on and off buttons disabled and unclickable, so
        // no switch command can be sent for it.
        if (deviceCount != 0) {
            holder.offBtn.setClickable(true)
            holder.offBtn.setEnabled(true)
            holder.onBtn.setClickable(true)
            holder.onBtn.setEnabled(true)
        } else {
            holder.offBtn.setClickable(false)
            holder.offBtn.setEnabled(false)
            holder.onBtn.setClickable(false)
            holder.onBtn.setEnabled(false)
        }
        // The icon, title and name container all pass false for the device-list flag, so the
        // delegate receives the same call from any of them.
        holder.icon.setOnClickListener(
            MeshGroupClickListener(
                groupName,
                position,
                false,
                deviceCount
            )
        )
        holder.title.setOnClickListener(
            MeshGroupClickListener(
                groupName,
                position,
                false,
                deviceCount
            )
        )
        holder.nameContainer.setOnClickListener(
            MeshGroupClickListener(
                groupName,
                position,
                false,
                deviceCount
            )
        )
        // Only the count container passes true, which lets the delegate tell a tap on the device
        // count apart from a tap on the room itself.
        holder.deviceCountContainer.setOnClickListener(
            MeshGroupClickListener(
                groupName,
                position,
                true,
                deviceCount
            )
        )
    }

    /**
     * getItemCount
     *
     * @return int
     */
    override fun getItemCount(): Int {
        return if (null != this.allGroups) {
            this.allGroups!!.size
        } else 0
    }

    /**
     * getItemViewType
     *
     * @param position int
     * @return int
     */
    override fun getItemViewType(position: Int): Int {
        return cardView
    }

    /**
     * Looks up each child view once when the holder is created, so binding does no repeated
     * findViewById calls.
     */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var icon: ImageView
        var offBtn: View
        var onBtn: View
        var nameContainer: View
        var deviceCount: TextView
        var deviceCountContainer: View

        /**
         * constructor
         *
         * @param itemView View
         */
        init {
            title = this.itemView.findViewById(R.id.textViewName)
            offBtn = this.itemView.findViewById(R.id.rlGroupTurnOff)
            onBtn = this.itemView.findViewById(R.id.rlGroupTurnOn)
            nameContainer = this.itemView.findViewById(R.id.rlDevicesAction)
            deviceCount = this.itemView.findViewById(R.id.tvDevicesCount)
            icon = this.itemView.findViewById(R.id.imageViewRoomIcon)
            deviceCountContainer = this.itemView.findViewById(R.id.deviceCountView)
        }
    }

    /**
     * Group click delegate
     */
    interface MeshGroupClickDelegate {
        /**
         * on group click
         *
         * @param group    String
         * @param position int
         */
        fun onMeshGroupClick(group: String, position: Int, deviceList: Boolean, deviceCount: Int?)

        /**
         * on off button click
         *
         * @param group String
         * @param state Boolean
         */
        fun onOnOffButtonClicked(group: String, state: Boolean)

        /**
         * get device count of group
         *
         * @param groupName String
         * @return int
         */
        fun getDeviceCountOfGroup(groupName: String): Int
    }

    /**
     * set group data
     *
     * @param groups List<String>
     */
    fun setGroupData(groups: List<String>?) {
        if (null == allGroups) {
            allGroups = ArrayList()
        }
        // Copies the given names into a new ArrayList, so later changes to the caller's list do
        // not reach the adapter; a null argument becomes an empty list.
        allGroups = ArrayList(groups.orEmpty())
        // Redraws every row, because the whole list may have changed.
        this.notifyDataSetChanged()
    }

    fun addGroup(groupName: String) {
        if (null == allGroups) {
            allGroups = ArrayList()
        }
        // New names go at the end: with four groups the new one is inserted at index 4, and only
        // that row is announced to the RecyclerView.
        val position: Int = allGroups!!.size
        allGroups!!.add(position, groupName)
        this.notifyItemInserted(position)
    }

    /**
     * mesh group click listener
     */
    private inner class MeshGroupClickListener(
        private val mBLEMeshGroup: String, private val mPosition: Int,
        deviceListClick: Boolean, deviceCount: Int?
    ) : View.OnClickListener {
        /**
         * The flag and count are fixed when the row is bound, so a tap reports the count as it was
         * at bind time.
         */
        private val deviceListClick: Boolean
        private val deviceCount: Int?
        override fun onClick(v: View) {
            mGroupClickDelegate?.onMeshGroupClick(mBLEMeshGroup, mPosition, deviceListClick, deviceCount)
        }

        /**
         * Constructor
         *
         * @param deviceListClick Boolean
         * @param deviceCount     Int?
         */
        init {
            this.deviceListClick = deviceListClick
            this.deviceCount = deviceCount
        }
    }

    /**
     * on button click listener
     */
    private inner class OnButtonClickListener(private val mBLEMeshGroup: String) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // Sends Constants.KEY_SWITCH_ON as the state, paired with the off listener below,
            // which sends KEY_SWITCH_OFF for the same group.
            Timber.i("ON Button Clicked HomeActivity RoomControl")
            mGroupClickDelegate?.onOnOffButtonClicked(
                mBLEMeshGroup,
                Constants.KEY_SWITCH_ON
            )
        }

    }

    /**
     * off button click listener
     */
    private inner class OffButtonClickListener(private val mBLEMeshGroup: String) :
        View.OnClickListener {
        override fun onClick(view: View) {
            Timber.i("OFF Button Clicked HomeActivity RoomControl")
            mGroupClickDelegate?.onOnOffButtonClicked(
                mBLEMeshGroup,
                Constants.KEY_SWITCH_OFF
            )
        }
    }

    /**
     * constructor
     *
     * @param context             context
     * @param allGroups           group of names
     * @param mGroupClickDelegate group click delegate
     */
    init {
        // Every callback reaches the delegate through a safe call, so a null delegate makes all
        // taps do nothing.
        this.mGroupClickDelegate = mGroupClickDelegate
    }
}
