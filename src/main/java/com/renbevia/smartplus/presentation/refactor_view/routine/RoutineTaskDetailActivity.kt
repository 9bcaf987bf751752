/*
 * The task arrives in the "routineTask" extra and is kept in routineTaskBean, which the switch,
 * seek bar and both pickers change in place; the activity itself listens to all of them. initView
 * reads the bean to set up the controls, so it needs initIntent to have filled the bean first.
 * showControls uses isOff and deviceType to pick the visible controls. preview sends the current
 * bean through PresetViewModel when a gesture ends, and confirm hands the same object back as the
 * result.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.DeviceType
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.presentation.refactor_view.preset.PresetViewModel
import com.renbevia.smartplus.refactor_common.BaseActivity
import kotlinx.coroutines.launch

/**
 * Edits one task of a routine: off, or on with a brightness and, by the device's type, a colour or a
 * colour temperature. Every change is shown on the device at once; the menu's confirm answers the task.
 */
class RoutineTaskDetailActivity : BaseActivity(
    R.layout.activity_routine_task_detail,
    AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST
), SeekBar.OnSeekBarChangeListener, DiamondPickerControl.OnColorChangeListener,
    DiamondPickerControl.OnCCTChangeListener {

    private val mViewModel: PresetViewModel by viewModels()
    /**
     * Defaults apply when the intent carries no task, and every listener below mutates this one
     * object.
     */
    private var routineTaskBean = RoutineTaskBean()

    override fun initIntent() {
        // A missing extra keeps the default bean rather than leaving a null.
        intent.getParcelableExtra<RoutineTaskBean>("routineTask")?.let { routineTaskBean = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RelativeLayout>(R.id.relative_proxy_indicator).gone()
        findViewById<TextView>(R.id.textViewName).text = routineTaskBean.deviceName

        val switchOnOff = findViewById<SwitchCompat>(R.id.switchOnOff)
        // The switch shows the inverse of isOff. It is set before its listener is attached, so the
        // initial value starts no preview.
        switchOnOff.isChecked = !routineTaskBean.isOff
        switchOnOff.setOnCheckedChangeListener { _, isChecked ->
            routineTaskBean.isOff = !isChecked
            showControls()
            preview()
        }
        val seekBar = findViewById<SeekBar>(R.id.seekBarBrightness)
        seekBar.progress = routineTaskBean.lightness
        // The label is filled here because the progress is assigned before the listener exists, so
        // onProgressChanged is not called for it.
        showBrightness(routineTaskBean.lightness)
        seekBar.setOnSeekBarChangeListener(this)
        findViewById<DiamondPickerControl>(R.id.imageColorPicker).apply {
            setControlType(DiamondPickerControl.ControlType.COLOR)
            setOnColorChangeListener(this@RoutineTaskDetailActivity)
        }
        findViewById<DiamondPickerControl>(R.id.imageCCTPicker).apply {
            setControlType(DiamondPickerControl.ControlType.CCT)
            setOnCCTChangeListener(this@RoutineTaskDetailActivity)
        }
        showControls()
    }

    private fun showControls() {
        val on = !routineTaskBean.isOff
        val brightness = findViewById<LinearLayout>(R.id.brightnessContainer)
        // Brightness shows for every type but switch, and only while the task is on. For example,
        // an HSL device gets brightness and the colour picker, a CTL device gets brightness and
        // the CCT picker, and a switch or an off task gets none of them.
        if (on && routineTaskBean.deviceType != DeviceType.DEVICE_TYPE_SWITCH) brightness.show() else brightness.gone()
        val colorPicker = findViewById<DiamondPickerControl>(R.id.imageColorPicker)
        if (on && routineTaskBean.deviceType == DeviceType.DEVICE_TYPE_HSL) colorPicker.show() else colorPicker.gone()
        val cctPicker = findViewById<DiamondPickerControl>(R.id.imageCCTPicker)
        if (on && routineTaskBean.deviceType == DeviceType.DEVICE_TYPE_CTL) cctPicker.show() else cctPicker.gone()
    }

    private fun showBrightness(percent: Int) {
        // The doubled %% prints a literal percent sign, so 40 shows as "40%".
        findViewById<TextView>(R.id.textProgressPercent).text = String.format("%s%%", percent.toString())
    }

    private fun preview() {
        // Runs in lifecycleScope, so a preview still running when the activity is destroyed is
        // cancelled.
        lifecycleScope.launch { mViewModel.checkAndCalculateColor(routineTaskBean) }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // A progress of 0 is stored and shown as 1, so a task that is on never has zero
        // brightness; the bar itself can still rest at 0. Programmatic changes pass through here
        // too, since fromUser is not checked.
        routineTaskBean.lightness = if (progress < 1) 1 else progress
        showBrightness(routineTaskBean.lightness)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The device is updated once per drag, when the finger lifts, not at each step.
        preview()
    }

    override fun onTouchStart() {}

    /**
     * The pickers work the same way: moving or selecting only updates the bean, and lifting the
     * finger previews it.
     */
    override fun onTouchEnd() {
        preview()
    }

    /**
     * Moved and selected store the same values, and neither sends a preview on its own.
     */
    override fun onColorMoved(color: Int, saturation: Int) {
        routineTaskBean.color = color
        routineTaskBean.saturation = saturation
    }

    override fun onColorSelected(color: Int, saturation: Int) {
        routineTaskBean.color = color
        routineTaskBean.saturation = saturation
    }

    override fun onCCTMoved(cct: Int) {
        routineTaskBean.cct = cct
    }

    override fun onCCTSelected(cct: Int) {
        routineTaskBean.cct = cct
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mark_as_confirm_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mark_as_confirm -> {
                // The result key, "routineTaskBean", differs from the incoming "routineTask"
                // extra.
                setResult(Activity.RESULT_OK, Intent().putExtra("routineTaskBean", routineTaskBean))
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back and sets no result here, so the bean's edits are not returned;
        // previews already sent are not undone here.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
