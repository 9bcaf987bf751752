/*
 * Lets the user pick a room name from a searchable list and creates it as a mesh group. Typing in
 * the search box filters the adapter's names, which come from the all_rooms string array. Picking
 * a name reaches onGroupSelected, which rejects names the mesh engine already has and otherwise
 * shows a progress dialog and asks CreateRoomViewModel to create the group. The view model's
 * mAddGroup result drives the rest. On success the activity either opens RoomActivity or hands the
 * room back to its caller, depending on the launch tag, and then finishes. On failure it hides the
 * dialog and shows a snackbar.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.AnalyticsManager
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import javax.inject.Inject

class CreateRoomActivity :
    BaseActivity(
        R.layout.fragment_create_room,
        BaseActivity.AutoCheckLocationType.NEVER,
        false
    ), RoomSearchAdapter.OnGroupSelected {

    @Inject
    lateinit var mAnalyticsManager: AnalyticsManager

    private val mViewModel: CreateRoomViewModel by viewModels()
    private lateinit var roomAdapter: RoomSearchAdapter
    /**
     * Launch mode read from the intent's tag extra. Only the value create opens RoomActivity; any
     * other value returns the new room to the calling activity as a result.
     */
    private var tag: String = ""
    private val recyclerViewFilteredRooms: RecyclerView by lazy { findViewById(R.id.recyclerViewFilteredRooms) }
    private val editTextSearch: EditText by lazy { findViewById(R.id.editTextSearch) }

    override fun initIntent() {
        // A missing tag extra falls back to create.
        tag = intent.getStringExtra("tag") ?: "create"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val mRelativeProxyIndicator = findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
        mRelativeProxyIndicator.gone()
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onGroupSelected(groupName: String) {
        // The check uses the trimmed name, so " Kitchen " is compared as "Kitchen". The dialog
        // shown here is hidden by the observer only on failure; on success the activity finishes
        // instead.
        if (!mViewModel.isNameAlreadyUsed(groupName.trim())) {
            showDialog()
            mViewModel.addNewGroup(groupName)
        } else {
            Utility.snackBar(getString(R.string.room_name_exists), findViewById<RelativeLayout>(R.id.container))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.instance.save("CreateRoomActivity initView")
        // The observer is attached before the adapter and search listener exist, so it is in place
        // before any selection can call addNewGroup.
        initObserver()
        initAdapter()
        initListener()
    }

    private fun initObserver() {
        mViewModel.mAddGroup.observe(this) {
            // first is the success flag and second is the group name, as posted by addNewGroup.
            if (it.first) {
                mAnalyticsManager.sendAddRoomEvent(it.second)
                val mIntent = Intent(this, RoomActivity::class.java)
                mIntent.putExtra(Constants.KEY_GROUP, it.second)
                // A newly created room starts with zero devices.
                mIntent.putExtra(Constants.KEY_DEVICE_COUNT, 0)
                mIntent.putExtra(Constants.KEY_DEVICE_CLICK, true)
                // For create, RoomActivity is started with request code 5001. Otherwise the same
                // intent, with its group extras, becomes this activity's RESULT_OK data.
                if (tag == "create") {
                    startActivityForResult(mIntent, 5001)
                } else {
                    setResult(Activity.RESULT_OK, mIntent)
                }
                FileWrite.instance.save("Room created : " + it.second, FileWrite.Level.INFO)
                // Both launch modes finish here, so this screen does not stay on the back stack
                // behind RoomActivity.
                finish()
            } else {
                hideDialog()
                Utility.snackBar("Try after some time", findViewById<RelativeLayout>(R.id.container))
                FileWrite.instance.save("Room creation Failed....", FileWrite.Level.INFO)
            }
        }

    }

    private fun initAdapter() {
        // Keeps the soft keyboard hidden when the screen opens, even though it contains a search
        // field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val typeList = resources.getStringArray(R.array.all_rooms).toMutableList()
        val layoutManager = LinearLayoutManager(this)
        recyclerViewFilteredRooms.layoutManager = layoutManager
        val mDividerItemDecoration = DividerItemDecoration(
            recyclerViewFilteredRooms.context,
            layoutManager.orientation
        )
        recyclerViewFilteredRooms.addItemDecoration(mDividerItemDecoration)
        // This activity is passed in both as the context and as the OnGroupSelected listener.
        roomAdapter = RoomSearchAdapter(this, typeList as java.util.ArrayList<String>, this)
        recyclerViewFilteredRooms.adapter = roomAdapter
    }


    fun initListener() {
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that is null or only whitespace is not passed through; an empty query is
                // sent instead.
                if (!Utility.isStringNullOrWhiteSpace(s.toString())) {
                    roomAdapter.filter.filter(s)
                } else {
                    roomAdapter.filter.filter("")
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

}
