/*
 * Lets the user add a new lighting preset or edit or delete an existing one, storing every preset
 * as an entry of the "presetArray" array inside one JSON string saved under "PRESET_JSON" in the
 * default shared preferences. Each entry holds presetName, brightness, hue and saturation. The
 * mode is decided in onResume from the "preset_pos" intent extra: a non-negative index loads that
 * entry for editing, and anything else starts a blank add. Brightness comes from the seek bar and
 * is sent live to PresetPresenter. Color comes from touching the image picker, which also passes
 * the chosen color to the presenter.
 */
package com.renbevia.smartplus.presentation.view.preset

import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.components.diamondview.CustomImageColorPicker
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *Activity class is used to User can manage Preset like Add New Preset and Modify or Delete Exist Preset.
 */
class PresetAdd : BaseActivity(), PresetContract.View, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Filled by AndroidInjection.inject in onCreate, which runs before super.onCreate, so it is
     * ready for initView and every later callback.
     */
    @Inject
    lateinit var presetPresenter: PresetPresenter

    /**
     * Only set in initMembers, so the save and delete paths that use !! depend on onCreate having
     * run first.
     */
    private var mSharedPref: SharedPreferences? = null
    /**
     * Preset edit or add mode
     */
    private var presetEditMode: Boolean = false
    /**
     * Preset selected postion
     */
    private var position: Int = 0

    /**
     * The whole stored preset array, parsed in onResume in edit mode; updatePreset writes the
     * edited entry back into it at position.
     */
    private var JsonArrayForEdit: JSONArray? = null
    /**
     * The entry at position inside JsonArrayForEdit; it is the array's own object, so puts on it
     * change the array as well.
     */
    private var JsonObjectForEdit: JSONObject? = null
    /**
     * Brightness written by AddPreset; it gets the unclamped progress from setBrightnessLevel, so
     * a progress of 0 is saved as 0 while the label shows 1%.
     */
    internal var percent: Int = 0
    /**
     * Saturation and hue read by AddPreset and updatePreset; when both are 0 those methods treat
     * the user as having picked no color.
     */
    internal var lastSaturationChanged: Int = 0
    internal var hueValChanged: Int = 0
    /**
     * Hue and saturation read from the stored entry in edit mode, kept as the fallback when no new
     * color was picked.
     */
    private var hueValUpdate = 0
    private var saturationUpdate = 0
    internal var colorChanged: Int = 0
    /**
     * Reused for every save: each save sets "presetArray" on it and then writes the whole object
     * to preferences.
     */
    private val rootObject = JSONObject()
    /**
     * Only used when nothing is stored yet, so it starts as an empty array and receives the first
     * preset.
     */
    private val rootArray = JSONArray()
    internal var bitmap: Bitmap? = null

    /**
     * lightness percentage
     */
    internal var lightnessPercent: Int = 0
    /**
     * Set in initView, so only the first brightness report after creation moves the seek bar;
     * onReceivedBrightness clears it.
     */
    private var mGetBrightnessCalled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so the presenter exists before any lifecycle
        // code uses it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_preset)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
        // initView calls presenter.onViewCreated before initMembers registers this view with
        // setView.
        initView()
        initMembers()
        initListener()
        removeNetworkIndicator()
    }

    // this network indicator is not required in preset screen so removing from screen.
    private fun removeNetworkIndicator() {
        val nsIndicatorView = findViewById(R.id.relative_proxy_indicator) as RelativeLayout
        nsIndicatorView.visibility = View.GONE
    }

    /**
     * Initialization of member variables of this class
     */
    override fun initView() {
        mGetBrightnessCalled = true
        presetEditMode = false
        presetPresenter.onViewCreated()
    }

    /**
     * Initialization of member variables
     */
    override fun initMembers() {
        presetPresenter.setView(this)
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Initialization of all UI component listeners
     */
    override fun initListener() {
        // Both buttons start labelled for add mode; onResume relabels them to Delete and Update
        // when editing.
        findViewById<View>(R.id.buttonCancelOrDelete).setOnClickListener(this)
        findViewById<View>(R.id.buttonAddOrSave).setOnClickListener(this)
        (findViewById(R.id.buttonCancelOrDelete) as Button).text = resources.getString(
                R.string.label_cancel)
        (findViewById(R.id.buttonAddOrSave) as Button).text = resources.getString(R.string.text_add)

        val seekbar = findViewById(R.id.seekBarPreset) as SeekBar?
        seekbar?.setOnSeekBarChangeListener(this)

        (findViewById(R.id.imageColorPickerPreset) as DiamondPickerControl).setControlType(
                DiamondPickerControl.ControlType.COLOR)

        (findViewById(R.id.imageColorPickerPreset) as DiamondPickerControl?)?.setOnColorChangeListener(
                PresetAddInitListenerClosure(this))

        // Touches on this picker image are read as pixels of the bitmap field and turned into the
        // chosen color.
        val ivImageColorIndicator = findViewById(R.id.ivImageColorPickerPreset) as CustomImageColorPicker

        ivImageColorIndicator.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {

                // Touch coordinates are used unchanged as bitmap coordinates, so only touches
                // inside the bitmap's own width and height are read.
                val x = motionEvent.x.toInt()
                val y = motionEvent.y.toInt()
                val bmImg = bitmap

                if (bmImg != null) {
                    if (y < bmImg.height && y >= 0 && x >= 0 && x < bmImg.width) {

                        // The pixel's red, green and blue parts are passed on; its alpha is
                        // dropped, and Color.rgb rebuilds it as opaque.
                        val pixel = bmImg.getPixel(x, y)
                        (findViewById(R.id.ivImageColorPickerPreset) as CustomImageColorPicker).onTouchComplete(
                            Color.red(pixel), Color.green(pixel), Color.blue(pixel))

                        val ctrlImgColorValue = (findViewById(R.id.ivImageColorPickerPreset) as CustomImageColorPicker)

                        // Only a color the picker accepts is applied; otherwise the touch changes
                        // nothing here.
                        if (ctrlImgColorValue.isValidColor()) {
                            val rgbColor = Color.rgb(Color.red(pixel),
                                    Color.green(pixel), Color.blue(pixel))
                            // The picker's lightness is scaled to a percentage, so a lightness of
                            // 0.42 gives 42; the seek bar's lightnessPercent is passed alongside
                            // it.
                            presetPresenter.checkAndCalculateColor(rgbColor,
                                    (ctrlImgColorValue.lightness * 100).toInt(),
                                    lightnessPercent)
                            // The selected-color swatch may start hidden and is shown on the first
                            // valid pick.
                            val ivSelectedColor: ImageView? = findViewById(R.id.ivSelectedColor) as? ImageView
                            if (ivSelectedColor != null) {
                                if (ivSelectedColor.visibility == View.GONE) {
                                    (findViewById(R.id.ivSelectedColor) as? ImageView)?.visibility = View.VISIBLE
                                }
                            }

                            setSelectedColor(rgbColor)

                            Log.d("##Color ivImageColorPickerPreset", "Color : " + Color.rgb(
                                    Color.red(pixel), Color.green(pixel), Color.blue(pixel))
                                    + " Saturation : " + ctrlImgColorValue.saturation.toInt() + " Lightness : " + lightnessPercent)
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the view still gets its own
                // touch handling.
                return false
            }
        })
    }

    /**
     * After view fully loaded there is some addition/update required so it's included in this function
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the seek bar and the label are reset to 50 each time before the
        // mode is chosen.
        presetPresenter.onViewVisible()
        val seekBarPreset = findViewById(R.id.seekBarPreset) as SeekBar
        seekBarPreset.progress = 50
        val percent = 50
        (findViewById(R.id.textProgressPercent) as TextView).text = String.format("%s%%", percent.toString())
        // A missing extra gives -1, which selects add mode.
        position = intent.getIntExtra("preset_pos", -1)
        if (position >= 0) {
            presetEditMode = true
            (findViewById(R.id.textViewNameTitle) as TextView).text = getString(
                    R.string.preset_update_title)
            (findViewById(R.id.buttonCancelOrDelete) as Button).text = resources.getString(
                    R.string.text_delete)
            (findViewById(R.id.buttonAddOrSave) as Button).text = resources.getString(
                    R.string.label_update)
            // In edit mode, nothing is loaded when no JSON is stored, so the fields keep their
            // defaults.
            val presetJson: String? = mSharedPref?.getString("PRESET_JSON", "")
            if (presetJson != "") {
                // getJSONObject throws if position is outside the stored array.
                JsonArrayForEdit = JSONObject(presetJson).getJSONArray("presetArray")
                JsonObjectForEdit = JsonArrayForEdit!!.getJSONObject(position)
                (findViewById(R.id.editTextPreset) as EditText).setText(JsonObjectForEdit!!.get("presetName").toString())
                (findViewById(R.id.seekBarPreset) as SeekBar).progress = JsonObjectForEdit!!.get("brightness") as Int
                val currentStateBrightnessValue : String = JsonObjectForEdit!!.get("brightness").toString()
                hueValUpdate = JsonObjectForEdit!!.get("hue") as Int
                saturationUpdate = JsonObjectForEdit!!.get("saturation") as Int
                (findViewById(R.id.textProgressPercent) as TextView).text = String.format("%s%%", currentStateBrightnessValue)
            }
        } else {
            (findViewById(R.id.textViewNameTitle) as TextView).text = getString(
                    R.string.preset_add_title)
            (findViewById(R.id.textProgressPercent) as TextView).text = String.format("%s%%", percent.toString())
            // Uses the local 50, not the field, and sends that brightness to the presenter at once
            // so a new preset starts at half brightness.
            setBrightnessLevel(percent, true)
        }
    }

    /**
     * Paints the swatch as a rounded rectangle in the chosen color: a 10 pixel corner radius and a
     * 2 pixel orange border.
     */
    fun setSelectedColor(color: Int) {
        val gradientView : GradientDrawable = GradientDrawable()
        gradientView.setColor(color)
        gradientView.cornerRadius=10.0f
        gradientView.setStroke(2, ContextCompat.getColor(this, R.color.orange))
        findViewById<View>(R.id.ivSelectedColor).setBackground(gradientView)
    }

    /**
     * Clickable UI components listeners initialisation is done for selected items handle
     */
    override fun onClick(v: View) {
        // The same two buttons serve both modes; presetEditMode decides between cancel or delete
        // and add or update.
        when (v.id) {
            R.id.buttonCancelOrDelete -> {
                if (presetEditMode) {
                    showDeletePrompt()
                } else {
                    // In add mode, Cancel just closes the screen without saving.
                    finish()
                }
            }
            R.id.buttonAddOrSave -> {
                val presetNameText: String = (findViewById(R.id.editTextPreset) as EditText).text.toString()
                // An empty name blocks both add and update and shows a dialog instead.
                if (presetNameText.length == 0) {
                    showPresetEmpty()
                    return
                } else if (presetEditMode) {
                    updatePreset()
                } else {
                    AddPreset()
                }
            }
        }
    }

    /**
     * Function to perform the preset add functionality.
     */
    private fun AddPreset() {
        // Each new entry is appended, so a preset's index is its place in the order of adding.
        val presetInfoObject: JSONObject
        val jsonData: String? = mSharedPref!!.getString("PRESET_JSON", "")
        val presetArray: JSONArray
        // The first preset ever saved skips the color check, so it can be stored with hue and
        // saturation 0.
        if (jsonData == "") {
            presetInfoObject = JSONObject()
            presetInfoObject.put("presetName", (findViewById(
                            R.id.editTextPreset) as EditText).text.toString())
            presetInfoObject.put("brightness", percent)
            presetInfoObject.put("hue", hueValChanged)
            presetInfoObject.put("saturation", lastSaturationChanged)
            try {
                rootArray.put(presetInfoObject)
                rootObject.put("presetArray", rootArray)
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
            val json: String = rootObject.toString()
            // commit writes synchronously, so the preferences hold the new JSON before finish
            // closes the screen.
            mSharedPref!!.edit().putString("PRESET_JSON", json).commit()
            finish()
        } else {
            // Once presets exist, a new one needs a picked color; if none was picked, a dialog is
            // shown and nothing is saved.
            if (lastSaturationChanged == 0 && hueValChanged == 0) {
                // Cleared first so a fresh dialog with this message is built rather than reusing
                // an earlier one.
                mAlertDialog = null
                if (mAlertDialog == null) {
                    mAlertDialog = AlertDialog.Builder(this)
                            .setMessage(getString(R.string.preset_color_not_selected))
                            .setTitle(getString(R.string.label_information))
                            .setPositiveButton(getString(R.string.label_ok), PresetAddAddPresetClosure).create()
                    if (mAlertDialog != null) {
                        // Not cancelable, so only the OK button closes the dialog.
                        mAlertDialog!!.setCancelable(false)
                    }
                }
                if (!isFinishing) {
                    if (mAlertDialog != null && !mAlertDialog!!.isShowing) {
                        if (mAlertDialog != null) {
                            mAlertDialog!!.show()
                        }
                    }
                }
            } else {
                val finalJsonString: String? = mSharedPref?.getString("PRESET_JSON", "")
                // Reparses the stored string so the new entry is appended after every saved
                // preset.
                presetArray = JSONObject(finalJsonString).getJSONArray("presetArray")

                presetInfoObject = JSONObject()
                presetInfoObject.put("presetName", (findViewById(
                        R.id.editTextPreset) as EditText).text.toString())
                presetInfoObject.put("brightness", percent)
                presetInfoObject.put("hue", hueValChanged)
                presetInfoObject.put("saturation", lastSaturationChanged)
                presetArray.put(presetInfoObject)

                rootObject.put("presetArray", presetArray)
                val finalJson: String = rootObject.toString()
                mSharedPref!!.edit().putString("PRESET_JSON", finalJson).commit()
                finish()
            }
        }
    }

    /**
     * Function to perform the preset update functionality.
     */
    private fun updatePreset() {
        // Edits the loaded entry in place and saves the whole array, keeping all other presets.
        val presetName: String
        (findViewById(R.id.editTextPreset) as EditText).hint = getString(R.string.preset_update_title)
        presetName = (findViewById(R.id.editTextPreset) as EditText).text.toString()
        JsonObjectForEdit!!.put("presetName", presetName)
        // Brightness is taken from the seek bar's progress rather than the percent field.
        JsonObjectForEdit!!.put("brightness", (findViewById(R.id.seekBarPreset) as SeekBar).progress)
        // With no new color picked, the stored hue and saturation are written back unchanged.
        if (lastSaturationChanged == 0 && hueValChanged == 0) {
            JsonObjectForEdit!!.put("hue", hueValUpdate)
            JsonObjectForEdit!!.put("saturation", saturationUpdate)
        } else {
            JsonObjectForEdit!!.put("hue", hueValChanged)
            JsonObjectForEdit!!.put("saturation", lastSaturationChanged)
        }
        try {
            // Replaces the entry at position with the edited object, so the array keeps its length
            // and order.
            JsonArrayForEdit!!.put(position, JsonObjectForEdit)
            rootObject.put("presetArray", JsonArrayForEdit)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        val updatedJsonStr: String = rootObject.toString()
        mSharedPref!!.edit().putString("PRESET_JSON", updatedJsonStr).commit()
        finish()
    }

    /**
     * Show pop up for empty preset name text
     */
    private fun showPresetEmpty() {
        // Built only while mAlertDialog is null; otherwise the dialog already held there is
        // reused.
        if (mAlertDialog == null) {
            mAlertDialog = AlertDialog.Builder(this)
                    .setMessage(getString(R.string.preset_name_not_provided))
                    .setTitle(getString(R.string.label_information))
                    .setPositiveButton(getString(R.string.label_ok), PresetAddShowPresetEmptyClosure).create()
            if (mAlertDialog != null) {
                mAlertDialog!!.setCancelable(false)
            }
        }
        // A dialog is not shown while the activity is finishing.
        if (!isFinishing) {
            if (mAlertDialog != null && !mAlertDialog!!.isShowing) {
                if (mAlertDialog != null) {
                    mAlertDialog!!.show()
                }
            }
        }
    }

    /**
     * Pop up for confirmation for delete the selected preset
     */
    private fun showDeletePrompt() {

        // Yes deletes the preset; No dismisses the dialog and closes the screen with nothing
        // changed.
        if (mAlertDialog == null) {
            mAlertDialog = AlertDialog.Builder(this)
                    .setMessage(getString(R.string.preset_delete_confirmation_msg))
                    .setTitle(getString(R.string.label_information))
                    .setPositiveButton(getString(R.string.text_yes),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(arg0: DialogInterface, arg1: Int) {
                                    deletePreset()
                                }
                            }).setNegativeButton(getString(R.string.text_no),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    finish()
                                    return
                                }
                            }).create()
            if (mAlertDialog != null) {
                mAlertDialog!!.setCancelable(false)
            }

        }

        if (!isFinishing) {
            if (mAlertDialog != null && !mAlertDialog!!.isShowing) {
                if (mAlertDialog != null) {
                    mAlertDialog!!.show()
                }
            }
        }
    }

    /**
     * Delete the selected preset from the stored preset JSON
     */
    private fun deletePreset() {
        // Guarded by position because only edit mode has a real index here.
        if (position >= 0) {

            val jsonString: String? = mSharedPref?.getString("PRESET_JSON", "")
            if (jsonString != "") {
                val getJSONArray = JSONObject(jsonString).getJSONArray("presetArray")
                // JSONArray.remove shifts later entries down by one, so the presets after this one
                // get new indices.
                getJSONArray.remove(position)
                rootObject.put("presetArray", getJSONArray)
                val modifiedString: String = rootObject.toString()
                mSharedPref!!.edit().putString("PRESET_JSON", modifiedString).commit()
                finish()
            }
        }
    }

    /**
     * Receive callback when brightness of a node or group is changed
     *
     * @param deviceName
     * @param target
     * @param present
     * @param remainingTime
     */
    override fun onReceivedBrightness(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        // Applies only the first brightness report after initView; later reports leave the seek
        // bar alone.
        if (mGetBrightnessCalled) {
            mGetBrightnessCalled = false
            // The reported level is doubled into a percentage, so 25 gives 50%; a result below 1,
            // such as from 0, is raised to 1.
            lightnessPercent = present * 2
            if (lightnessPercent < 1)
                lightnessPercent = 1
            val seekBarPreset = findViewById(R.id.seekBarPreset) as SeekBar
            seekBarPreset.progress = lightnessPercent
            // Copied after the raise to 1, so percent is never 0 on this path.
            percent = lightnessPercent
            val textProgressPercent = findViewById(R.id.textProgressPercent) as TextView
            textProgressPercent.text = String.format("%s%%", lightnessPercent.toString())
        }
    }

    /**
     * Calls when user changes the value of seekbar thumb
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags are sent on; setting progress in code, as onResume does, does not send a
        // brightness command.
        if (fromUser) {
            setBrightnessLevel(progress, true)
        }
    }

    /**
     * Change Brightness LED bulb

     * @param progress
     */
    private fun setBrightnessLevel(progress: Int, time: Boolean) {
        // percent keeps the raw progress while lightnessPercent is clamped to 1..100 for the label
        // and the presenter; progress 0 gives percent 0 and lightness 1.
        lightnessPercent = progress
        percent = lightnessPercent
        if (lightnessPercent < 1)
            lightnessPercent = 1
        if (lightnessPercent > 100)
            lightnessPercent = 100
        val textProgressPercent = findViewById(R.id.textProgressPercent) as TextView;
        textProgressPercent.text = String.format("%s%%", lightnessPercent.toString())
        // Sends the clamped level so the light follows the seek bar as it moves.
        presetPresenter.onWheelSelected(lightnessPercent)
        // Each change is also appended to the text log through Utility.
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(), "Mesh", "Command", "Received Brightness on Node:  " + lightnessPercent)
    }

    /**
     * Called when User touched seekbar for start tracking
     *
     * @param seekBar
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Tracking start and stop are forwarded so the presenter knows when a drag begins and
        // ends.
        presetPresenter.startTracking()
    }

    /**
     * Called when user leaves the seekbar for stop tracking
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        presetPresenter.stopTracking()
    }

    override fun onDestroy() {
        // The presenter is told before super.onDestroy tears the activity down.
        presetPresenter.onViewDestroyed()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts the same as the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Does nothing here; the indicator it would update is hidden in removeNetworkIndicator.
     */
    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {

    }
}
