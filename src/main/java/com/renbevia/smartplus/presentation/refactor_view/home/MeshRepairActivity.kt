/*
 * Runs a mesh network check and repair screen. initView sets up the toolbar, the defective-device
 * list and two buttons, then initObserver subscribes to engine changes and to the view model's
 * progress, toast, defective-device and repair-state LiveData. Each onResume checks the engine
 * connection: a connected engine marks the status indicator green, and a disconnected one asks the
 * view model to reconnect. The check button starts doChecking in lifecycleScope, and the reset
 * button opens a confirmation dialog whose Yes answer calls doResetting. The adapter begins empty
 * and is filled only by the defective-device observer.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.AnalyticsManager
import com.renbevia.smartplus.utils.ToastUtil
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Gives BaseActivity this layout and a location-check mode, and acts as its own click listener and
 * as the reset dialog's delegate.
 */
class MeshRepairActivity : BaseActivity(R.layout.activity_mesh_repair,
    AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST), View.OnClickListener,
    ConfirmationDialog.ConfirmationDialogDelegate {

    override fun initIntent() {

    }

    /**
     * Sets the list's layout manager and adapter and the button listeners before initObserver, so
     * observers update views that are already configured.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        FileWrite.getInstance().save("Enter page Network analyzing",
            FileWrite.Level.INFO)

        /**
         * RecyclerView - defective devices
         */
        val recyclerviewLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcBrokenDevices).layoutManager = recyclerviewLayoutManager
        findViewById<RecyclerView>(R.id.rcBrokenDevices).adapter = mAdapter

        // Only these two views get this activity as their listener here, although onClick also has
        // a branch for the proxy indicator.
        findViewById<Button>(R.id.btn_checking).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_reset_network).setOnClickListener(this)
        initObserver()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the page re-checks the connection and may trigger
        // a reconnect.
        initConnectStatus()
    }

    @Inject
    lateinit var mAnalyticsManager: AnalyticsManager

    internal val mViewModel: MeshRepairViewModel by viewModels()


    private fun initObserver() {

        // Each engine change passes this activity and the changed key to a runnable sent through
        // runOnUiThread, which runs it at once on the UI thread or posts it to the main looper
        // otherwise.
        MeshEngineManager.shared.observeEnginesChanged(this, null, { _, key ->
            this.runOnUiThread(
                MeshRepairActivityInitObserverSpecialInlinedRunLambda1x1(
                    this@MeshRepairActivity,
                    key
                )
            )

        })

        /**
         * ProgessBar
         */
        mViewModel.mProgressBarState.observe(this) {
            // Shows the progress bar while the state is true and removes it from layout when
            // false.
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            if (it) {
                progressBar.show()
            } else {
                progressBar.gone()
            }
        }

        /**
         * mToast
         */
        mViewModel.mToast.observe(this) {
            ToastUtil.showToast(this@MeshRepairActivity, it)
        }

        /**
         * mDefectiveDevices
         */
        mViewModel.mDefectiveDevices.observe(this) {
            // Collects only device names, so three defective devices become three text rows; an
            // empty list clears the adapter.
            val temps = arrayListOf<String>()
            it.map { device -> temps.add(device.name) }
            mAdapter.setData(temps)
        }

        /**
         * mCurrentUIState
         */
        mViewModel.mCurrentUIState.observe(this) {
            // The advice text is set for every state before the branch, so each state change
            // replaces the previous advice.
            val textViewAdvice = findViewById<TextView>(R.id.tvCheckingAdvise)
            textViewAdvice.text = it.advice
            // Only DEVICE_PHASE_INCORRECT shows the defective-device list, and every state except
            // IDLE reveals the reset option.
            when (it) {
                MeshRepairViewModel.RepairState.IDLE -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                }
                MeshRepairViewModel.RepairState.MESH_CONNECTED -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                    fadeInResetButton()
                }
                MeshRepairViewModel.RepairState.MESH_DISCONNECTED -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                    fadeInResetButton()
                }
                MeshRepairViewModel.RepairState.MESH_CRASHED -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                    fadeInResetButton()
                }
                MeshRepairViewModel.RepairState.MESH_FIXING_SUCCESSFULLY -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                    fadeInResetButton()
                }
                MeshRepairViewModel.RepairState.MESH_RESETTING_SUCCESSFULLY -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                    fadeInResetButton()
                }
                MeshRepairViewModel.RepairState.MESH_NETKEY_PHASE_1 -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).gone()
                    fadeInResetButton()
                }
                MeshRepairViewModel.RepairState.DEVICE_PHASE_INCORRECT -> {
                    findViewById<RecyclerView>(R.id.rcBrokenDevices).show()
                    fadeInResetButton()
                }
            }
        }
    }

    /**
     * Makes the hint and reset button visible and gives both the same loaded animation instance;
     * it is called again on each non-IDLE state change.
     */
    private fun fadeInResetButton(){
        findViewById<TextView>(R.id.tvStillHavePro).show()
        findViewById<TextView>(R.id.btn_reset_network).show()
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim)
        findViewById<TextView>(R.id.tvStillHavePro).animation = animation
        findViewById<TextView>(R.id.btn_reset_network).animation = animation
    }

    /**
     * Reads the engine's connection flag directly; the disconnected branch leaves the indicator
     * unchanged and only requests a reconnect.
     */
    private fun initConnectStatus() {
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            findViewById<ImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_green)
            findViewById<TextView>(R.id.btn_status_indicator).text =
                getString(R.string.label_connected)
            // When connected, the proxy indicator loses its listener and becomes non-clickable, so
            // it cannot trigger a reconnect.
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
        } else {
            /**
             * mesh disconnects, reconnect
             */
            mViewModel.clickReconnect()
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        // Handles the toolbar Up arrow as a back press before returning the superclass result.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // lifecycleScope cancels this coroutine when the activity is destroyed.
            R.id.btn_checking -> lifecycleScope.launch {
                mViewModel.doChecking()
            }
            R.id.btn_reset_network -> {
                openResetNetworkDialog()
            }
            R.id.relative_proxy_indicator -> {
                mViewModel.clickReconnect()
            }
        }
    }


    /**
     * Registers this activity as the delegate, so the dialog's answers come back to onYesClicked
     * or onNoClicked; the tag is the dialog's class name.
     */
    private fun openResetNetworkDialog() {
        val title = getString(R.string.reset_network)
        val message = getString(R.string.reset_network_warning)
        val resettingDialog = ConfirmationDialog.newInstance(title, message)
        resettingDialog.setDialogDelegate(this)
        resettingDialog.show(
            supportFragmentManager,
            ConfirmationDialog::class.java.simpleName
        )
    }

    /**
     * Declining the reset changes no state.
     */
    override fun onNoClicked() {

    }

    /**
     * The network reset runs only after the user confirms in the dialog.
     */
    override fun onYesClicked() {
        mViewModel.doResetting()
    }

    /**
     * Holds a nullable list so the adapter can be created before any data arrives.
     */
    class DevicesAdapter(var mData: ArrayList<String>?) :
        RecyclerView.Adapter<DevicesAdapter.DeviceNameViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceNameViewHolder {
            return DeviceNameViewHolder()
        }

        override fun onBindViewHolder(holder: DeviceNameViewHolder, position: Int) {
            // When mData is null the elvis return exits without binding, leaving the row's
            // previous text.
            holder.tvName.text = mData?.get(position) ?: return
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        /**
         * Clears the existing list in place or creates one if none exists, then copies the new
         * names and redraws every row; for example, null data plus two names gives a two-row list.
         */
        fun setData(datas: List<String>) {
            mData?.clear()
            if (mData == null) {
                mData = arrayListOf()
            }
            mData?.addAll(datas)
            notifyDataSetChanged()
        }

        /**
         * Inflates the row from the application context with no parent view instead of using the
         * parent passed to onCreateViewHolder.
         */
        inner class DeviceNameViewHolder(
            view: View = LayoutInflater.from(SmartPlusApplication.appContext)
                .inflate(R.layout.layout_simple_device_name, null)
        ) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.textViewDeviceName)
        }

    }

    /**
     * Starts with null data, so getItemCount returns zero until the first defective-device update
     * calls setData.
     */
    private val mAdapter = DevicesAdapter(null)
}
