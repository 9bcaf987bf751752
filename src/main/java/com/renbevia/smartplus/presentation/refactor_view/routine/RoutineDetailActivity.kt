/*
 * Edits one routine in add or update mode, with the mode and routine taken from intent extras into
 * the view model. initView sets the title by mode, starts watching the mesh connection, and builds
 * a list adapter over the view model's routine; only its middle rows can be swiped left to remove
 * tasks. A status row follows the mesh state and offers a reconnect click only on error or
 * unrecognised states. Saving, from the menu or the back-confirmation dialog, checks the name and
 * task list first, then calls handlePresetInfo with 1 for add or 2 for update and finishes in its
 * callback. Task results returned under REQUEST_CODE go to the view model, and the list is
 * redrawn.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.LogUtil

class RoutineDetailActivity :
    BaseActivity(
        R.layout.activity_routine_detail,
        BaseActivity.AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST
    ) {

    /**
     * Scoped to this activity by viewModels(); holds the routine, its mode and the
     * routineBeanIsUpdate flag read on back press.
     */
    internal val mViewModel: RoutineDetailViewModel by viewModels()
    /**
     * Assigned in initView; the swipe callbacks read it, so they rely on initView having run.
     */
    private lateinit var mRoutineDetailAdapter: RoutineDetailAdapter

    override fun initIntent() {
        // A missing or empty routineMode leaves the view model's mode as it was; a missing
        // routineBean likewise keeps its current routine.
        intent.getStringExtra("routineMode")?.takeIf { it.isNotEmpty() }
            ?.let { mViewModel.routineMode = it }
        intent.getParcelableExtra<RoutineBean>("routineBean")
            ?.let { mViewModel.routineBean = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayOptions(
            ActionBar.DISPLAY_SHOW_CUSTOM
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Set to true only if switchModeVoid runs addWork before the adapter below is built; in
        // update mode it stays false.
        var isAddRoutine = false
        mViewModel.switchModeVoid(
            addWork = {
                findViewById<AppCompatTextView>(R.id.textViewNameTitle).text =
                    getString(R.string.preset_add_title)
                isAddRoutine = true
            },
            updateWork = {
                findViewById<AppCompatTextView>(R.id.textViewNameTitle).text =
                    getString(R.string.preset_update_title)
            },
        )

        // The observer registered here is removed again in onDestroy.
        initObserver()

        // Paints the indicator from the engine's current state; later changes arrive through the
        // observer set up just above.
        initConnectStatus()

        // The adapter receives the view model's routine and the add-mode flag worked out above.
        mRoutineDetailAdapter = RoutineDetailAdapter(
            mViewModel.routineBean,
            isAddRoutine,
            RoutineDetailActivityInitViewClosure3(this),
        )

        findViewById<RecyclerView>(R.id.recyclerViewRoutineDetails).run {
            adapter = mRoutineDetailAdapter
        }

        val callback: ItemTouchHelper.Callback =
            object : ItemTouchHelper.Callback() {
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    val position = viewHolder.adapterPosition
                    // The first and last rows cannot be swiped; with 5 items only positions 1 to 3
                    // swipe left. Drag flags are 0, so rows cannot be reordered.
                    val swipeFlags =
                        if (position == 0 || position == mRoutineDetailAdapter.itemCount - 1) 0 else ItemTouchHelper.LEFT // 支持滑动的方向
                    return makeMovementFlags(
                        0,
                        swipeFlags
                    )
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // Dragging is disabled in getMovementFlags, so no move is ever applied.
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                    val position = viewHolder.adapterPosition
                    // The adapter performs the removal at the swiped row's position.
                    mRoutineDetailAdapter.removeTask(position)
                }
            }
        //创建ItemTouchHelper
        ItemTouchHelper(callback).apply {
        //关联RecyclerView
            attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerViewRoutineDetails))
        }
    }

    /**
     * Attached to the status button only in the error and unrecognised states, and cleared in
     * every other state.
     */
    internal val onStatusIndicatorClick: (View) -> Unit = RoutineDetailActivityOnStatusIndicatorClickClosure

    private fun initObserver() {
        // The callback may arrive off the main thread, so every view change is posted with
        // runOnUiThread.
        MeshEngineManager.shared.observeEnginesChanged(
            this,
            null,
            { _, status ->
                runOnUiThread {
                    // Status is compared with MeshState values in order; any value that matches
                    // none is logged and shown like an error.
                    when {
                        // 1. 连接成功：显示绿色状态，禁用按钮
                        status == MeshState.CONNECT_SUCCESS.value -> {
                            findViewById<AppCompatImageView>(R.id.img_status_indicator)
                                .setImageResource(R.drawable.network_indicator_green)
                            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                                text = getString(R.string.label_connected)
                                setOnClickListener(null)  // 清除点击监听器
                                // Clearing the listener does not reset clickability in Android, so
                                // it is switched off explicitly.
                                isClickable = false
                            }
                        }
                        // 2. 连接错误：显示红色状态，启用重连按钮
                        status == MeshState.CONNECT_ERROR.value -> {
                            findViewById<AppCompatImageView>(R.id.img_status_indicator)
                                .setImageResource(R.drawable.network_indicator_red)
                            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                                text = getString(R.string.label_reconnect)
                                setOnClickListener(onStatusIndicatorClick)
                                // Setting a listener already makes the view clickable; the flag is
                                // set anyway to match the other branches.
                                isClickable = true
                            }
                        }
                        // 3. 连接中：显示黄色状态，禁用按钮
                        status == MeshState.CONNECTING.value -> {
                            findViewById<AppCompatImageView>(R.id.img_status_indicator)
                                .setImageResource(R.drawable.network_indicator_yellow)
                            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                                text = getString(R.string.label_connecting)
                                setOnClickListener(null)
                                isClickable = false
                            }
                        }
                        // 4. 其他异常状态：默认显示红色+重连按钮
                        else -> {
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
                }
            }
        )
    }

    private fun initConnectStatus() {
        // Only a snapshot is checked here; when not connected, the yellow connecting state is
        // shown and connectNetwork is started, and its outcome reaches the view through the
        // observer.
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            findViewById<AppCompatImageView>(R.id.img_status_indicator)
                .setImageResource(R.drawable.network_indicator_green)
            findViewById<AppCompatTextView>(R.id.btn_status_indicator).apply {
                text = getString(R.string.label_connected)
                setOnClickListener(null)  // 清除点击监听器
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

    private fun addOrSave() {
        // Checks run in order, blank name first and then an empty task list; either failure shows
        // a toast and keeps the activity open.
        when {
            nameIsEmpty() -> {
                Toast.makeText(
                    this,
                    getString(R.string.preset_name_not_provided),
                    Toast.LENGTH_SHORT
                ).show()
            }
            mViewModel.routineBean.routineTaskList.isEmpty() -> {
                Toast.makeText(
                    this,
                    getString(R.string.routine_no_device_selected),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // The mode picks the code, 1 for add and 2 for update; finish sits in the
                // callback, so the activity closes only when handlePresetInfo calls it.
                mViewModel.switchModeVoid(addWork = {
                    mViewModel.handlePresetInfo(1) {
                        finish()
                    }
                }, updateWork = {
                    mViewModel.handlePresetInfo(2) {
                        finish()
                    }
                })
            }
        }
    }

    override fun onBackPressed() {
        when {
            // With routineBeanIsUpdate false the screen closes at once; otherwise Yes saves
            // through addOrSave, which still stays open if validation fails, and No discards by
            // finishing.
            mViewModel.routineBeanIsUpdate.not() -> {
                finish()
            }
            else -> {
                ConfirmationDialog.newInstance("", getString(R.string.routine_back)).apply {
                    // 传入回调
                    setDialogDelegate(object : ConfirmationDialog.ConfirmationDialogDelegate {
                        override fun onYesClicked() {
                            addOrSave()
                        }

                        override fun onNoClicked() {
                            finish()
                        }
                    })
                }.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation takes the same path as back, so changes are still prompted for.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Supplies the confirm item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.mark_as_confirm_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Confirm saves through addOrSave and reports the item as handled.
            R.id.mark_as_confirm -> {
                addOrSave()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    internal fun nameIsEmpty(): Boolean {
        // Whitespace-only names count as empty; for example "  " trims to "".
        return mViewModel.routineBean.routineName.trim().isEmpty()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for REQUEST_CODE with RESULT_OK are applied; cancelled or other results are
        // ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The result must carry a routineTaskBean extra, which is handed to
            // addOrUpdateRoutineTask.
            mViewModel.addOrUpdateRoutineTask(data?.getParcelableExtra<RoutineTaskBean>("routineTaskBean")!!)
            // The whole list is redrawn because the affected position is not known here.
            findViewById<RecyclerView>(R.id.recyclerViewRoutineDetails).adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Stops mesh status callbacks for this activity before it is torn down.
        MeshEngineManager.shared.removeObserver(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Request code matched in onActivityResult to accept returned task results.
         */
        const val REQUEST_CODE = 1
    }

}
