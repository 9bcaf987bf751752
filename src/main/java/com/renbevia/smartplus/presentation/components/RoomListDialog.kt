/*
 * Room names and the current room travel in the arguments from newInstance. onViewCreated filters
 * the list and gives it to a RoomlistAdapter, which reports a choice back through onGroupSelected.
 * The delegate comes only from the host context in onAttach, so a host that does not implement
 * MoveRoomDialogDelegate gets no callbacks. Neither choosing a room nor adding one closes the
 * dialog here; the delegate receives the dialog to do so.
 */
package com.renbevia.smartplus.presentation.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R

/**
 * Lists the rooms a device can be moved to (all but its current one) and offers to add a room.
 */
class RoomListDialog : DialogFragment(), RoomlistAdapter.OnGroupSelected {
    private var mDialogDelegate: MoveRoomDialogDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_room_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currentRoom = arguments?.getString("currentRoom")
        // Drops every entry equal to the current room, duplicates included, e.g. [Kitchen, Bath,
        // Kitchen] with Kitchen current leaves [Bath]. Missing arguments give an empty list.
        val rooms = ArrayList(arguments?.getStringArrayList("rooms")?.filter { it != currentRoom } ?: emptyList())

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewRooms)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = RoomlistAdapter(context, rooms, this)

        view.findViewById<Button>(R.id.buttonAddRoom).setOnClickListener {
            mDialogDelegate?.addRoomCLicked(this)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MoveRoomDialogDelegate) {
            mDialogDelegate = context
        }
    }

    override fun onGroupSelected(groupName: String) {
        // Passes this dialog along so the delegate can dismiss it.
        mDialogDelegate?.onGroupselected(groupName, this)
    }

    interface MoveRoomDialogDelegate {
        fun onGroupselected(groupName: String, dialog: DialogFragment?)
        fun addRoomCLicked(dialog: DialogFragment)
    }

    companion object {
        fun newInstance(rooms: List<String>, currentRoom: String): RoomListDialog {
            val args = Bundle()
            args.putStringArrayList("rooms", ArrayList(rooms))
            args.putString("currentRoom", currentRoom)
            val fragment = RoomListDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
