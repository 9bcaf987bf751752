/*
 * Shows the device list for routine tasks together with a mesh network status indicator. initView
 * installs the toolbar, registers a mesh state observer, paints the initial status and attaches an
 * adapter that starts RoutineTaskDetailActivity for a result when an item is clicked. onResume
 * reloads the devices each time the screen comes back into view and switches between the list and
 * an empty-state group. When the detail screen returns RESULT_OK, that result is passed on to this
 * screen's caller and this screen closes. onDestroy removes the observer and drops the exit
 * transition in that case.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoutineTaskActivity : BaseActivity(
    R.layout.activity_routine_task,
    AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST
) {
    private val mViewModel: RoutineTaskViewModel by viewModels()
    /**
     * Set only when the detail screen returned RESULT_OK and this screen is finishing; onDestroy
     * reads it to skip the exit animation.
     */
    private var isRoutineTaskDetailActivityBack = false

    companion object {
        /**
         * Passed to startActivityForResult and checked in onActivityResult, so only results from
         * the detail screen are passed on.
         */
        const val REQUEST_CODE = 200
    }

    override fun initIntent() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The observer is registered before initConnectStatus, which may call connectNetwork, so
        // the observer is already in place when that connection attempt begins.
        initObserver()
        initConnectStatus()
        // The adapter starts with an empty list and gets its data in onResume; the clicked item is
        // passed to the detail screen under the "routineTask" extra.
        findViewById<RecyclerView>(R.id.recyclerViewDevices).adapter = RoutineTaskAdapter(
            arrayListOf()
        ) {
            startActivityForResult(
                Intent(this, RoutineTaskDetailActivity::class.java).apply {
                    putExtra("routineTask", it)
                },
                REQUEST_CODE
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The load runs on IO and only the view changes switch back to Main; because this runs on
        // every resume, the list is refreshed after returning from the detail screen.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = mViewModel.getAllDevices()
            withContext(Dispatchers.Main) {
                // An empty result hides the list and shows the empty-state group; a non-empty one
                // fills the adapter and reverses both visibilities.
                if (result.isEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerViewDevices).gone()
                    findViewById<Group>(R.id.emptyIconDevices).show()
                } else {
                    (findViewById<RecyclerView>(R.id.recyclerViewDevices).adapter as RoutineTaskAdapter).apply {
                        setData(result)
                    }
                    findViewById<RecyclerView>(R.id.recyclerViewDevices).show()
                    findViewById<Group>(R.id.emptyIconDevices).gone()
                }
            }
        }
    }

    private fun initObserver() {
        // The observer is registered for this activity and removed in onDestroy; UI changes are
        // wrapped in runOnUiThread so they run on the main thread whichever thread delivers the
        // callback.
        MeshEngineManager.shared.observeEnginesChanged(this, null, { _, code ->
            runOnUiThread {
                // Only CONNECT_ERROR and unrecognised codes make the status text clickable as a
                // reconnect button; the connected and connecting states clear the listener so taps
                // do nothing.
                if (code == MeshState.CONNECT_SUCCESS.value) {
                    findViewById<AppCompatImageView>(R.id.img_status_indicator)
                        .setImageResource(R.drawable.network_indicator_green)
                    findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                        text = getString(R.string.label_connected)
                        setOnClickListener(null)
                        isClickable = false
                    }
                } else if (code == MeshState.CONNECT_ERROR.value) {
                    findViewById<AppCompatImageView>(R.id.img_status_indicator)
                        .setImageResource(R.drawable.network_indicator_red)
                    findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                        text = getString(R.string.label_reconnect)
                        setOnClickListener(onStatusIndicatorClick)
                        isClickable = true
                    }
                } else if (code == MeshState.CONNECTING.value) {
                    findViewById<AppCompatImageView>(R.id.img_status_indicator)
                        .setImageResource(R.drawable.network_indicator_yellow)
                    findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                        text = getString(R.string.label_connecting)
                        setOnClickListener(null)
                        isClickable = false
                    }
                } else {
                    // Any code other than the three known states is logged and then shown exactly
                    // like CONNECT_ERROR.
                    LogUtil.e("network status error")
                    findViewById<AppCompatImageView>(R.id.img_status_indicator)
                        .setImageResource(R.drawable.network_indicator_red)
                    findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                        text = getString(R.string.label_reconnect)
                        setOnClickListener(onStatusIndicatorClick)
                        isClickable = true
                    }
                }
            }
        })
    }

    private fun initConnectStatus() {
        // Sets the indicator from the engine's current state before any callback arrives; when not
        // connected it shows "connecting" and starts a connection attempt right away.
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            findViewById<AppCompatImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_green)
            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                text = getString(R.string.label_connected)
                setOnClickListener(null)
                isClickable = false
            }
        } else {
            findViewById<AppCompatImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_yellow)
            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                text = getString(R.string.label_connecting)
                setOnClickListener(null)
                isClickable = false
            }
            MeshEngineManager.shared.mEngine.connectNetwork()
        }
    }

    /**
     * Shared by both reconnect branches of the observer; each tap calls connectNetwork again.
     */
    private val onStatusIndicatorClick: (View) -> Unit = {
        MeshEngineManager.shared.mEngine.connectNetwork()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Passes the detail screen's data Intent unchanged to whichever screen started this
            // one, then closes this screen.
            setResult(RESULT_OK, data)
            finish()
            isRoutineTaskDetailActivityBack = true
        }
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the mesh manager no longer calls back into this
        // activity once it is destroyed.
        MeshEngineManager.shared.removeObserver(this)
        super.onDestroy()
        if (isRoutineTaskDetailActivityBack) {
            // Zero enter and exit animations, so this screen closes without a visible transition
            // after the detail screen succeeds.
            overridePendingTransition(0, 0)
        }
    }
}
