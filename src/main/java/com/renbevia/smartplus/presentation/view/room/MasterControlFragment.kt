/*
 * Gives a room its master controls. It switches the whole group on or off, sets group brightness
 * from a linear or a circular seek bar, and picks a colour or a colour temperature from diamond
 * pickers, a photo or a saved preset. Every change goes to the injected RoomPresenter, keyed by
 * the room name. onCreateView sorts the room's components into typeOfDevice and isLightsAvailable,
 * and onResume uses those two to choose which controls are visible. On/off and picker changes
 * restart a five-second CountDownTimer whose onFinish asks the presenter to persist the last
 * value, so a burst of changes is saved once.
 */
package com.renbevia.smartplus.presentation.view.room

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.appcompat.content.res.AppCompatResources
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.components.CustomSeekBar
import com.renbevia.smartplus.presentation.components.diamondview.CustomImageColorPicker
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.presentation.view.preset.PresetActivity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import org.json.JSONObject

import timber.log.Timber

/**
 * Acts as its own click listener and as the listener for both the platform SeekBar and
 * CustomSeekBar. The two sets of onProgressChanged, onStartTrackingTouch and onStopTrackingTouch
 * overloads are told apart only by their parameter types.
 */
class MasterControlFragment : Fragment(),
    View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomSeekBar.OnCircularSeekBarChangeListener {
    /**
     * Assigned only in startTimer. onClick cancels it only when isTimerActive is true, so it is
     * never read before its first assignment.
     */
    private lateinit var countDownTimer: CountDownTimer
    @Inject
    lateinit var mRoomPresenter: RoomPresenter
    /**
     * Uri of the photo returned by the image chooser. Null means no photo is loaded, and onResume
     * then shows the colour diamond and hides the photo picker. It is cleared each time the photo
     * button is pressed.
     */
    private var imageUri: Uri? = null
    /**
     * Snapshot of the photo picker view as drawn, so touch coordinates on that view index its
     * pixels directly. It stays null until a photo is loaded, and the touch listener does nothing
     * while it is null.
     */
    internal var bitmap: Bitmap? = null
    /**
     * Group brightness as last shown. It is clamped to 1..100 on user seek bar changes and is
     * passed along with every colour picked from the photo.
     */
    internal var lightnessPercent: Int = 0
    /**
     * On/off value that the startTimer onFinish saves. Each click writes it before restarting the
     * timer, so the pending save always carries the latest choice.
     */
    internal var deviceLastState: Boolean = false
    /**
     * Set when a preset result arrives, so the following onResume keeps the preset brightness
     * instead of reloading the stored group brightness. A photo pick, colorToAngle and
     * startTimerColorPicker clear it.
     */
    var fromPreset: Boolean = false
    /**
     * Read from RoomActivity in onCreateView. It is the key for the timed saves and for most
     * presenter calls.
     */
    internal var roomName: String? = null
    private var mSharedPref: SharedPreferences? = null
    /**
     * One of "temperature_device", "colour_device" or "none", as returned by
     * isColorLightAvailableInGroup.
     */
    private var typeOfDevice: String? = null
    /**
     * True when isLightAvailableInGroup finds a component of type 5 or 8. It selects between the
     * light layout and the plain switch layout in onResume and onClick.
     */
    private var isLightsAvailable: Boolean = false
    /**
     * Assigned only in startTimerColorPicker. isTimerActiveColorPicker reports whether that timer
     * is still counting down.
     */
    internal lateinit var countDownTimerColorPicker: CountDownTimer
    internal var isTimerActiveColorPicker = false
    internal var isTimerActive = false
    /**
     * deviceLastHue, deviceLastSaturation and deviceLastCCT are read when the colour picker timer
     * finishes. Hue and saturation are saved in colour mode, and CCT in temperature mode.
     */
    internal var deviceLastHue = 0
    internal var deviceLastSaturation = 0
    internal var deviceLastCCT = 0
    /**
     * Elapsed-realtime stamp written on each off click.
     */
    internal var mLastClickTime: Long = 0L


    /**
     * The host activity must be a RoomActivity, or the cast on the room name throws
     * ClassCastException. Both group classifications are computed once here, from the presenter's
     * component list for the room.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection has to come first, because the next lines already call mRoomPresenter.
        AndroidSupportInjection.inject(this)
        val view = inflater.inflate(R.layout.fragment_master_controls, container, false)
        roomName = (activity as RoomActivity).getRoomName()
        typeOfDevice = isColorLightAvailableInGroup(mRoomPresenter.getComponents(roomName))
        isLightsAvailable = isLightAvailableInGroup(mRoomPresenter.getComponents(roomName))
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps this instance across configuration changes, so fields such as imageUri, bitmap,
        // fromPreset and the timers survive a rotation.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Listeners are wired in onStart rather than in onCreateView, and are rewired every time
        // the fragment starts again. The view must exist by then, or the view!! calls throw.
        initListener()
    }

    private fun initListener() {
        // This SharedPreferences handle is used later to read PRESET_JSON when a preset result
        // arrives.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).setControlType(
                DiamondPickerControl.ControlType.COLOR)
        view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).setControlType(
                DiamondPickerControl.ControlType.CCT)
        // Bounds the temperature picker to the range 1000..12000.
        view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).setCCTRange(1000, 12000)
        view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor)?.setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT)?.setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnSelectImageMaster).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnPresetMaster).setOnClickListener(this)
        // Colour and CCT changes go to two separate closure objects that each hold this fragment.
        view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker)
            ?.setOnColorChangeListener(MasterControlFragmentInitListenerClosure(this))

        view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker)
            ?.setOnCCTChangeListener(MasterControlFragmentInitListenerClosure2(this))

        // Samples the colour under the finger from the snapshot in bitmap, not from the displayed
        // drawable. The listener returns false, so the view's own touch handling still runs
        // afterwards.
        view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val touchX = event.x.toInt()
                val touchY = event.y.toInt()

                bitmap?.let {
                    var pixel = 0
                    // Ignores touches outside the snapshot, such as a drag past the edge. For a
                    // 400×300 bitmap, a touch at (400, 10) is skipped because x must be below 400.
                    if (touchY < it.height && touchY >= 0
                        && touchX >= 0 && touchX < it.width
                    ) {
                        pixel = it.getPixel(touchX, touchY)

                        // The picker receives the RGB first, so its isValidColor and lightness
                        // reflect this pixel when they are checked next.
                        view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster)
                            .onTouchComplete(Color.red(pixel), Color.green(pixel), Color.blue(pixel))

                        if (view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).isValidColor()) {
                            // Color.rgb forces alpha to 255, so a half-transparent pixel
                            // 0x80FF0000 is sent as 0xFFFF0000.
                            val rgb = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel))

                            // Sends the colour, the picker lightness times 100 truncated toward
                            // zero (0.456 becomes 45) and the current group brightness.
                            mRoomPresenter.checkAndCalculateColor(rgb,
                                (view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).lightness * 100).toInt(), roomName,
                                lightnessPercent
                            )

                            // The selected-colour swatch becomes visible on the first valid pick
                            // after it was hidden.
                            if (view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster) != null &&
                                view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster).visibility == View.GONE
                            ) {
                                view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster)?.visibility = View.VISIBLE
                            }


                            setSelectedColor(rgb)

                            Log.e(
                                "Color",
                                "Color : " + Color.rgb(
                                    Color.red(pixel),
                                    Color.green(pixel),
                                    Color.blue(pixel)
                                ) + " Saturation : " + view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).saturation.toInt() + " Lightness : " + lightnessPercent
                            )
                        }
                    }
                }

                return false
            }
        })
        // The linear bar and the circular bar both report to this fragment. Only the bar that
        // onResume leaves visible is used.
        view!!.findViewById<SeekBar>(R.id.seekBarRoom)?.setOnSeekBarChangeListener(this)
        // rrTurnON/rrTurnOFF and grpsDetailsTurnON/grpsDetailsTurnOFF share the same onClick
        // branches.
        view!!.findViewById<RelativeLayout>(R.id.rrTurnOFF).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rrTurnON).setOnClickListener(this)

        view!!.findViewById<RelativeLayout>(R.id.grpsDetailsTurnON).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.grpsDetailsTurnOFF).setOnClickListener(this)
        view!!.findViewById<CustomSeekBar>(R.id.customseekBarMaster)?.setOnSeekBarChangeListener(this)
    }

    /**
     * Draws the swatch as a rounded rectangle filled with the colour, with a 2-pixel orange
     * stroke. It needs an attached activity and an inflated view.
     */
    fun setSelectedColor(color: Int) {
        val shape = GradientDrawable()
        shape.setColor(color)
        shape.cornerRadius = 10F
        shape.setStroke(2, ContextCompat.getColor(activity!!, R.color.orange))
        view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster).background = shape
    }


    /**
     * Returns the HSV hue in degrees: pure red gives 0, green 120 and blue 240. As a side effect
     * it also clears fromPreset.
     */
    internal fun colorToAngle(color: Int): Float {
        fromPreset = false
        val colors = FloatArray(3)
        Color.colorToHSV(color, colors)
        return colors[0]
    }


    /**
     * Chooses the layout from the classification made in onCreateView, then refreshes brightness
     * and resets the picker area.
     */
    override fun onResume() {

        super.onResume()


        if (isLightsAvailable) {
            // With type-5 or type-8 components but no counted colour or temperature light, only
            // the circular brightness bar stays. The switch row, diamond area and both picker
            // buttons are hidden.
            if ("none" == typeOfDevice) {
                view!!.findViewById<RelativeLayout>(R.id.relativeLayoutBrightness).gone()
                view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).gone()
                view!!.findViewById<RelativeLayout>(R.id.relativeLayoutDiamondMaster).gone()
                view!!.findViewById<CustomSeekBar>(R.id.customseekBarMaster).show()
                view!!.findViewById<Button>(R.id.btnSelectImageMaster).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btnPresetMaster).visibility = View.GONE
            } else if (typeOfDevice == "temperature_device") {
                view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).visibility = View.INVISIBLE
                view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.GONE
                view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).visibility = View.VISIBLE
            }
        } else {
            // A group with no component of type 5 or 8 gets the plain switch container, with all
            // light controls and picker buttons hidden.
            view!!.findViewById<RelativeLayout>(R.id.relativeLayoutBrightness).gone()
            view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).gone()
            view!!.findViewById<RelativeLayout>(R.id.relativeLayoutDiamondMaster).gone()
            view!!.findViewById<LinearLayout>(R.id.llButtonONOFF).gone()
            view!!.findViewById<RelativeLayout>(R.id.grpswitchContainer).show()
            view!!.findViewById<Button>(R.id.btnSelectImageMaster).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnPresetMaster).visibility = View.GONE
        }


        // Skipped right after a preset result, so the preset brightness on the bars is not
        // replaced by the stored one. With a stored value of 40, both bars move to 40 and the
        // label reads "40%".
        if (!fromPreset) {
            val brightness = mRoomPresenter.getGroupBrightness(roomName)
            view!!.findViewById<SeekBar>(R.id.seekBarRoom)?.progress = brightness
            lightnessPercent = brightness
            view!!.findViewById<TextView>(R.id.textProgressPercent).text =
                    String.format("%s%%", lightnessPercent.toString())
            // Setting progress from code does not count as a user change, so neither
            // onProgressChanged sends this value back to the presenter.
            view!!.findViewById<CustomSeekBar>(R.id.customseekBarMaster).setProgress(lightnessPercent)
        }

        // With no photo loaded, the colour diamond is shown and the CCT diamond and photo picker
        // are hidden.
        if (imageUri == null) {
            view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker)?.visibility = View.VISIBLE
            if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null && view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).visibility == View.VISIBLE)
                view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker)?.visibility = View.GONE
            view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster)?.visibility = View.GONE
        }
    }

    /**
     * Dispatches on the clicked view id. A null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rrTurnON, R.id.grpsDetailsTurnON -> {
                // The command goes out at once, but the save is delayed. For example, on at 0 s
                // and off at 2 s cancels the first timer, and only "off" is saved at 7 s.
                deviceLastState = Constants.KEY_SWITCH_ON

                if (isTimerActive) {
                    countDownTimer.cancel()
                    isTimerActive = false
                }
                startTimer()

                mRoomPresenter.setONandOFF(
                    (activity as RoomActivity).getRoomName(),
                    Constants.KEY_SWITCH_ON
                )

                // For a group with no component of type 5 or 8, the on tiles are lit and the off
                // tiles greyed. The last statement then replaces grsDetailsGroupON's colour with
                // the shadow drawable.
                if (!isLightsAvailable) {
                    view!!.findViewById<RelativeLayout>(R.id.grpsDetailsTurnON)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white_with_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grsDetailsGroupON)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white_with_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grsDetailsGroupOFF)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.grey_plug_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grpsDetailsTurnOFF)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.grey_plug_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grsDetailsGroupON).background =
                        AppCompatResources.getDrawable(activity!!, R.drawable.shadow_effect)
                }

            }
            R.id.rrTurnOFF, R.id.grpsDetailsTurnOFF -> {
                // Mirrors the on branch with the colours swapped. It also records the click time.
                deviceLastState = Constants.KEY_SWITCH_OFF

                if (isTimerActive) {
                    countDownTimer.cancel()
                    isTimerActive = false
                }
                startTimer()
                mLastClickTime = SystemClock.elapsedRealtime()

                mRoomPresenter.setONandOFF(
                    (activity as RoomActivity).getRoomName(),
                    Constants.KEY_SWITCH_OFF
                )
                if (!isLightsAvailable) {
                    view!!.findViewById<RelativeLayout>(R.id.grpsDetailsTurnOFF)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white_with_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grsDetailsGroupOFF)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white_with_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grsDetailsGroupON)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.grey_plug_shade))
                    view!!.findViewById<RelativeLayout>(R.id.grpsDetailsTurnON)
                        .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.grey_plug_shade))
                }

            }
            // Switches to temperature mode: the CCT tab gets the selected drawable and the colour
            // tab the neutral one. The CCT diamond is shown, and the colour diamond, photo picker
            // and swatch are hidden. Each null check skips a step when the layout lacks that id.
            R.id.layoutButtonChangeCCT -> {
                if (view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch) != null)
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).background = ContextCompat.getDrawable(
                        activity!!,
                        R.drawable.shape_round_corner_button
                    )
                if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT) != null)
                    view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.shape_cct_selected)
                if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor) != null)
                    view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.shape_color_white)
                if (view!!.findViewById<Button>(R.id.btnSelectImageMaster) != null)
                    view!!.findViewById<Button>(R.id.btnSelectImageMaster).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)
                if (view!!.findViewById<Button>(R.id.btnPresetMaster) != null)
                    view!!.findViewById<Button>(R.id.btnPresetMaster).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).visibility = View.VISIBLE
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.GONE

                if (view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster) != null)
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).visibility = View.GONE
                if (view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster) != null)
                    view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster).visibility = View.GONE
            }
            // Mirror of the CCT branch: the colour tab is selected, the colour diamond is shown,
            // and the CCT diamond, photo picker and swatch are hidden.
            R.id.layoutButtonChangeColor -> {
                if (view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch) != null)
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).background = ContextCompat.getDrawable(
                        activity!!,
                        R.drawable.shape_round_corner_button
                    )
                if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor) != null)
                    view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.shape_color_selected)
                if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT) != null)
                    view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.shape_cct_white_selected)
                if (view!!.findViewById<Button>(R.id.btnSelectImageMaster) != null)
                    view!!.findViewById<Button>(R.id.btnSelectImageMaster).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)
                if (view!!.findViewById<Button>(R.id.btnPresetMaster) != null)
                    view!!.findViewById<Button>(R.id.btnPresetMaster).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)

                if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.VISIBLE
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).visibility = View.GONE

                if (view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster) != null)
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).visibility = View.GONE
                if (view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster) != null)
                    view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster).visibility = View.GONE
            }
            // While the chooser is open, the photo picker is hidden and the colour diamond shown.
            // If a photo was loaded, the CCT diamond is also hidden.
            R.id.btnSelectImageMaster -> {
                if (view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster) != null)
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).visibility = View.INVISIBLE
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.VISIBLE
                if (view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster) != null)
                    view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster).visibility = View.GONE
                if (imageUri != null) {
                    if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                        view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.VISIBLE
                    if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null && view!!.findViewById<DiamondPickerControl>(
                            R.id.imageCCTPicker
                        ).visibility == View.VISIBLE
                    )
                        view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker)?.visibility = View.GONE
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster)?.visibility = View.GONE
                }
                // Cleared before launching, so a cancelled pick leaves the fragment with no photo.
                // Request code 200 routes the result back to onActivityResult.
                imageUri = null
                val photoPickerIntent = Intent(Intent.ACTION_PICK)
                photoPickerIntent.type = "image/*"
                startActivityForResult(photoPickerIntent, 200)
            }
            R.id.btnPresetMaster -> {
                // The "from_node" extra tells PresetActivity the request comes from master
                // control. The result comes back under request code 201.
                val presetIntent = Intent(activity,PresetActivity::class.java)
                presetIntent.putExtra("from_node","master")
                startActivityForResult(presetIntent,201)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if( requestCode == 200) {
            // -1 is Activity.RESULT_OK. Any other result, such as a cancel, restores the colour
            // diamond, hides the CCT diamond and photo picker, and stops here.
            if (resultCode != -1 ) {
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.VISIBLE
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null && view!!.findViewById<DiamondPickerControl>(
                        R.id.imageCCTPicker
                    ).visibility == View.VISIBLE
                )
                    view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker)?.visibility = View.GONE
                view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster)?.visibility = View.GONE
                return
            }
            // A photo was picked: the photo picker is shown and the tabs reset to neutral styling.
            fromPreset = false
            view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster)?.visibility = View.VISIBLE
            setButtonBackground()
            // If the result carries no data or no Uri, the picker stays visible without a new
            // image.
            imageUri = data?.data
            if (imageUri != null) {

                if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker)?.visibility = View.GONE
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker)?.visibility = View.GONE
                activity!!.contentResolver.apply {
                    // The full image is decoded and set on the view. The view is then snapshotted
                    // as drawn, so the touch listener reads pixels in view coordinates rather than
                    // source-image coordinates.
                    val bmp = BitmapFactory.decodeStream(this.openInputStream(imageUri!!))
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).setImageBitmap(bmp)
                    bitmap = getBitmapFromView(view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster))
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).bitmap = bitmap as Bitmap
                }
            }
        }
        else if (requestCode == 201){
            // Set even when data is null. onActivityResult runs before onResume, so this flag
            // reaches the onResume that follows and stops it from reloading stored brightness.
            fromPreset = true
            data?.let {
                if (view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch) != null)
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).background = ContextCompat.getDrawable(
                        activity!!,
                        R.drawable.shape_round_corner_button
                    )
                if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT) != null)
                    view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.shape_cct_white_selected)
                if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor) != null)
                    view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.shape_color_white)
                if (view!!.findViewById<Button>(R.id.btnSelectImageMaster) != null)
                    view!!.findViewById<Button>(R.id.btnSelectImageMaster).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)
                if (view!!.findViewById<Button>(R.id.btnPresetMaster) != null)
                    view!!.findViewById<Button>(R.id.btnPresetMaster).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)

                if (view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageColorPicker).visibility = View.GONE
                if (view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker) != null)
                    view!!.findViewById<DiamondPickerControl>(R.id.imageCCTPicker).visibility = View.GONE

                if (view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster) != null)
                    view!!.findViewById<CustomImageColorPicker>(R.id.ivImageColorPickerMaster).visibility = View.VISIBLE
                if (view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster) != null)
                    view!!.findViewById<ImageView>(R.id.ivSelectedColorMaster).visibility = View.VISIBLE
                // Index of the chosen preset, with -1 when the extra is absent.
                val selPosition = data.getIntExtra("preset_pos", -1)
                // PRESET_JSON is read as an object whose "presetArray" holds objects with hue,
                // saturation and brightness. An empty string skips the preset entirely.
                val presetString = mSharedPref?.getString("PRESET_JSON", "")
                if (presetString != "") {
                    val array = JSONObject(presetString)
                    val data = array.getJSONArray("presetArray")
                    val object0 = data.getJSONObject(selPosition)
                    // Each value is read through toString and then toInt, so both numbers and
                    // numeric strings work. For example, "brightness": "75" gives 75, and a
                    // non-numeric value throws NumberFormatException.
                    val hue = object0.get("hue").toString()
                    val saturation = object0.get("saturation").toString()
                    val brightness = object0.get("brightness").toString()

                    // The preset brightness goes to the linear bar, the field and the label. It is
                    // then sent to the presenter before hue, saturation and brightness are applied
                    // together.
                    view!!.findViewById<SeekBar>(R.id.seekBarRoom)?.progress = brightness.toInt()
                    lightnessPercent = brightness.toInt()
                    view!!.findViewById<TextView>(R.id.textProgressPercent).text =
                            String.format("%s%%", lightnessPercent.toString())
                    mRoomPresenter.onChangeBrightness(
                        (activity as RoomActivity).getRoomName(),
                        lightnessPercent
                    )

                    mRoomPresenter.applyPresetColorToTheme(
                        (activity as RoomActivity).getRoomName(),
                        hue.toInt(),
                        saturation.toInt(),
                        brightness.toInt()
                    )
                }
            }
        }
    }

    /**
     * Gives the colour and CCT tabs and the photo button their neutral backgrounds. The preset
     * button is left unchanged.
     */
    private fun setButtonBackground() {
        if (view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch) != null)
            view!!.findViewById<LinearLayout>(R.id.linearLayoutSwitch).background = ContextCompat.getDrawable(
                activity!!,
                R.drawable.shape_round_corner_button
            )
        if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor) != null)
            view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeColor).background =
                ContextCompat.getDrawable(activity!!, R.drawable.shape_color_white)
        if (view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT) != null)
            view!!.findViewById<RelativeLayout>(R.id.layoutButtonChangeCCT).background =
                ContextCompat.getDrawable(activity!!, R.drawable.shape_cct_white_selected)
        if (view!!.findViewById<Button>(R.id.btnSelectImageMaster) != null)
            view!!.findViewById<Button>(R.id.btnSelectImageMaster).background =
                ContextCompat.getDrawable(activity!!, R.drawable.photo_library_selected_bg)
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of the view's current size, so the result
     * matches what is on screen, including any scaling. The view must already be laid out, because
     * createBitmap throws IllegalArgumentException for a width or height of zero.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Five-second countdown ticking every millisecond, where each tick only logs. onFinish clears
     * the active flag and saves deviceLastState under roomName. Callers cancel any running timer
     * first, so only one is pending.
     */
    private fun startTimer() {
        isTimerActive = true
        countDownTimer = object : CountDownTimer(5000, 1) {
            override fun onTick(millisUntilFinished: Long) {
                Timber.d("countDownTimer --> $millisUntilFinished")
            }
            override fun onFinish() {
                isTimerActive = false
                mRoomPresenter.saveOnOffState(roomName, deviceLastState,true)
            }
        }
        countDownTimer.start()
    }

    /**
     * Same five-second delay for picker changes. isCCT chooses between saving the temperature and
     * saving hue and saturation. The values are read when the timer finishes, so the newest ones
     * stored during the wait are the ones saved. This method does not cancel a timer that is
     * already running.
     */
    internal fun startTimerColorPicker(isCCT : Boolean = false) {
        fromPreset = false
        isTimerActiveColorPicker = true
        countDownTimerColorPicker = object : CountDownTimer(5000, 1) {
            override fun onTick(millisUntilFinished: Long) {
                Timber.d("countDownTimer --> $millisUntilFinished")
            }
            override fun onFinish() {
                isTimerActiveColorPicker = false
                if(isCCT){
                    mRoomPresenter.saveTemperatureValue(roomName,deviceLastCCT)
                } else {
                    mRoomPresenter.saveHueValue(roomName, deviceLastHue, deviceLastSaturation)
                }
            }
        }
        countDownTimerColorPicker.start()
    }

    /**
     * Only user drags are handled, so progress set from code is not echoed. Values are clamped to
     * 1..100, so a drag to 0 sends 1 and the label reads "1%".
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {

            lightnessPercent = progress
            if (lightnessPercent < 1)
                lightnessPercent = 1
            if (lightnessPercent > 100)
                lightnessPercent = 100
            view!!.findViewById<TextView>(R.id.textProgressPercent).text =
                    String.format("%s%%", lightnessPercent.toString())

            mRoomPresenter.onChangeBrightness((activity as RoomActivity).getRoomName(), lightnessPercent)

        }
    }

    /**
     * startTracking and stopTracking bracket each drag of the linear bar.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mRoomPresenter.startTracking()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The bar's own progress is saved under roomName before tracking stops.
        mRoomPresenter.saveBrightnessValue(roomName, seekBar?.progress)
        mRoomPresenter.stopTracking()
    }


    /**
     * Method to check the devices in group
     * @param devices
     * @return color/temperature/none
     * **/
    private fun isColorLightAvailableInGroup(devices: Array<String>): String {
        var colourCount = 0
        var temperatureCount = 0

        devices.forEach { address ->
            if(mRoomPresenter.getDeviceType(address).toInt() != 5 &&
                    mRoomPresenter.getDeviceType(address).toInt() != 3){
                if (address.contains("TibeaTW")) {
                    temperatureCount += 1
                } else {
                    colourCount += 1
                }
            }
        }
        return if (temperatureCount > 0 && colourCount == 0) {
            "temperature_device"
        } else if (colourCount > 0) {
            "colour_device"
        } else {
            "none"
        }
    }

    /**
     * Method to check the devices in group
     * @param devices
     * @return true or false
     * **/

    private fun isLightAvailableInGroup(devices: Array<String>): Boolean {
        // Returns true as soon as any component has type 5 or 8, and false for an empty array or
        // when none match. Because forEach is inline, the return inside the lambda exits the whole
        // function.
        var isAvailable = false
        devices.forEach { address ->
            Timber.d("device type test " +mRoomPresenter.getDeviceType(address))
            if (mRoomPresenter.getDeviceType(address).toInt() == 5) {
                isAvailable = true
                return isAvailable
            } else if (mRoomPresenter.getDeviceType(address).toInt() == 8) {
                isAvailable = true
                return isAvailable
            }
        }
        return isAvailable
    }

    /**
     * Clamps progress to 1..100, for example 0 to 1 and 120 to 100. It then updates the label,
     * sends the value to the presenter and writes a log line to the text file.
     */
    private fun setBrightnessLevel(progress:Int,time:Boolean) {
        lightnessPercent = progress

        if (lightnessPercent < 1)
            lightnessPercent = 1
        if (lightnessPercent > 100)
            lightnessPercent = 100
        view!!.findViewById<TextView>(R.id.textProgressPercent).text = String.format("%s%%", lightnessPercent.toString())

        mRoomPresenter.onChangeBrightness((activity as RoomActivity).getRoomName(), lightnessPercent)
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Command", "Received Brightness on Group:  $lightnessPercent")
    }

    /**
     * Only user drags on the circular bar are handled, so setProgress from onResume is not sent
     * back.
     */
    override fun onProgressChanged(circularSeekBar: CustomSeekBar?, progress: Int, fromUser: Boolean,time: Boolean) {
        if (fromUser) {
            setBrightnessLevel(progress,time)
        }
    }

    /**
     * Saves the progress the circular bar reports, under the name read from RoomActivity, then
     * ends tracking.
     */
    override fun onStopTrackingTouch(seekBar: CustomSeekBar?,progress:Int) {
        mRoomPresenter.saveBrightnessValue((activity as RoomActivity).getRoomName(),progress)
        mRoomPresenter.stopTracking()
    }

    /**
     * Starts tracking for the circular bar and logs the touch to the text file.
     */
    override fun onStartTrackingTouch(seekBar: CustomSeekBar?) {
        mRoomPresenter.startTracking()
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Command", "********* Click on Group SeekBar **********")
    }

}
