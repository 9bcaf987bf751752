/*
 * Shows one room (a mesh group): it reads the group name from the launching intent, builds a
 * two-tab pager with a sliding indicator, shows the mesh connection status, and offers rename and
 * delete through dialogs. Setup runs in the overriding initView, which calls initObserver, then
 * initMember, then the no-argument initView. Each onResume recomputes which layouts are visible
 * and the connection state. mViewModel.groupName is the shared key for every engine, database and
 * analytics call, and it is replaced after a successful rename. The engine observer added in
 * initObserver is removed in onDestroy.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.CustomViewPager
import com.renbevia.smartplus.presentation.components.WarningDialog
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.AnalyticsManager
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import javax.inject.Inject
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * The dialog delegates split the work: AddEditDialog drives rename, ConfirmationDialog drives
 * deleting an empty room, and WarningDialog is shown for rooms that still hold devices. Its
 * onOkClicked does nothing here.
 */
class RoomActivity : BaseActivity(
    R.layout.activity_room_details,
    BaseActivity.AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST
),
    View.OnClickListener, AddEditDialog.EditNameDialogDelegate,
    ConfirmationDialog.ConfirmationDialogDelegate, WarningDialog.WarningDialogDelegate {
    
    /**
     * Injected before use; sends the address event in initView and the add-device event in
     * onActivityResult.
     */
    @Inject
    lateinit var mAnalyticsManager: AnalyticsManager
    private val mViewModel: RoomViewModel by viewModels()
    /**
     * Defaults to 0 when the extra is missing or isn't an Int.
     */
    private var mDeviceCount = 0

    /**
     * Each of these getters calls findViewById on every access, so no view reference is cached.
     * They only work once the layout given to BaseActivity is in place.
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
    private val indicator: View get() = findViewById(R.id.indicator)
    private val viewPager: CustomViewPager get() = findViewById(R.id.viewPager)



    /**
     * initMember must run before onResume, because decideVisibility, the dialogs and the analytics
     * calls all read the groupName it sets.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.instance.save("RoomActivity initView")
        initObserver()
        initMember()
        initView()
        buttonAddDevice.setOnClickListener(this)
        mAnalyticsManager.sendAddressEvent(this)

    }


    override fun onResume() {
        super.onResume()
        decideVisibility()
        initConnectStatus()
    }

    /**
     * There are two separate checks. The proxy indicator depends on whether the engine has any
     * devices at all. The controls-versus-empty layout depends only on this group's components, so
     * a room with no components shows the empty layout even when other rooms have devices.
     */
    private fun decideVisibility() {
        if (MeshEngineManager.shared.mEngine
                .allDevices.isEmpty()
        ) {
            //empty
            relative_proxy_indicator.gone()
        } else {
            relative_proxy_indicator.show()
        }
        if (MeshEngineManager.shared.mEngine
                .getGroupComponent(mViewModel.groupName).isEmpty()
        ) {
            deviceControlContainer.gone()
            rlEmptyRoomLayout.show()
        } else {
            deviceControlContainer.show()
            // Posted so that tabs has been measured and has a real width before the indicator size
            // is computed.
            tabs.post {
                refreshIndicatorUI()
            }
            rlEmptyRoomLayout.gone()
        }
    }

    /**
     * Both branches leave the indicator unclickable. When the engine is not connected, every
     * resume starts a new connectNetwork attempt.
     */
    private fun initConnectStatus() {
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            img_status_indicator.setImageResource(R.drawable.network_indicator_green)
            btn_status_indicator.text = getString(R.string.label_connected)
            relative_proxy_indicator.setOnClickListener(null)
            relative_proxy_indicator.isClickable = false
        } else {
            img_status_indicator.setImageResource(R.drawable.network_indicator_yellow)
            btn_status_indicator.text = getString(R.string.label_connecting)
            relative_proxy_indicator.setOnClickListener(null)
            relative_proxy_indicator.isClickable = false
            MeshEngineManager.shared.mEngine.connectNetwork()
        }
    }

    /**
     * onBackPressed finishes the activity before super handles navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The status callback is forwarded through runOnUiThread, so the view work it triggers runs on
     * the main thread whatever thread the engine reports from.
     */
    private fun initObserver() {
        MeshEngineManager.shared.observeEnginesChanged(this, null, { _, status ->
            runOnUiThread(RoomActivityInitObserverSpecialInlinedRunLambda1x1(this, status))
        })
    }


    /**
     * groupName falls back to "" when the extra is missing or isn't a String, and that empty name
     * is then used for every engine and database lookup.
     */
    private fun initMember() {
        mViewModel.groupName =
            intent?.extras?.get(Constants.KEY_GROUP) as? String ?: ""
        mDeviceCount = intent?.extras?.get(Constants.KEY_DEVICE_COUNT) as? Int ?: 0
        textViewName.text = mViewModel.groupName
        textViewName.isSelected = true
        tabs.addTab(tabs.newTab().setText(getString(R.string.tab_master_controls)))
        tabs.addTab(tabs.newTab().setText(getString(R.string.tab_devices)))
        val adapter =
            ViewPagerAdapter(
                supportFragmentManager,
                tabs.tabCount,
                this
            )
        viewPager.adapter = adapter
        // setupWithViewPager rebuilds the tabs from the adapter. tabs.tabCount was read as 2
        // before this call, and that value sets the adapter's page count.
        tabs.setupWithViewPager(viewPager)

        // Posted so tabs.width is measured. The second page is selected without animation only
        // when KEY_DEVICE_CLICK is true. refreshIndicatorUI runs afterwards so it sees the chosen
        // currentItem.
        tabs.post {
            LogUtil.d("tabs post invoked + ${tabs.width} ----count--->${tabs.tabCount}")
            if (intent.hasExtra(Constants.KEY_DEVICE_CLICK) && intent.getBooleanExtra(Constants.KEY_DEVICE_CLICK, false)) {
                viewPager.setCurrentItem(1, false)
            }
            refreshIndicatorUI()
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The indicator follows the swipe. For example, at position 0 with offset 0.5 and
                // an indicatorWidth of 300, leftMargin becomes 150.
                indicator.updateLayoutParams<FrameLayout.LayoutParams> { leftMargin = ((position + positionOffset) * mViewModel.indicatorWidth).toInt() }
            }

            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        viewPager.pagingEnabled = false
    }

    /**
     * This is a separate no-argument overload and not the BaseActivity override. It only
     * configures the toolbar.
     */
    fun initView() {
        setSupportActionBar(toolbar)
        // setDisplayOptions replaces all display flags, so the title flag is cleared and the room
        // name appears only in textViewName. Home-as-up has to be switched back on in the next
        // call.
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_room, menu)
        return true
    }

    /**
     * Back finishes the activity without setting a result; RESULT_OK is set only after a
     * successful delete.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Removes the observer added in initObserver so the engine no longer calls back into a
     * destroyed activity.
     */
    override fun onDestroy() {
        MeshEngineManager.shared.removeObserver(this)
        super.onDestroy()
    }

    override fun onClick(view: View) {
        when (view.id) {

            // Passes the group name under "room_name", and CLEAR_TOP is added to the launch.
            R.id.buttonAddDevice -> {
                val intent = Intent(this, AddDeviceActivity::class.java)
                intent.putExtra("room_name", mViewModel.groupName)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                FileWrite.instance.save("clicked add Device button")
            }
            R.id.relative_proxy_indicator -> {
                MeshEngineManager.shared.mEngine.connectNetwork()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.rename_room -> {
                openRenameDialog()
                true
            }
            R.id.delete_room -> {
                openDeleteDialog()
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles only RESULT_OK for request 5002. The new device id is removed from the group's
     * component list so the count sent excludes it. For example, components [a, b, c] with new
     * device c gives a size of 2. No event is sent when the id is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                5002
                -> {
                    val deviceID: String? =
                        data?.extras?.getString("BULB_UNPROVISIONED")
                    val list = mViewModel.getComponents(mViewModel.groupName).toMutableList()
                    list.remove(deviceID)
                    if (deviceID != null) {
                        mAnalyticsManager.sendAddDeviceEvent(
                            deviceID,
                            mViewModel.groupName,
                            list.size
                        )
                    }
                }
            }
        }
    }

    /**
     * The dialog limits names to 25 characters and cannot be cancelled, so it closes only through
     * the delegate callbacks.
     */
    private fun openRenameDialog() {
        val title = getString(R.string.title_edit_group_name)
        val dialog =
            AddEditDialog.newInstance(title, mViewModel.groupName)
        dialog.setDialogDelegate(this)
        dialog.setTextMaxLength(25)
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, AddEditDialog::class.java.simpleName)
    }

    /**
     * An empty group gets a ConfirmationDialog whose yes deletes the room. A group with components
     * gets a WarningDialog whose OK does nothing here. Both branches skip showing a dialog once
     * the fragment manager is destroyed.
     */
    private fun openDeleteDialog() {
        //Check Group is associated with any Device or not
        if (mViewModel.getComponents(mViewModel.groupName).isEmpty()) {
            if (supportFragmentManager.isDestroyed) {
                return
            }
            val title = getString(R.string.title_delete_room)
            val message = getString(R.string.msg_delete_group_confirmation)
            val confirmationDialog =
                ConfirmationDialog.newInstance(
                    title, message
                )
            confirmationDialog.setDialogDelegate(this)
            confirmationDialog.show(
                supportFragmentManager,
                ConfirmationDialog::class.java.simpleName
            )
        } else {
            if (supportFragmentManager.isDestroyed) {
                return
            }
            val title = getString(R.string.title_delete_room)
            val message = getString(R.string.msg_delete_group_if_group_not_null)
            val confirmationDialog =
                WarningDialog.newInstance(
                    title, message
                )
            confirmationDialog.setDialogDelegate(this)
            confirmationDialog.show(
                supportFragmentManager,
                WarningDialog::class.java.simpleName
            )
        }
    }

    /**
     * An unchanged name returns early and leaves the dialog open. renameCom returns a pair whose
     * first value is checked against ENGINE_SUCCESS.
     */
    override fun onSaveClicked(name: String, dialog: DialogFragment) {
        if (mViewModel.groupName == name) {
            return
        }
        FileWrite.instance.save("click rename Group")
        val pair =
            MeshEngineManager.shared.mEngine
                .renameCom(mViewModel.groupName, name)
        showDialog()
        if (pair.first == MeshState.ENGINE_SUCCESS.value) {
            // A stored device whose deviceId equals the new name is deleted before the group rows
            // are renamed. groupName is only replaced after updateGroupIDAndName, so that call
            // still receives the old name.
            val bulb = AppDatabase.instance.deviceDao.devices
                .firstOrNull { device -> device.deviceId == name }
            if (bulb != null) {
                AppDatabase.instance.deviceDao.deleteDevice(bulb)
            }
            AppDatabase.instance.deviceDao.updateGroupIDAndName(mViewModel.groupName, name)
            textViewName.text = name
            mViewModel.groupName = name
            dialog.dismiss()
            hideDialog()
            Utility.snackBar("Success", container)
        } else {
            // On failure the edit dialog stays open so the user can try another name.
            hideDialog()
            val message =
                getString(R.string.error_room_name_update)
            Utility.snackBar(message, container)
        }
    }

    /**
     * The delete result arrives through the engine callback. On success the activity finishes
     * without calling hideDialog; on failure the progress dialog is hidden and the room stays
     * open.
     */
    override fun onYesClicked() {
        showDialog()
        MeshEngineManager.shared.mEngine
            .deleteGroup(
                mViewModel.groupName
            ) { _, status ->
                if (status == MeshState.ENGINE_SUCCESS.value) {
                    FileWrite.instance.save("click delete Group")
                    // Only deviceId is set on the entity passed to deleteDevice, using the current
                    // group name.
                    val group = DeviceEntity()
                    group.deviceId = mViewModel.groupName as String
                    AppDatabase.instance.deviceDao.deleteDevice(group)
                    setResult(Activity.RESULT_OK)
                    Utility.snackBar("Success", container)
                    finish()
                } else {
                    hideDialog()
                    val message =
                        getString(R.string.error_room_delete)
                    Utility.snackBar(message, container)
                }
            }
    }

    /**
     * Margins come from generateIndicatorParameter, using the tab strip width and tab count. On
     * page 1 the margin is reset to indicatorWidth × 1; on page 0 the generated margin is kept.
     * This must run after tabs is laid out, which is why both callers post it.
     */
    fun refreshIndicatorUI() {
        val params = mViewModel.generateIndicatorParameter(
            tabs.width,
            tabs.tabCount,
            indicator.layoutParams as FrameLayout.LayoutParams
        )
        if (viewPager.currentItem > 0) {
            params.leftMargin = mViewModel.indicatorWidth * viewPager.currentItem
        }
        indicator.layoutParams = params
    }

    /**
     * These empty overrides mean cancelling a dialog, answering no, or acknowledging the warning
     * changes nothing.
     */
    override fun initIntent() {}

    override fun onCancelClicked() {}

    override fun onNoClicked() {}

    override fun onOkClicked() {}

}
