/*
 * Shows one room: its name, a two-page pager for master controls and devices, a proxy connection
 * indicator and an empty-room layout. onCreate injects the presenter, then runs initMembers,
 * initView and initListener in that order, so the presenter has its view before onViewCreated is
 * called. Adding a device, renaming and deleting first record the action in mOptionSelected and
 * start checkCloudVersion with this activity as listener. The recorded action runs only from
 * onNetworkSyncSuccess or onNetworkUptoDate. The dialog callbacks then ask the presenter to change
 * the room and mirror the change in the local device table.
 */
package com.renbevia.smartplus.presentation.view.room

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.NetworkSyncListener
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.presentation.components.CustomViewPager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.components.WarningDialog
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceActivity
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility
import dagger.android.AndroidInjection
import timber.log.Timber
import java.util.UUID
import javax.inject.Inject

class RoomActivity : BaseActivity(), RoomContract.View, View.OnClickListener, NodeListAdapter.NodeClickDelegate,
    AddEditDialog.EditNameDialogDelegate, ConfirmationDialog.ConfirmationDialogDelegate,
    WarningDialog.WarningDialogDelegate, NetworkSyncListener {

    /**
     * Room key used for every presenter query and database change here; initMembers sets it to ""
     * when the extra is missing or not a String, and onSaveClicked replaces it after a successful
     * rename.
     */
    private var groupName: String? = null

    @Inject
    lateinit var mRoomPresenter: RoomPresenter
    /**
     * Taken from the intent extra; stays 0 when the extra is absent or not an Int.
     */
    private var mDeviceCount: Int = 0
    private val deviceAddClick = "add_device"
    private val groupRenameClick = "rename_group"
    private val groupDeleteClick = "delete_group"
    /**
     * Remembers which action waits for the cloud check; starts as add-device and is overwritten by
     * each click or menu choice, so a failed check leaves the old value in place.
     */
    private var mOptionSelected = deviceAddClick
    /**
     * Set through setListFragmentCallback; stays null until a page registers itself.
     */
    private var mOnProvisionComplete: OnProvisionComplete? = null

    /**
     * Each of these getters calls findViewById on every access, so they only work after
     * setContentView in onCreate.
     */
    private val container: LinearLayout get() = findViewById(R.id.container)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val relative_proxy_indicator: RelativeLayout get() = findViewById(R.id.relative_proxy_indicator)
    private val img_status_indicator: ImageView get() = findViewById(R.id.img_status_indicator)
    private val btn_status_indicator: TextView get() = findViewById(R.id.btn_status_indicator)
    private val textViewName: TextView get() = findViewById(R.id.textViewName)
    private val buttonAddDevice: Button get() = findViewById(R.id.buttonAddDevice)
    private val rlEmptyRoomLayout: RelativeLayout get() = findViewById(R.id.rlEmptyRoomLayout)
    private val deviceControlContainer: LinearLayout get() = findViewById(R.id.deviceControlContainer)
    private val tabs: TabLayout get() = findViewById(R.id.tabs)
    private val viewPager: CustomViewPager get() = findViewById(R.id.viewPager)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so mRoomPresenter is ready before any lifecycle
        // code touches it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_details)
        initMembers()
        initView()
        initListener()
    }

    //settingup proxy statuses
    private fun settingUpProxyStatus() {
        // Hides the indicator when the account has no devices at all; otherwise shows it and asks
        // for the proxy state, which arrives later in getProxyStatusFromMesh.
        Log.d("## settingUpProxyStatus befor", "" + mRoomPresenter.getDeviceCountInAccount())
        if (mRoomPresenter.getDeviceCountInAccount() == 0) {

            relative_proxy_indicator.visibility = View.GONE
        } else {
            relative_proxy_indicator.visibility = View.VISIBLE
            getProxyState()
        }
    }

    override fun initView() {
        setSupportActionBar(toolbar as Toolbar?)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mRoomPresenter.onViewCreated()
    }

    override fun initMembers() {
        mRoomPresenter.setView(this)
        // The safe casts fall back to "" and 0 when an extra is missing or has another type.
        groupName = intent?.extras?.get(Constants.KEY_GROUP) as? String ?: ""
        mDeviceCount = intent?.extras?.get(Constants.KEY_DEVICE_COUNT) as? Int ?: 0

        textViewName.text = groupName
        textViewName.isSelected = true

        tabs.addTab(tabs.newTab().setText(getString(R.string.tab_master_controls)))
        tabs.addTab(tabs.newTab().setText(getString(R.string.tab_devices)))
        val supportFragmentManager: FragmentManager = supportFragmentManager
        val tabCount: Int = tabs.tabCount

        // The adapter is sized by the two tabs added just above.
        val adapter = ViewPagerAdapter(supportFragmentManager, tabCount, this)
        viewPager.adapter = adapter

        // Opens straight on the devices page (index 1), without animation, when the caller passed
        // the device-click flag as true.
        if (intent.hasExtra(Constants.KEY_DEVICE_CLICK) && intent.getBooleanExtra(Constants.KEY_DEVICE_CLICK, false)) {
            viewPager.setCurrentItem(1, false)
        }

        // setupWithViewPager rebuilds the tab strip from the adapter's pages and links tab
        // selection to the pager.
        tabs.setupWithViewPager(viewPager)
        viewPager.pagingEnabled = false
        // With two pages, a limit of 1 keeps both pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(1)
    }

    fun getRoomName(): String? {
        return groupName
    }

    override fun initListener() {
        buttonAddDevice.setOnClickListener(this)

        // Runs once per creation, after the click listener is in place.
        mAnalyticsManager.sendAddressEvent(this)
    }

    private fun initDeviceList() {
        // Refreshes the pages on every resume so they pick up changes made in NodeActivity or
        // AddDeviceActivity.
        viewPager.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        mRoomPresenter.onViewVisible()

        initDeviceList()

        //settingup proxy statuses
        settingUpProxyStatus()

        // Runs last so an empty room can hide the proxy indicator again after settingUpProxyStatus
        // has shown it.
        decideVisibility()
    }

    private fun decideVisibility() {

        val entityList = mRoomPresenter.getComponents(groupName)
        // Copies the room's components into a list; an empty room hides the device controls and
        // the indicator and shows the empty-room layout instead.
        val componentList: List<String?> = ArrayList(entityList.toList())
        if (componentList.isEmpty()) {
            deviceControlContainer.gone()
            relative_proxy_indicator.visibility = View.GONE
            rlEmptyRoomLayout.show()
        } else {
            deviceControlContainer.show()
            rlEmptyRoomLayout.gone()
        }
    }

    override fun onDestroy() {
        mRoomPresenter.onViewDestroyed()
        super.onDestroy()
    }

    override fun onNodeClick(node: String, position: Int) {
        val intent = Intent(this, NodeActivity::class.java)
        intent.putExtra(Constants.KEY_NODE, node)
        intent.putExtra(Constants.KEY_GROUP, groupName)
        // Request code 5002 is matched in onActivityResult when NodeActivity returns.
        startActivityForResult(intent, 5002)
    }

    //DEVICE CONTROL
    override fun onOnButtonClicked(node: String) {
        Timber.i("ON Button Clicked RoomActivity DEVICE CONTROL")
        mRoomPresenter.setONandOFF(node, Constants.KEY_SWITCH_ON)
    }

    //DEVICE CONTROL
    override fun onOffButtonClicked(node: String) {
        Timber.i("OFF Button Clicked RoomActivity DEVICE CONTROL")
        mRoomPresenter.setONandOFF(node, Constants.KEY_SWITCH_OFF)
    }

    override fun onYesClicked() {
        // Reached from the ConfirmationDialog, which openDeleteDialog shows only for a room with
        // no components; the local row keyed by the room name is deleted only after the presenter
        // reports success, and RESULT_OK tells the caller the room is gone.
        if (mRoomPresenter.onDeleteGroup(groupName)) {
            Timber.d("Delete Room successfully ")
            //delete group from db
            val deviceEntity = DeviceEntity()
            // groupName is never null here because initMembers defaults it to "".
            deviceEntity.deviceId = groupName!!
            AppDatabase.getInstance().getDeviceDao().deleteDevice(deviceEntity)

            setResult(RESULT_OK)
            finish()
        } else {
            val status = getString(R.string.error_room_delete)
            Utility.snackBar(status, container)
        }
    }

    override fun onSaveClicked(name: String, dialog: DialogFragment) {
        // An unchanged name makes no presenter call and changes nothing.
        if (groupName.equals(name)) {
            return
        }
        // The presenter rename must succeed before the local table, the title and groupName
        // change; on failure all three keep the old name and a snackbar reports the error.
        if (mRoomPresenter.onRenameComponent(groupName!!, name)) {
            AppDatabase.getInstance().getDeviceDao().updateGroupIDAndName(groupName, name)
            textViewName.text = name
            groupName = name
            exportMeshNetwork()
            dialog.dismiss()
        } else {
            val status = getString(R.string.error_room_name_update)
            Utility.snackBar(status, container)
        }

    }

    override fun onCancelClicked() {
    }

    override fun onNoClicked() {
        Timber.d("Cancel delete")
    }

    override fun onOkClicked() {
        Timber.d("OK Clicked")
    }

    override fun onClick(v: View?) {
        // Add-device disables its button until one of the three network callbacks re-enables it,
        // so repeated taps cannot start several cloud checks.
        when (v?.id) {
            //Add device
            R.id.buttonAddDevice -> {
                //disable the add button while the cloud version is checked
                buttonAddDevice.isEnabled = false

                //AddDevice button click
                if (Utility.isConnectedToInternet(this)) {
                    mOptionSelected = deviceAddClick
                    // Passing this makes the activity the listener; the check ends in
                    // onNetworkSyncSuccess, onNetworkUptoDate or onNetworkSyncFail.
                    checkCloudVersion(this, false)
                    //Log
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "App", "Info", "Add Device button is called")
                } else {
                    //re-enable the add button
                    buttonAddDevice.isEnabled = true
                    val status = getString(R.string.NO_INTERNET)
                    Utility.snackBar(status, container)
                }
            }

            //PROXY Indicator Click
            R.id.relative_proxy_indicator -> {
                // The indicator only has this listener in the unable-to-connect state; it switches
                // to the yellow connecting look at once, before the next reported state replaces
                // it.
                onNetworkIndicatorClickToConnect()
                btn_status_indicator.text = getString(R.string.label_connecting)
                img_status_indicator.setImageResource(R.drawable.network_indicator_yellow)
            }

        }
    }

    override fun onNetworkSyncSuccess() {
        buttonAddDevice.isEnabled = true
        // Runs the action recorded in mOptionSelected; re-enabling the button is harmless for
        // rename and delete, which never disabled it.
        if (mOptionSelected == deviceAddClick) {
            openAddDeviceActivity()
        } else if (mOptionSelected == groupRenameClick) {
            openRenameDialog()
        } else if (mOptionSelected == groupDeleteClick) {
            openDeleteDialog()
        }
    }

    override fun onNetworkUptoDate() {
        buttonAddDevice.isEnabled = true
        // Same dispatch as onNetworkSyncSuccess: an up-to-date network lets the pending action go
        // ahead.
        if (mOptionSelected == deviceAddClick) {
            openAddDeviceActivity()
        } else if (mOptionSelected == groupRenameClick) {
            openRenameDialog()
        } else if (mOptionSelected == groupDeleteClick) {
            openDeleteDialog()
        }
    }

    override fun onNetworkSyncFail() {
        // Only re-enables the button; the pending action is dropped and no dialog or screen opens.
        buttonAddDevice.isEnabled = true
        Timber.d("Failed to sync network")
    }

    private fun openAddDeviceActivity() {
        val openAddDeviceActivity = Intent(this, AddDeviceActivity::class.java)
        openAddDeviceActivity.putExtra("room_name", groupName)
        // CLEAR_TOP reuses an AddDeviceActivity already in the back stack instead of stacking a
        // second copy.
        openAddDeviceActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(openAddDeviceActivity)
    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed is overridden to finish, so navigating up closes this room screen.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from NodeActivity counts; e.g. components [A, B, C] and a
        // returned "B" send size 2, while a name not in the list leaves size 3.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                5002 -> {
                    val deviceName = data?.extras?.getString("BULB_UNPROVISIONED")
                    val entityList = mRoomPresenter.getComponents(groupName)
                    val componentList: MutableList<String?> = ArrayList(entityList.toList())
                    componentList.remove(deviceName)
                    if (deviceName != null && groupName != null) {
                        // The analytics event is sent only when NodeActivity returned a device
                        // name.
                        mAnalyticsManager.sendAddDeviceEvent(deviceName, groupName!!, componentList.size)
                    }

                    exportMeshNetwork()
                }
            }
        }
    }

    override fun showMessage(message: String) {
        Utility.snackBar(message, container)

    }

    override fun showErrorMessage(stringId: Int, name: String, addr: String) {
        val msg = getString(stringId, name, addr)
        Utility.snackBar(msg, container)
    }

    override fun onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED, unlike a successful
        // delete.
        finish()
    }

    fun setListFragmentCallback(onProvisionComplete: OnProvisionComplete) {
        mOnProvisionComplete = onProvisionComplete
    }

    /**
     * Callback that a page registers through setListFragmentCallback, carrying a device UUID and a
     * status byte.
     */
    interface OnProvisionComplete {
        fun onProvisionComplete(uuid: UUID, status: Byte)
    }

    //ROOM Option Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_room, menu)
        return true
    }

    //ROOM Option-menu Button Clicks
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Rename and delete only record the action and start the cloud check; their dialogs open
        // from the network callbacks, and returning true marks the item handled.
        return when (id) {
            R.id.rename_room -> {
                //rename button clicked
                mOptionSelected = groupRenameClick
                checkCloudVersion(this, false)
                true
            }
            R.id.delete_room -> {
                //delete button click
                mOptionSelected = groupDeleteClick
                checkCloudVersion(this, false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    //Rename room Name Dialog
    private fun openRenameDialog() {
        val title = getString(R.string.title_edit_group_name)
        val dialog = AddEditDialog.newInstance(
            title,
            groupName!!
        )
        dialog.setDialogDelegate(this)
        // Names are capped at 25 characters, and the dialog cannot be dismissed by back or an
        // outside tap.
        dialog.setTextMaxLength(25)
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, AddEditDialog::class.java.simpleName)
    }

    //Delete Room Dialog
    private fun openDeleteDialog() {
        // An empty room gets a ConfirmationDialog whose yes deletes it; a room with components
        // gets a WarningDialog, whose OK only logs, so such a room is not deleted from here.
        if (mRoomPresenter.getComponents(groupName)
                .isEmpty()
        ) {
            // The network callback can arrive after the activity is destroyed, when showing a
            // dialog would throw, so it returns early.
            if (supportFragmentManager.isDestroyed) {
                return
            }
            val deleteString = getString(R.string.title_delete_room)
            val statusString =
                getString(R.string.msg_delete_group_confirmation)

            ConfirmationDialog.newInstance(deleteString, statusString)
                .apply {
                    setDialogDelegate(this@RoomActivity)
                    show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
                }
        } else {
            if (supportFragmentManager.isDestroyed) {
                return
            }
            val deleteString = getString(R.string.title_delete_room)
            val statusString =
                getString(R.string.msg_delete_group_if_group_not_null)

            WarningDialog.newInstance(deleteString, statusString)
                .apply {
                    setDialogDelegate(this@RoomActivity)
                    show(supportFragmentManager, WarningDialog::class.java.simpleName)
                }
        }
    }

    //Indicator
    override fun getProxyStatusFromMesh(networkIndicatorState: NetworkIndicatorState?) {

        // Views are updated on the main thread: connected is green, searching is yellow and no
        // proxy is grey, all with no listener, while unable-to-connect is red and the only
        // clickable state; null falls to the empty else.
        runOnUiThread {
            when (networkIndicatorState) {

                NetworkIndicatorState.CONNECTED_TO_PROXY -> {
                    btn_status_indicator.text = getString(R.string.label_connected)
                    img_status_indicator.setImageResource(R.drawable.network_indicator_green)

                    //set on click list setNull
                    relative_proxy_indicator.setOnClickListener(null)

                    relative_proxy_indicator.isClickable = false
                }

                NetworkIndicatorState.UNABLE_TO_CONNECT_TO_PROXY -> {
                    btn_status_indicator.text = getString(R.string.label_reconnect)
                    img_status_indicator.setImageResource(R.drawable.network_indicator_red)
                    relative_proxy_indicator.setOnClickListener(this)

                    relative_proxy_indicator.isClickable = true
                }

                NetworkIndicatorState.SEARCHING_FOR_PROXY -> {
                    btn_status_indicator.text = getString(R.string.label_connecting)
                    img_status_indicator.setImageResource(R.drawable.network_indicator_yellow)

                    //set on click list setNull
                    relative_proxy_indicator.setOnClickListener(null)

                    relative_proxy_indicator.isClickable = false
                }

                NetworkIndicatorState.NO_PROXY_EXISTS -> {
                    btn_status_indicator.text = getString(R.string.label_connecting)
                    img_status_indicator.setImageResource(R.drawable.network_indicator_grey)
                    relative_proxy_indicator.setOnClickListener(null)

                    relative_proxy_indicator.isClickable = false
                }

                else -> {
                }

            }
        }

    }

    override fun exportMeshNetwork() {
    }
}
