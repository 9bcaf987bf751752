/*
 * Shows the routines of one group and a mesh network status badge. initIntent reads the page mode
 * and group name. initView then wires the toolbar, the observers and the list adapter, and sets up
 * the add button for the current mode. Every onResume refetches the list through PresetViewModel,
 * whose mList LiveData drives the list, the empty state and the count in the title. The status
 * badge is set on resume from the engine's current connection flag and then kept current by the
 * engine's change callback. In the error states, tapping the badge comes back through onClick to
 * reconnect.
 */
package com.renbevia.smartplus.presentation.refactor_view.preset

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.dp
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineDetailActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.LogUtil

class RoutinesActivity : BaseActivity(R.layout.activity_routines, BaseActivity.AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST), View.OnClickListener {
    /**
     * Page modes are compared as plain strings, so an intent value that is neither one matches no
     * branch in switchModelVoid: the add button stays visible but gets no click listener.
     */
    private val useType = "useType"
    private val listType = "listType"
    private var pageType = listType

    internal val mViewModel: PresetViewModel by viewModels()
    private val mAdapter: PresetAdapter by lazy { PresetAdapter(ArrayList()) }

    override fun initIntent() {
        // A missing extra falls back to list mode, which allows adding routines.
        pageType = intent.getStringExtra("pageType") ?: listType
        mViewModel.mGroupName = intent.getStringExtra("groupName") ?: ""
    }

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            it.setDisplayHomeAsUpEnabled(true)
        }

        initObserver()

        initAdapter()

        switchModelVoid(
            useVoid = {
                findViewById<Button>(R.id.buttonAddDevice).gone()
            },
            listVoid = {
                findViewById<Button>(R.id.buttonAddDevice).setOnClickListener {
                    // A null list counts as 0. With 10 or more routines loaded, the limit dialog
                    // is shown instead of the add screen, so an 11th routine cannot be started
                    // from here.
                    if ((mViewModel.mList.value?.size ?: 0) >= 10) {
                        // The dialog is built once on first need and then reused on later taps.
                        if (mDialog == null) {
                            mDialog = AlertDialog.Builder(this)
                                .setMessage(getString(R.string.preset_allowed_count_limit))
                                .setTitle(getString(R.string.label_information))
                                .setPositiveButton(getString(R.string.label_ok)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .create()
                            mDialog?.setCancelable(false)
                        }
                        // The dialog is not shown while the activity is finishing, and not shown
                        // twice on repeated taps.
                        if (!isFinishing && mDialog != null && !mDialog!!.isShowing) mDialog?.show()
                    } else {
                        val intent = Intent(this, RoutineDetailActivity::class.java)
                        intent.putExtra("routineMode", "ADD_ROUTINE")
                        startActivity(intent)
                    }
                }
            }
        )
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerViewPresets).addItemDecoration(
            RecyclerViewSpacesItemDecoration(
                hashMapOf<String, Int>().apply {
                    // Every card gets 10dp of spacing at the bottom, left and right; no top value
                    // is set.
                    this["bottom_decoration"] = 10.dp
                    this["left_decoration"] = 10.dp
                    this["right_decoration"] = 10.dp
                }
            )
        )
        findViewById<RecyclerView>(R.id.recyclerViewPresets).adapter = mAdapter
        mAdapter.setOnClickListener(object : PresetAdapter.PresetDelegate {
            override fun onItemClicked(routineBean: RoutineBean) {
                mViewModel.performRoutine(routineBean)
            }

            // Edit opens the same detail screen as add, but in update mode and carrying the
            // selected routine.
            override fun onEditClicked(routineBean: RoutineBean) {
                startActivity(
                    Intent(this@RoutinesActivity, RoutineDetailActivity::class.java).apply {
                        putExtra("routineMode", "UPDATE_ROUTINE")
                        // This cast is checked at runtime, so RoutineBean must implement
                        // Parcelable or the tap throws ClassCastException.
                        putExtra("routineBean", routineBean as Parcelable)
                    }
                )
            }
        })
    }

    private fun initObserver() {
        mViewModel.mList.observe(this) { list ->
            LogUtil.json(Gson().toJson(list))
            // Null and empty are handled alike. The adapter is cleared as well, so stale rows from
            // an earlier load are not kept behind the empty view.
            if (list.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.recyclerViewPresets).gone()
                findViewById<Group>(R.id.emptyIconRoutines).show()
                findViewById<TextView>(R.id.textViewNamePreset).text = "${getString(R.string.preset_title)} (0)"
                mAdapter.setList(emptyList())
            } else {
                findViewById<RecyclerView>(R.id.recyclerViewPresets).show()
                findViewById<Group>(R.id.emptyIconRoutines).gone()
                // The title count is the size of the loaded list, for example "(3)" for three
                // routines.
                findViewById<TextView>(R.id.textViewNamePreset).text = "${getString(R.string.preset_title)} (${list.size})"
                mAdapter.setList(list)
            }
        }
        // The engine callback is not assumed to run on the main thread, so all view changes are
        // posted through runOnUiThread.
        MeshEngineManager.shared.observeEnginesChanged(this, null, { _, status ->
            runOnUiThread {
                when (status) {
                    MeshState.CONNECT_SUCCESS.value -> {
                        findViewById<AppCompatImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_green)
                        findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                            text = getString(R.string.label_connected)
                            // The listener is removed and clickability turned off so that tapping
                            // the connected label does nothing.
                            setOnClickListener(null)
                            isClickable = false
                        }
                    }

                    MeshState.CONNECT_ERROR.value -> {
                        findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                            text = getString(R.string.label_reconnect)
                            setOnClickListener(this@RoutinesActivity)
                            isClickable = true
                        }
                        findViewById<AppCompatImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_red)
                    }

                    MeshState.CONNECTING.value -> {
                        findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                            text = getString(R.string.label_connecting)
                            setOnClickListener(null)
                            isClickable = false
                        }
                        findViewById<AppCompatImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_yellow)
                    }

                    else -> {
                        LogUtil.e("network status error")
                        findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                            text = getString(R.string.label_reconnect)
                            setOnClickListener(this@RoutinesActivity)
                            isClickable = true
                        }
                        findViewById<AppCompatImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_red)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // The list is refetched on every resume, so routines added or edited in the detail screen
        // appear when the user returns.
        mViewModel.getPresetInfo()

        // The badge is reset here because changes that happened while paused may have been missed.
        initConnectStatus()
    }

    override fun onSupportNavigateUp(): Boolean {
        // This triggers back navigation before returning the superclass result.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun initConnectStatus() {
        // Only connected and not-connected are distinguished here. A disconnected engine is shown
        // as connecting and a connect is started, and the change callback later moves the badge to
        // success or error.
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            findViewById<AppCompatImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_green)
            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                text = getString(R.string.label_connected)
                setOnClickListener(null)
                isClickable = false
            }
        } else {
            findViewById<AppCompatImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_yellow)
            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                text = getString(R.string.label_connecting)
                setOnClickListener(null)
                isClickable = false
            }
            MeshEngineManager.shared.mEngine.connectNetwork()
        }
    }

    /**
     * At most one of the two lambdas runs, chosen by pageType.
     */
    private fun switchModelVoid(useVoid: () -> Unit, listVoid: () -> Unit) {
        when (pageType) {
            useType -> useVoid()
            listType -> listVoid()
        }
    }

    /**
     * This holds the routine-limit dialog, which stays null until the limit is first reached.
     */
    var mDialog: AlertDialog? = null
    override fun onClick(v: View) {
        when (v.id) {
            // The status label routes its clicks here only in the error states, so a tap retries
            // the network connection.
            R.id.btn_status_indicator -> {
                MeshEngineManager.shared.mEngine.connectNetwork()
            }
        }
    }
}
