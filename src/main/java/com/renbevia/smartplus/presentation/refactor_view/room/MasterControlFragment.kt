/*
 * Drives a room group's master lighting controls and forwards user actions to RoomViewModel, which
 * holds the group name and the live switch state. On view creation the sliders are disabled and
 * the mesh engine is asked for the group's brightness, or for its on/off state when the group has
 * no lights. If that request fails, or after a three-second timeout, handleBrightnesses averages
 * whatever readings are in the shared map onto both sliders and re-enables them. Saving on/off and
 * color choices is put off by five-second coroutine timers, whose Job and active flag live in
 * fields, so a new tap cancels the save still pending. onResume hides controls by the device type
 * that onViewCreated computes, so it depends on onViewCreated having run first.
 */
package com.renbevia.smartplus.presentation.refactor_view.room

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.ext.sp
import com.renbevia.smartplus.ext.toChangedTextSize
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.components.CustomSeekBar
import com.renbevia.smartplus.presentation.components.diamondview.CustomImageColorPicker
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.atomic.AtomicReference

/**
 * Each of these properties runs findViewById on every access, so every requireView().x call looks
 * the child up again; nothing is cached between calls.
 */
private val View.parent_content: FrameLayout get() = findViewById(R.id.parent_content)
private val View.textProgressPercent: TextView get() = findViewById(R.id.textProgressPercent)
private val View.relativeLayoutBrightness: RelativeLayout get() = findViewById(R.id.relativeLayoutBrightness)
private val View.seekBarRoom: SeekBar get() = findViewById(R.id.seekBarRoom)
private val View.customseekBarMaster: CustomSeekBar get() = findViewById(R.id.customseekBarMaster)
private val View.linearLayoutSwitch: LinearLayout get() = findViewById(R.id.linearLayoutSwitch)
private val View.layoutButtonChangeColor: RelativeLayout get() = findViewById(R.id.layoutButtonChangeColor)
private val View.layoutButtonChangeCCT: RelativeLayout get() = findViewById(R.id.layoutButtonChangeCCT)
private val View.relativeLayoutDiamondMaster: RelativeLayout get() = findViewById(R.id.relativeLayoutDiamondMaster)
private val View.imageColorPicker: DiamondPickerControl get() = findViewById(R.id.imageColorPicker)
private val View.imageCCTPicker: DiamondPickerControl get() = findViewById(R.id.imageCCTPicker)
private val View.ivImageColorPickerMaster: CustomImageColorPicker get() = findViewById(R.id.ivImageColorPickerMaster)
private val View.color_view: View get() = findViewById(R.id.color_view)
private val View.llButtonONOFF: LinearLayout get() = findViewById(R.id.llButtonONOFF)
private val View.rrTurnON: RelativeLayout get() = findViewById(R.id.rrTurnON)
private val View.rrTurnOFF: RelativeLayout get() = findViewById(R.id.rrTurnOFF)
private val View.grpswitchContainer: LinearLayout get() = findViewById(R.id.grpswitchContainer)
private val View.grpsDetailsTurnON: RelativeLayout get() = findViewById(R.id.grpsDetailsTurnON)
private val View.grpsDetailsTurnOFF: RelativeLayout get() = findViewById(R.id.grpsDetailsTurnOFF)
private val View.btnSelectImageMaster: Button get() = findViewById(R.id.btnSelectImageMaster)
private val View.btnPresetMaster: Button get() = findViewById(R.id.btnPresetMaster)

/**
 * One instance receives clicks and the events of both the plain SeekBar and the CustomSeekBar; the
 * overloaded listener methods are told apart only by their parameter types.
 */
class MasterControlFragment : Fragment(R.layout.fragment_master_controls), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener,
    CustomSeekBar.OnCircularSeekBarChangeListener {
    // Read when the color-picker timer fires, so they must hold the latest picked hue, saturation
    // and CCT by then; they are internal so code in the same package can set them.
    internal var deviceLastHue: Int = 0
    internal var deviceLastSaturation: Int = 0
    internal var deviceLastCCT: Int = 0
    // The state most recently tapped; startTimer's coroutine saves this value, not the one current
    // when the timer began.
    internal var deviceLastState= false
    // True while countDownTimer is waiting; onClick checks it to cancel the pending save before
    // starting another.
    internal var isTimerActive: Boolean = false
    // True from the start of startTimerColorPicker until its five-second delay ends.
    internal var isTimerActiveColorPicker: Boolean = false
    private var isLightsAvailable: Boolean = false
    // Compared in onResume against "none" and "temperature_device"; any other value leaves the
    // color layout as inflated.
    private var typeOfDevice: String? = null
    // Set to elapsedRealtime only when an off tap passes the network check.
    internal var mLastClickTime: Long = 0
    // Brightness percentage shared by the sliders, the label and color picks; setBrightnessLevel
    // clamps it to 1..100, but the stop-tracking handlers and handleBrightnesses assign it
    // directly.
    internal var lightnessPercent = 0
    var countDownTimer: Job? = null
    var countDownTimerColorPicker: Job? = null
    // The second and third arguments of createViewModelLazy supply the ViewModelStore producer and
    // the factory producer for RoomViewModel.
    internal val mViewModel: RoomViewModel by createViewModelLazy(
        RoomViewModel::class,
        MasterControlFragmentSpecialInlinedActivityViewModelsClosure(this),
        MasterControlFragmentSpecialInlinedActivityViewModelsClosure2(this)
    )
    private var imageUri: Uri? = null
    // A snapshot of the picker view as drawn, not the decoded file, so touch coordinates index its
    // pixels directly; while it is null, touches on the picker are ignored.
    private var bitmap: Bitmap? = null

    private val TIMEOUT_FOR_GETTTING_BRIGHTNESS: Long = 3000
    // Runs the brightness timeout on the main thread; removeCallbacksAndMessages(null) is how the
    // timeout is cancelled.
    internal val fetchBrightnessHandle: Handler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lookups read the group's component list; typeOfDevice decides which pickers
        // onResume shows.
        typeOfDevice =
            mViewModel.isColorLightAvailableInGroup(mViewModel.getComponents(mViewModel.groupName))

        isLightsAvailable =
            mViewModel.isLightAvailableInGroup(mViewModel.getComponents(mViewModel.groupName))
        LogUtil.e("typeOfDevice ->${typeOfDevice} , isLightsAvailable ->${isLightsAvailable}")

        // Must follow super.onViewCreated because initListener uses requireView and
        // viewLifecycleOwner.
        initListener()
        // The listener is already attached, so this programmatic change also goes through
        // onProgressChanged with fromUser false, which updates the label but sends no command.
        requireView().seekBarRoom?.apply {
            progress = 100
        }
        lightnessPercent = 100
        // For "100%" the length is 4, so the range passed is 3..4, starting at the percent sign.
        val lightnessText = String.format(
            "%s%%", lightnessPercent.toString()
        )
        requireView().textProgressPercent?.toChangedTextSize(
            lightnessText, 10.sp,
            (lightnessText.length - 1)..(lightnessText.length)
        )
        requireView().customseekBarMaster.progress = lightnessPercent
        // Both sliders stay disabled until handleBrightnesses re-enables them, so nothing can be
        // dragged before the readings are shown.
        requireView().seekBarRoom?.apply {
            isEnabled = false
        }

        requireView().customseekBarMaster?.apply {
            isEnabled = false
        }

        val deviceSize = mViewModel.getComponents(mViewModel.groupName).size
        LogUtil.d("get device size of ${mViewModel.groupName} is ------> $deviceSize")
        // The same map and flag go to both the request callback and the timeout, so both see the
        // readings gathered so far.
        val brightnessGroup = mutableMapOf<String, Int>()
        val isTimeup = AtomicReference<Boolean?>(false)
        // fall back to whatever brightness values arrived once the timeout elapses
        fetchBrightnessHandle.postDelayed({
            LogUtil.d("--------Wayne test handleBrightness by time out flow")
            handleBrightnesses(brightnessGroup)
            isTimeup.set(true)
        }, TIMEOUT_FOR_GETTTING_BRIGHTNESS)
        if (isLightsAvailable) {
            val cmd = MeshEngineManager.shared.mEngine.getBrightness(
                mViewModel.groupName,
                MasterControlFragmentOnViewCreatedCmdClosure(this, isTimeup, brightnessGroup, deviceSize)
            )
            LogUtil.d("cmd------>" + cmd.toString())
            // A non-success code means no reply will arrive, so the readings are shown at once (an
            // empty map gives 0%) and the timeout is removed so handleBrightnesses does not run a
            // second time.
            if (cmd.first != MeshState.ENGINE_SUCCESS.value) {
                isTimeup.set(true)
                handleBrightnesses(brightnessGroup)
                fetchBrightnessHandle.removeCallbacksAndMessages(null)
            }
        } else {
            val cmd = MeshEngineManager.shared.mEngine.getOnOff(
                mViewModel.groupName,
                MasterControlFragmentOnViewCreatedCmdClosure2(this, isTimeup, brightnessGroup, deviceSize)
            )
            // Same fallback as the brightness branch, for a group without lights that was asked
            // for on/off state.
            if(cmd.first !=MeshState.ENGINE_SUCCESS.value){
                isTimeup.set(true)
                handleBrightnesses(brightnessGroup)
                fetchBrightnessHandle.removeCallbacksAndMessages(null)
            }
        }

    }

    // Swaps the spinner for the content and puts one percentage on both sliders; it returns early
    // when the fragment has no context or view, for example when the timeout fires after detach.
    fun handleBrightnesses(brightnessGroup: MutableMap<String, Int>) {
        if (context == null || view == null) return
        val fadeInAnimation =
            AnimationUtils.loadAnimation(context, R.anim.fade_in_anim)
        val fadeOutAnimation =
            AnimationUtils.loadAnimation(context, R.anim.fade_out_anim)
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The spinner is hidden only after its fade-out ends, so the animation runs before
                // it disappears.
                requireView().findViewById<ProgressBar>(R.id.pb_refreshing)!!.gone()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        requireView().findViewById<ProgressBar>(R.id.pb_refreshing)!!
            .setAnimation(fadeOutAnimation)
        requireView().findViewById<RelativeLayout>(R.id.rl_content)!!.show()
        requireView().findViewById<RelativeLayout>(R.id.rl_content)!!.setAnimation(fadeInAnimation)
        LogUtil.d("------Wayne test handleBrightnesses brightnessGroup is empty?------>${brightnessGroup.isEmpty()}")
        // With no readings both sliders show 0; setting seekBarRoom to 0 first passes through
        // onProgressChanged, which clamps the value to 1%, and the lines below then set 0% again.
        if (brightnessGroup.isEmpty()) {
            requireView().seekBarRoom?.progress = 0
            lightnessPercent = 0
            val lightnessText = String.format(
                "%s%%", lightnessPercent.toString()
            )
            requireView().textProgressPercent?.toChangedTextSize(
                lightnessText, 10.sp,
                (lightnessText.length - 1)..(lightnessText.length)
            )
            requireView().customseekBarMaster?.progress = lightnessPercent
        } else {
            // The average is truncated and then doubled: readings 25 and 30 average to 27.5,
            // truncated to 27, giving 54; readings that are all 0 give 0, which the next step
            // raises to 1.
            lightnessPercent = brightnessGroup.values.average().toInt().times(2)
            lightnessPercent = if (lightnessPercent < 1) {
                1
            } else {
                lightnessPercent
            }
            LogUtil.e(lightnessPercent.toString())
            requireView().seekBarRoom?.progress = lightnessPercent
            val lightnessText = String.format(
                "%s%%", lightnessPercent.toString()
            )
            FileWrite.instance.save(
                "${mViewModel.groupName} getBrightness ->$lightnessText",
                FileWrite.Level.INFO
            )
            requireView().textProgressPercent?.toChangedTextSize(
                lightnessText, 10.sp,
                (lightnessText.length - 1)..(lightnessText.length)
            )
            requireView().customseekBarMaster?.progress = lightnessPercent
        }
        // Re-enabled on both paths, including when no readings arrived.
        requireView().seekBarRoom?.apply {
            isEnabled = true
        }
        requireView().customseekBarMaster?.apply {
            isEnabled = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked first: a group without lights shows only the group on/off switch and hides every
        // brightness and color control, whatever typeOfDevice is.
        if (!isLightsAvailable) {
            requireView().textProgressPercent.gone()
            requireView().relativeLayoutBrightness.gone()
            requireView().linearLayoutSwitch.gone()
            requireView().relativeLayoutDiamondMaster.gone()
            requireView().llButtonONOFF.gone()
            requireView().grpswitchContainer.show()
            requireView().btnSelectImageMaster.hide()
            requireView().btnPresetMaster.gone()

        } else if ("none" == typeOfDevice) {
            requireView().textProgressPercent.gone()
            requireView().relativeLayoutBrightness.gone()
            requireView().linearLayoutSwitch.gone()
            requireView().relativeLayoutDiamondMaster.gone()
            requireView().customseekBarMaster.show()
            requireView().btnSelectImageMaster.hide()
            requireView().btnPresetMaster.gone()
        } else if ("temperature_device" == typeOfDevice) {
            requireView().linearLayoutSwitch.hide()
            requireView().imageColorPicker.gone()
            requireView().imageCCTPicker.show()
            requireView().btnSelectImageMaster.hide()
            requireView().btnPresetMaster.gone()
        }
    }

    private fun initListener() {
        // Bound to viewLifecycleOwner so updates stop with the view; the tab that matches the new
        // value gets the rounded background and the other tab's background is cleared to 0.
        mViewModel.mSwitchOnOff.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                FileWrite.instance.save("${mViewModel.groupName} switch onOff[$value]")
                if (value!!) {
                    requireView().grpsDetailsTurnON.setBackgroundResource(R.drawable.top_radius)
                    requireView().grpsDetailsTurnOFF.setBackgroundColor(0)
                } else {
                    requireView().grpsDetailsTurnOFF.setBackgroundResource(R.drawable.top_radius)
                    requireView().grpsDetailsTurnON.setBackgroundColor(0)
                }
            }
        })

        // Gives each diamond picker its mode before the change listeners are attached below.
        requireView().imageColorPicker.setControlType(DiamondPickerControl.ControlType.COLOR)
        requireView().imageCCTPicker.setControlType(DiamondPickerControl.ControlType.CCT)


        requireView().layoutButtonChangeColor?.setOnClickListener(this)
        requireView().layoutButtonChangeCCT?.setOnClickListener(this)

        requireView().imageColorPicker?.setOnColorChangeListener(MasterControlFragmentInitListenerClosure2(this))
        requireView().imageCCTPicker?.setOnCCTChangeListener(MasterControlFragmentInitListenerClosure3(this))

        requireView().ivImageColorPickerMaster.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val x = event.x.toInt()
                val y = event.y.toInt()

                // Touches are ignored until a gallery image has been picked and snapshotted; down
                // and up mark the start and end of tracking in the view model.
                bitmap?.let {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        mViewModel.startTracking()
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        mViewModel.stopTracking()
                    }
                    // Coordinates outside the snapshot are skipped: on a 300×200 bitmap, x 300 or
                    // y -1 is rejected, x 299 and y 199 are read.
                    if (y < bitmap!!.height && y >= 0 && x >= 0 && x < bitmap!!.width) {
                        val pixel: Int = bitmap!!.getPixel(x, y)
                        requireView().ivImageColorPickerMaster.onTouchComplete(
                            Color.red(pixel),
                            Color.green(pixel), Color.blue(pixel)
                        )
                        // Only colors the picker view accepts after onTouchComplete are sent to
                        // the group and shown in the swatch.
                        if (requireView().ivImageColorPickerMaster.isValidColor()) {
                            val rgb: Int =
                                Color.rgb(
                                    Color.red(pixel),
                                    Color.green(pixel),
                                    Color.blue(pixel)
                                )
                            // The view's saturation is scaled to a whole percent, so 0.45 becomes
                            // 45; the current lightnessPercent goes with it.
                            mViewModel.checkAndCalculateColor(
                                rgb,
                                (requireView().ivImageColorPickerMaster.saturation * 100).toInt(),
                                mViewModel.groupName,
                                lightnessPercent
                            )
                            setSelectedColor(rgb)
                            Log.e(
                                "Color",
                                "Color : ${
                                    Color.rgb(
                                        Color.red(pixel), Color.green(pixel), Color.blue(
                                            pixel
                                        )
                                    )
                                } Saturation : ${requireView().ivImageColorPickerMaster.saturation.toInt()} Lightness : $lightnessPercent"
                            )
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false
            }
        })

        requireView().seekBarRoom?.setOnSeekBarChangeListener(this)

        requireView().rrTurnOFF.setOnClickListener(this)
        requireView().rrTurnON.setOnClickListener(this)
        requireView().grpsDetailsTurnON.setOnClickListener(this)
        requireView().grpsDetailsTurnOFF.setOnClickListener(this)

        requireView().customseekBarMaster?.setOnSeekBarChangeListener(this)
        requireView().btnSelectImageMaster.setOnClickListener(this)
        requireView().btnPresetMaster.setOnClickListener(this)

    }

    // Shows color_view if it was INVISIBLE, then fills it with the picked color using a 10-pixel
    // corner radius and a 2-pixel orange border.
    private fun setSelectedColor(selectedColor: Int) {
        if (requireView().color_view.visibility == View.INVISIBLE) {
            requireView().color_view.show()
        }
        val shape = GradientDrawable()
        shape.setColor(selectedColor)
        shape.cornerRadius = 10f
        val strokeWidth = 2
        shape.setStroke(strokeWidth, ContextCompat.getColor(requireContext(), R.color.orange))
        requireView().color_view.background = shape
    }

    // Returns the HSV hue in degrees, 0 to below 360: pure red gives 0, pure green 120, pure blue
    // 240.
    internal fun colorToAngle(color: Int): Float {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        return hsv[0]

    }

    // After five seconds, saves the latest CCT when isCCT is true, otherwise the latest hue and
    // saturation; lifecycleScope cancels the coroutine if the fragment is destroyed first.
    internal fun startTimerColorPicker(isCCT: Boolean = false) {
        isTimerActiveColorPicker = true

        countDownTimerColorPicker = lifecycleScope.launch {
            delay(5000)
            isTimerActiveColorPicker = false
            if (isCCT) {
                mViewModel.saveTemperatureValue(
                    mViewModel.groupName,
                    deviceLastCCT
                )
            } else {
                mViewModel.saveHueValue(
                    mViewModel.groupName,
                    deviceLastHue, deviceLastSaturation
                )
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            // Switches to CCT mode: highlights the CCT button, resets the color button, hides the
            // swatch and image picker, and shows only the CCT diamond.
            R.id.layoutButtonChangeCCT -> {
                if (requireView().linearLayoutSwitch != null)
                    requireView().linearLayoutSwitch.background = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.shape_round_corner_button
                    )
                if (requireView().layoutButtonChangeCCT != null)
                    requireView().layoutButtonChangeCCT.background = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.shape_cct_selected
                    )

                if (requireView().layoutButtonChangeColor != null)
                    requireView().layoutButtonChangeColor.background = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.shape_color_white
                    )
                requireView().color_view.hide()
                if (requireView().imageCCTPicker != null)
                    requireView().imageCCTPicker.show()
                if (requireView().imageColorPicker != null)
                    requireView().imageColorPicker.gone()
                if (requireView().ivImageColorPickerMaster != null)
                    requireView().ivImageColorPickerMaster.gone()
               }
            // Mirror of the CCT case: the color diamond is shown and the CCT and image pickers are
            // hidden.
            R.id.layoutButtonChangeColor -> {
                if (requireView().linearLayoutSwitch != null)
                    requireView().linearLayoutSwitch.background = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.shape_round_corner_button
                    )

                if (requireView().layoutButtonChangeColor != null)
                    requireView().layoutButtonChangeColor.background = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.shape_color_selected
                    )
                if (requireView().layoutButtonChangeCCT!= null)
                    requireView().layoutButtonChangeCCT.background = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.shape_cct_white_selected
                    )
                requireView().color_view.hide()
                if (requireView().imageColorPicker != null)
                    requireView().imageColorPicker.show()
                if (requireView().imageCCTPicker != null)
                    requireView().imageCCTPicker.gone()
                if (requireView().ivImageColorPickerMaster != null)
                    requireView().ivImageColorPickerMaster.gone()
                }
            // Without a network nothing happens; otherwise the UI flips at once, the command is
            // sent at once, and saving is put off by a fresh five-second timer that replaces any
            // pending one.
            R.id.rrTurnOFF,R.id.grpsDetailsTurnOFF->{
                if (showErrorMessage()) {
                    mViewModel.mSwitchOnOff.setValue(false)
                    deviceLastState = Constants.KEY_SWITCH_OFF
                    if (isTimerActive) {
                        countDownTimer?.cancel()
                        isTimerActive = false
                    }
                    startTimer()

                    mLastClickTime = SystemClock.elapsedRealtime()
                    mViewModel.setONandOFF(mViewModel.groupName, Constants.KEY_SWITCH_OFF)
                }
            }
            // Same steps as the off case but with the on state; mLastClickTime is not updated
            // here.
            R.id.rrTurnON,R.id.grpsDetailsTurnON->{
                if (showErrorMessage()) {
                    mViewModel.mSwitchOnOff.setValue(true)
                    deviceLastState = Constants.KEY_SWITCH_ON
                    if (isTimerActive) {
                        countDownTimer?.cancel()
                        isTimerActive = false
                    }
                    startTimer()
                    mViewModel.setONandOFF(mViewModel.groupName, Constants.KEY_SWITCH_ON)
                } }

            // Opens the system image picker; request code 200 is what onActivityResult matches.
            R.id.btnSelectImageMaster -> {
                if (requireView().ivImageColorPickerMaster.visibility==View.GONE){
                    requireView().ivImageColorPickerMaster.hide()                            }
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, 200)
            }
            // Opens RoutinesActivity for this group, passing "useType" as the page type.
            R.id.btnPresetMaster -> {
                val intent = Intent(context, RoutinesActivity::class.java)
                intent.putExtra("pageType", "useType")
                intent.putExtra("groupName", mViewModel.groupName)
                startActivity(intent)
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful pick with request code 200 is handled; a cancelled pick leaves the
        // current pickers unchanged.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch(Dispatchers.Main) {
                requireView().imageColorPicker?.gone()
                requireView().imageCCTPicker?.gone()
                // The image picker replaces both diamonds, and the mode buttons return to their
                // unselected look.
                requireView().ivImageColorPickerMaster?.show()
                setButtonBackground()

                imageUri = data?.data
                if (imageUri != null) {
                    val inputStream = activity?.contentResolver?.openInputStream(imageUri!!)
                    // The decoded image is shown in the view, then the view is redrawn into a new
                    // bitmap so the touch listener samples what is on screen, at view size.
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    requireView().ivImageColorPickerMaster.setImageBitmap(bitmap)
                    this@MasterControlFragment.bitmap = getBitmapFromView(requireView().ivImageColorPickerMaster)
                    requireView().ivImageColorPickerMaster.bitmap = this@MasterControlFragment.bitmap!!
                }
            }
        }
    }

    // Looks up the buttons through the activity's whole view hierarchy rather than this fragment's
    // view, and skips any that are not found.
    private fun setButtonBackground() {
        activity?.apply {
            if (findViewById<LinearLayout>(R.id.linearLayoutSwitch) != null)
                findViewById<LinearLayout>(R.id.linearLayoutSwitch).background =
                    ContextCompat.getDrawable(
                        this@apply,
                        R.drawable.shape_round_corner_button
                    )

            if (findViewById<RelativeLayout>(R.id.layoutButtonChangeColor) != null)
                findViewById<RelativeLayout>(R.id.layoutButtonChangeColor).background = ContextCompat.getDrawable(
                    this@apply,
                    R.drawable.shape_color_white
                )

            if (findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT) != null)
                findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT).background = ContextCompat.getDrawable(
                    this@apply,
                    R.drawable.shape_cct_white_selected
                )
            if (findViewById<Button>(R.id.btnSelectImageMaster) != null)
                findViewById<Button>(R.id.btnSelectImageMaster).background =
                    ContextCompat.getDrawable(
                        this@apply,
                        R.drawable.photo_library_selected_bg
                    )

        }
    }

    // Draws the view into a new ARGB_8888 bitmap at its current width and height.
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    // After five seconds, saves whatever deviceLastState holds then; since each tap cancels the
    // previous timer, quick on/off taps save only the last state.
    private fun startTimer() {
        isTimerActive = true
        countDownTimer = lifecycleScope.launch {
            delay(5000)
            isTimerActive = false
            mViewModel.saveOnOffState(mViewModel.groupName, deviceLastState, true)
        }
    }

    // Clamps to 1..100 before the label is updated, so progress 0 shows "1%" and 150 shows "100%";
    // the command is sent only when time is true.
    private fun setBrightnessLevel(progress: Int, time: Boolean) {
        lightnessPercent = progress
         if(lightnessPercent<1){
             lightnessPercent = 1
         }
        if(lightnessPercent>100){
            lightnessPercent =100
        }
        val lightnessText = String.format(
            "%s%%", lightnessPercent.toString()
        )
        requireView().textProgressPercent?.toChangedTextSize(
            lightnessText, 10.sp,
            (lightnessText.length - 1)..(lightnessText.length)
        )
        if (time) {
            mViewModel.onChangeBrightness(mViewModel.groupName, lightnessPercent)
        }
    }

    override fun onProgressChanged(
        circularSeekBar: CustomSeekBar?,
        progress: Int,
        fromUser: Boolean,
        time: Boolean
    ) {
        // Only drags by the user change brightness; changes set by code are ignored here.
        if (fromUser) {
            setBrightnessLevel(progress, time)
        }
    }

    override fun onStartTrackingTouch(seekBar: CustomSeekBar?) {
        mViewModel.startTracking()

    }

    // Waits 300 ms, sends and saves the final progress unclamped, then waits another 300 ms before
    // ending tracking; without a network nothing is sent and tracking is left as it is.
    override fun onStopTrackingTouch(seekBar: CustomSeekBar?, progress: Int) {
        if (!showErrorMessage()) {
            return
        }

        LogUtil.e("停止touch ->$progress")
        lifecycleScope.launch {
            delay(300L)
            lightnessPercent = progress
            mViewModel.onChangeBrightness(mViewModel.groupName, lightnessPercent)
            mViewModel.saveBrightnessValue(mViewModel.groupName, progress)
            FileWrite.instance.save(
                "${mViewModel.groupName} CustomSeekBar setLightness $lightnessPercent"
            )
            delay(300L)
            mViewModel.stopTracking()
        }



    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (!showErrorMessage()) {
            return
        }
        lifecycleScope.launch {
            delay(300L)
            // A null SeekBar sends 0; as in the circular handler, the value is not clamped to
            // 1..100.
            lightnessPercent = seekBar?.progress?:0
            mViewModel.onChangeBrightness(mViewModel.groupName, lightnessPercent)
            mViewModel.saveBrightnessValue(mViewModel.groupName, seekBar?.progress?:0)
            FileWrite.instance.save(
                "${mViewModel.groupName} seekBar setLightness $lightnessPercent"
            )
            delay(300L)
            mViewModel.stopTracking()
        }

    }

    // Marks tracking in the view model, which onStopTrackingTouch clears after its delays.
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mViewModel.startTracking()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is passed as the send flag, so progress set by code updates only the label.
        setBrightnessLevel(progress, fromUser)
    }

    override fun onDestroyView() {
        // Clearing the timeout before the view goes away keeps it from running handleBrightnesses
        // on a destroyed view.
        fetchBrightnessHandle.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the handler again in case a callback was posted after onDestroyView.
        fetchBrightnessHandle.removeCallbacksAndMessages(null)
    }

    // check network status
    fun showErrorMessage(): Boolean {
        // Returns true when the mesh network is connected; otherwise shows a disconnection
        // snackbar on parent_content and returns false, and callers then skip the command.
        if (!MeshEngineManager.shared.mEngine.isNetworkConnected) {
            val err = getString(R.string.label_network_dicsonnection)
            val view = requireView().parent_content
            Utility.snackBar(err, view)
            return false
        }
        return true
    }
}
