/*
 * Shows and controls a single mesh node. It reads the node and room names from the launching
 * intent. On each resume it asks MeshEngineManager for the node's component types, which decide
 * the controls shown and whether brightness or on/off state is loaded. Seek bars, diamond pickers,
 * the photo colour picker and the on/off buttons send their values through NodeViewModel. Rename,
 * delete and move start from the options menu and finish in dialog delegate callbacks that call
 * the engine directly. mNodeName, lightnessPercent, mDeviceType and bitmap are shared across these
 * paths, and mNodeName must be set in initView before any of them run.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.hide
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.ext.sp
import com.renbevia.smartplus.ext.toChangedTextSize
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.presentation.components.AddEditDialog
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.components.CustomSeekBar
import com.renbevia.smartplus.presentation.components.RoomListDialog
import com.renbevia.smartplus.presentation.components.diamondview.CustomImageColorPicker
import com.renbevia.smartplus.presentation.components.diamondview.DiamondPickerControl
import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.utils.AnalyticsManager
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.TestConstants
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

import java.util.concurrent.atomic.AtomicReference

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity registers itself as the click, seek bar and dialog delegate, so all those events
 * come back to the overrides below.
 */
class NodeActivity : BaseActivity(R.layout.activity_device_details), View.OnClickListener,
    ConfirmationDialog.ConfirmationDialogDelegate, AddEditDialog.EditNameDialogDelegate,
    SeekBar.OnSeekBarChangeListener, CustomSeekBar.OnCircularSeekBarChangeListener,
    RoomListDialog.MoveRoomDialogDelegate {
    /**
     * Room the node currently belongs to; used as the source room when moving and in the delete
     * analytics event.
     */
    internal lateinit var mGroupName: String
    /**
     * Full mesh name of the node. It is used as the key for every engine and view-model call, and
     * it is replaced after a successful rename.
     */
    internal lateinit var mNodeName: String
    /**
     * The node name split on '-'. Element 0 is the display name, and the last element is kept as a
     * suffix when renaming. Splitting an empty name still gives one empty element, so index 0
     * always exists.
     */
    internal lateinit var mDeviceName: List<String>
    /**
     * Last brightness sent, kept in 1..100 by setBrightnessLevel once it has run. It is also
     * passed along with CCT and colour changes so those keep the current brightness.
     */
    internal var lightnessPercent: Int = 0
    internal val mViewModel: NodeViewModel by viewModels()

    /**
     * Supplied by injection; only used to report a successful device deletion.
     */
    @Inject
    lateinit var mAnalyticsManager: AnalyticsManager

    //test ui enabled or not
    private var testUIEnable by Delegates.notNull<Boolean>()

    /**
     * Each of these properties calls findViewById on every access, so views are looked up again
     * each time rather than cached.
     */
    private val node_container: LinearLayout get() = findViewById(R.id.node_container)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val relative_proxy_indicator: RelativeLayout get() = findViewById(R.id.relative_proxy_indicator)
    private val img_status_indicator: ImageView get() = findViewById(R.id.img_status_indicator)
    private val btn_status_indicator: TextView get() = findViewById(R.id.btn_status_indicator)
    private val textViewName: TextView get() = findViewById(R.id.textViewName)
    private val aet_cct: EditText get() = findViewById(R.id.aet_cct)
    private val btn_send_cct: Button get() = findViewById(R.id.btn_send_cct)
    private val textProgressPercentNode: TextView get() = findViewById(R.id.textProgressPercentNode)
    private val relativeLayoutBrightnessNode: RelativeLayout get() = findViewById(R.id.relativeLayoutBrightnessNode)
    private val seekBarNode: SeekBar get() = findViewById(R.id.seekBarNode)
    private val customseekBar: CustomSeekBar get() = findViewById(R.id.customseekBar)
    private val colorPickerContainer: LinearLayout get() = findViewById(R.id.colorPickerContainer)
    private val linearLayoutSwitchNode: LinearLayout get() = findViewById(R.id.linearLayoutSwitchNode)
    private val layoutButtonChangeColorNode: RelativeLayout get() = findViewById(R.id.layoutButtonChangeColorNode)
    private val layoutButtonChangeCCTNode: RelativeLayout get() = findViewById(R.id.layoutButtonChangeCCTNode)
    private val imageNodeColorPicker: DiamondPickerControl get() = findViewById(R.id.imageNodeColorPicker)
    private val imageNodeCCTPicker: DiamondPickerControl get() = findViewById(R.id.imageNodeCCTPicker)
    private val ivImageColorPickerMaster: CustomImageColorPicker get() = findViewById(R.id.ivImageColorPickerMaster)
    private val color_view: View get() = findViewById(R.id.color_view)
    private val btnSelectImageMaster: Button get() = findViewById(R.id.btnSelectImageMaster)
    private val btnPresetMaster: Button get() = findViewById(R.id.btnPresetMaster)
    private val llnButtonONOFF: LinearLayout get() = findViewById(R.id.llnButtonONOFF)
    private val rrDetailsTurnON: RelativeLayout get() = findViewById(R.id.rrDetailsTurnON)
    private val rrDetailsTurnOFF: RelativeLayout get() = findViewById(R.id.rrDetailsTurnOFF)
    private val switchContainer: LinearLayout get() = findViewById(R.id.switchContainer)
    private val rrsDetailsTurnON: RelativeLayout get() = findViewById(R.id.rrsDetailsTurnON)
    private val rrsDetailsTurnOFF: RelativeLayout get() = findViewById(R.id.rrsDetailsTurnOFF)

    /**
     * The connection indicator is set up here and set up again in onResume, so it reflects
     * connection changes made while the screen was away.
     */
    override fun initIntent() {
        initConnectStatus()
    }

    //region Initialization
    override fun initView(savedInstanceState: Bundle?) {
        // Marks screen entry in the log file kept through FileWrite.
        FileWrite.getInstance()
            .save("NodeActivity initView")


        // Read before anything else in initView because it decides both the CCT test controls and
        // whether the full or shortened name is shown. Delegates.notNull makes any read before
        // this assignment throw.
        testUIEnable =
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext).getBoolean(
                TestConstants.testUIEnable,
                false
            )

        if (testUIEnable) {
            btn_send_cct.show()
            aet_cct.show()
        } else {
            btn_send_cct.gone()
            aet_cct.gone()
        }

        // set action bar
        setSupportActionBar(toolbar)
        // The title is cleared because the node name is shown in textViewName instead.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // A missing or non-String extra gives an empty name rather than failing.
        mNodeName = intent?.extras?.get(Constants.KEY_NODE) as? String ?: ""
        mGroupName = intent?.extras?.get(Constants.KEY_GROUP) as? String ?: ""
        // Example: "Lamp-0A1B" gives ["Lamp", "0A1B"], so only "Lamp" is shown unless test UI is
        // enabled.
        mDeviceName = mNodeName.split("-")
        textViewName.text = if (testUIEnable) {
            mNodeName
        } else {
            mDeviceName[0]
        }


        // Selecting the TextView is what lets a marquee-styled label scroll a long name.
        textViewName.isSelected = true

        // Observers come before listeners so that state pushed by the engine is handled before
        // user input can be sent.
        initObserver()
        initListener()
    }

    /**
     * Component types are read on every resume, so the layout follows what the engine currently
     * reports for this node.
     */
    override fun onResume() {
        super.onResume()
        initConnectStatus()

        // Holds the node's component type codes; the list is logged as JSON to help trace which
        // branch is taken.
        val mDevuceType = MeshEngineManager.shared.mEngine.getComponentType(mNodeName)
        LogUtil.e(Gson().toJson(mDevuceType))

        // The checks run in the order 7, 8, 5, 3, and the first match wins, so a node reporting
        // both 8 and 5 is laid out by the 8 branch. For code 7 no view changes, and the layout's
        // default controls are kept.
        if (mDevuceType.contains(7)) {
            //either it 's CCT or RGB Device
            mDeviceType = "Device"
        } else if (mDevuceType.contains(8)) {
            // Only the CCT picker remains among the colour controls; the colour picker, photo
            // button and routines button are removed.
            mDeviceType = "Device"
            //TWL Device
            imageNodeColorPicker.gone()
            imageNodeCCTPicker.show()
            linearLayoutSwitchNode.hide()
            btnSelectImageMaster.hide()
            btnPresetMaster.gone()
        } else if (mDevuceType.contains(5)) {
            mDeviceType = "Device"
            //Dimming
            textProgressPercentNode.gone()
            relativeLayoutBrightnessNode.gone()
            colorPickerContainer.gone()
            customseekBar.show()
        } else if (mDevuceType.contains(3)) {
            // Switch nodes get only the separate switch on/off container. The percent text,
            // brightness row, colour pickers and the light's on/off buttons are all removed.
            mDeviceType = "Switch"
            textProgressPercentNode.gone()
            relativeLayoutBrightnessNode.gone()
            colorPickerContainer.gone()
            llnButtonONOFF.gone()
            switchContainer.show()
        } else if (mNodeName.contains("TibeaTW")) {
            mDeviceType = "Plug"
            //Plug
            imageNodeColorPicker.hide()
            imageNodeCCTPicker.show()
            linearLayoutSwitchNode.hide()
            btnSelectImageMaster.hide()
            btnPresetMaster.gone()
        }

        // "Device" nodes get their lightness read back. "Switch" and "Plug" nodes get their on/off
        // state instead.
        if (mDeviceType == "Device") {
            MeshEngineManager.shared.mEngine.getBrightness(mNodeName) { _, _, _, _, lightness, _ ->
                lifecycleScope.launch(
                    Dispatchers.Main,
                    block = NodeActivityOnResumeSpecialInlinedRunLambda1x1(this, lightness)
                )
            }
        } else {
            // The result is written to mSwitchOnOff, and its observer in initObserver repaints the
            // on/off selection.
            MeshEngineManager.shared.mEngine.getOnOff(mNodeName) { _, _, _, onOffState ->
                mViewModel.mSwitchOnOff.value = onOffState == 1
            }
        }
    }

    /**
     * Calling this again replaces the earlier click listeners rather than adding new ones.
     */
    private fun initConnectStatus() {
        btn_send_cct.setOnClickListener {
            // An empty field shows a snackbar instead of sending a value.
            if (aet_cct.text.isNullOrEmpty()) {
                Utility.snackBar("Please enter the CCT", aet_cct)
            } else {
                // Sends the typed CCT together with the current lightnessPercent, so changing
                // colour temperature does not reset brightness.
                mViewModel.changeCTLValue(
                    aet_cct.text.toString().toInt(),
                    mNodeName,
                    lightnessPercent
                )
            }
        }
        // When connected, the indicator is made inert. When disconnected, tapping it reaches
        // onClick, which calls connectNetwork.
        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            img_status_indicator.setImageResource(R.drawable.network_indicator_green)
            btn_status_indicator.text = getString(R.string.label_connected)
            relative_proxy_indicator.setOnClickListener(null)
            relative_proxy_indicator.isClickable = false
        } else {
            btn_status_indicator.text = getString(R.string.label_reconnect)
            img_status_indicator.setImageResource(R.drawable.network_indicator_red)
            relative_proxy_indicator.setOnClickListener(this)
            relative_proxy_indicator.isClickable = true
        }
    }

    /**
     * Registers for engine messages and for the view model's switch state.
     */
    private fun initObserver() {
        // The engine observer is tied to this activity and removed again in onDestroy. Each value
        // is posted with runOnUiThread before it is handled, so the handler runs on the main
        // thread.
        MeshEngineManager.shared.observeEnginesChanged(this, null, { _, value ->
            //receive message call this method
            runOnUiThread(NodeActivityInitObserverSpecialInlinedRunLambda1x1(this, value))
        })

        // Repaints whichever switch half is active each time mSwitchOnOff changes, whether the
        // engine read set it or a local tap did.
        mViewModel.mSwitchOnOff.observe(this) {
            FileWrite.getInstance()
                .save("$mNodeName switch setOnOff[$it]")
            if (it) {
                rrsDetailsTurnON.setBackgroundResource(R.drawable.top_radius)
                rrsDetailsTurnOFF.setBackgroundColor(Color.TRANSPARENT)
            } else {
                rrsDetailsTurnOFF.setBackgroundResource(R.drawable.top_radius)
                rrsDetailsTurnON.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }


    /**
     * Wires all input controls; the views must already be inflated, which initView ensures by
     * calling this last.
     */
    private fun initListener() {
        layoutButtonChangeColorNode?.setOnClickListener(this)
        layoutButtonChangeCCTNode?.setOnClickListener(this)
        seekBarNode?.setOnSeekBarChangeListener(this)
        customseekBar?.setOnSeekBarChangeListener(this)

        rrDetailsTurnON.setOnClickListener(this)
        rrDetailsTurnOFF.setOnClickListener(this)
        rrsDetailsTurnON.setOnClickListener(this)
        rrsDetailsTurnOFF.setOnClickListener(this)
        btnSelectImageMaster.setOnClickListener(this)
        btnPresetMaster.setOnClickListener(this)

        // Each diamond control is told its mode before its change listener is attached.
        imageNodeColorPicker.setControlType(DiamondPickerControl.ControlType.COLOR)
        imageNodeCCTPicker.setControlType(DiamondPickerControl.ControlType.CCT)

        imageNodeColorPicker?.setOnColorChangeListener(NodeActivityInitListenerClosure(this))

        imageNodeCCTPicker?.setOnCCTChangeListener(NodeActivityInitListenerClosure2(this))

        // Reads the colour under the finger from the snapshot in bitmap. Touch coordinates are
        // used directly as pixel coordinates, because the snapshot is rendered from this view at
        // its own size. Until a photo has been picked, bitmap is null and touches do nothing.
        ivImageColorPickerMaster.setOnTouchListener { _, event ->
            val x = event.x.toInt()
            val y = event.y.toInt()
            bitmap?.let { bitmap ->

                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Tracking starts on finger down and stops on finger up, and this happens
                    // before the bounds check, so a release outside the image still stops
                    // tracking.
                    mViewModel.startTracking()
                } else if (event.action == MotionEvent.ACTION_UP) {
                    mViewModel.stopTracking()
                }
                //checking if x & y is out of draw image, due to this out of limit exception occur.
                if ((y >= bitmap.height || y < 0 || (x >= 0 && x < bitmap.width).not())) {
                    // Without this early return, getPixel would be called with coordinates outside
                    // the bitmap.
                    return@setOnTouchListener false
                }

                // Colour.red, green and blue pull each 0..255 channel out of the ARGB pixel.
                val pixel = bitmap.getPixel(x, y)
                //getting rgb values
                ivImageColorPickerMaster.onTouchComplete(
                    Color.red(pixel),
                    Color.green(pixel),
                    Color.blue(pixel)
                )

                // A colour is only sent after the picker accepts the touched channels through
                // onTouchComplete and isValidColor.
                if (ivImageColorPickerMaster.isValidColor()) {
                    //Get color of the touched pixel
                    val rgb = Color.rgb(
                        Color.red(pixel), Color.green(pixel),
                        Color.blue(pixel)
                    )

                    // Change node/group color according to new rbg color
                    mViewModel.checkAndCalculateColor(
                        rgb,
                        (ivImageColorPickerMaster.saturation * 100).toInt(),
                        mNodeName, lightnessPercent
                    )

                    // Set Color view
                    setSelectedColor(rgb)

                    // Logs the packed colour, saturation and lightness for the send just made.
                    LogUtil.e(
                        "Color : " + Color.rgb(
                            Color.red(pixel), Color.green(
                                pixel
                            ), Color.blue(pixel)
                        ) + " Saturation : " + ivImageColorPickerMaster.saturation.toInt() + " Lightness : " + lightnessPercent
                    )
                }
            }
            // False is returned on every path, so the event is not marked as consumed here.
            false
        }
    }

    /**
     * Draws the chosen colour as a rounded swatch with a 2 px orange outline. The swatch is only
     * made visible when it is INVISIBLE; a GONE swatch keeps its visibility.
     */
    private fun setSelectedColor(color: Int) {
        if (color_view.visibility == View.INVISIBLE) {
            color_view.show()
        }
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.cornerRadius = 10.0f
        gradientDrawable.setStroke(2, ContextCompat.getColor(this, R.color.orange))
        color_view.background = gradientDrawable
    }

    //region Slide bar process
    private fun setBrightnessLevel(progress: Int, send: Boolean) {
        // Clamps to 1..100, so 0 becomes 1 and 150 becomes 100. Brightness is never sent as zero.
        lightnessPercent = progress
        if (lightnessPercent < 1) lightnessPercent = 1
        if (lightnessPercent > 100) lightnessPercent = 100

        // Example: 45 gives "45%". The range 2..3 starts at the percent sign and is passed to
        // toChangedTextSize with 10.sp.
        val percentText = String.format("%s%%", lightnessPercent.toString())
        textProgressPercentNode.toChangedTextSize(
            percentText,
            10.sp,
            IntRange(percentText.length - 1, percentText.length)
        )
        // When send is false, only the label updates. The circular bar uses this for progress
        // changes that were not made by a gesture.
        if (send) {
            mViewModel.onWheelSelected(mNodeName, lightnessPercent)
        }
    }

    private fun openDeviceRenameDialog() {
        val title = getString(R.string.title_edit_node_name)

        // Only the display part is offered for editing. onSaveClicked adds the suffix back.
        val dialog = AddEditDialog.newInstance(title, mDeviceName[0])
        dialog.setDialogDelegate(this)
        dialog.setCancelable(true)
        dialog.setTextMaxLength(25)
        dialog.show(
            supportFragmentManager,
            AddEditDialog::class.java.simpleName
        )
    }

    private fun openDeviceDeleteDialog() {
        val title = getString(R.string.title_delete_node)
        val msg = getString(R.string.msg_delete_node_confirmation)

        // Confirming calls onYesClicked and declining calls onNoClicked on this activity.
        val dialog = ConfirmationDialog.newInstance(title, msg)
        dialog.setDialogDelegate(this)
        dialog.show(
            supportFragmentManager,
            ConfirmationDialog::class.java.simpleName
        )
    }

    //endregion

    //endregion

    //region Actions
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true shows the inflated menu.
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()


        return super.onSupportNavigateUp()
    }


    /**
     * Removes the engine observer registered in initObserver, so engine messages stop reaching a
     * destroyed screen.
     */
    override fun onDestroy() {
        MeshEngineManager.shared.removeObserver(this)
        super.onDestroy()
    }

    /**
     * Each item returns true to mark the selection as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete -> {
                FileWrite.getInstance()
                    .save("Device delete option is selected")

                openDeviceDeleteDialog()
                true
            }
            R.id.rename -> {
                FileWrite.getInstance()
                    .save("Device rename option is selected")

                openDeviceRenameDialog()
                true
            }

            R.id.move -> {

                // Moving needs a live mesh connection. The dialog gets all groups plus the current
                // room, and the chosen room comes back through onGroupselected.
                if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
                    val allRooms = MeshEngineManager.shared.mEngine.allGroups
                    RoomListDialog.newInstance(allRooms, mGroupName).show(
                        supportFragmentManager,
                        RoomListDialog::class.java.simpleName
                    )
                    FileWrite.getInstance()
                        .save("Device Move option is selected")
                } else {
                    Utility.snackBar("No Mesh Connection!!", node_container)
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles taps on every view wired in initListener, plus the proxy indicator when it is
     * disconnected.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutButtonChangeCCTNode -> {
                // The CCT tab becomes selected and the colour tab plain. The swatch and photo
                // picker are hidden, and only the CCT diamond is shown.
                linearLayoutSwitchNode?.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_round_corner_button)
                layoutButtonChangeCCTNode?.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_cct_selected
                    )
                layoutButtonChangeColorNode?.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_color_white
                    )

                color_view?.hide()
                ivImageColorPickerMaster?.gone()
                // Set visiable for CCT comp
                imageNodeCCTPicker?.show()
                imageNodeColorPicker?.gone()
            }

            R.id.layoutButtonChangeColorNode -> {
                // Mirror of the CCT branch: the colour tab becomes selected and only the colour
                // diamond is shown.
                linearLayoutSwitchNode?.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_round_corner_button)
                layoutButtonChangeColorNode?.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_color_selected
                    )
                layoutButtonChangeCCTNode?.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_cct_white_selected
                    )
                color_view?.hide()
                ivImageColorPickerMaster?.gone()
                // Set visiable for Color comp
                imageNodeCCTPicker?.gone()
                imageNodeColorPicker?.show()
            }

            R.id.btnSelectImageMaster -> {
                // Only a GONE picker is changed, using hide(), before the pick starts. Request
                // code 200 is matched in onActivityResult.
                if (ivImageColorPickerMaster.getVisibility() == View.GONE) {
                    ivImageColorPickerMaster.hide()
                }
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, 200)
            }

            R.id.btnPresetMaster -> {
                val intent = Intent(this@NodeActivity, RoutinesActivity::class.java)
                // Opens RoutinesActivity in use mode, passing the node name under the "groupName"
                // key.
                intent.putExtra("pageType", "useType")
                intent.putExtra("groupName", mNodeName)
                startActivity(intent)
            }

            R.id.rrDetailsTurnON, R.id.rrsDetailsTurnON -> {
                // When showErrorMessage() returns false, nothing is saved or sent.
                if (showErrorMessage() == false) {
                    return
                }
                // The state is stored first and then sent to the node. mSwitchOnOff is then set
                // right away, so the highlight changes without waiting for the node to report
                // back.
                mViewModel.saveOnOffState(mNodeName, Constants.KEY_SWITCH_ON, false)
                mViewModel.setOnOff(mNodeName, Constants.KEY_SWITCH_ON)
                mViewModel.mSwitchOnOff.value = true
            }

            R.id.rrDetailsTurnOFF, R.id.rrsDetailsTurnOFF -> {
                if (showErrorMessage() == false) {
                    return
                }
                mViewModel.saveOnOffState(mNodeName, Constants.KEY_SWITCH_OFF, false)
                mViewModel.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF)
                mViewModel.mSwitchOnOff.value = false
            }

            R.id.relative_proxy_indicator -> {
                MeshEngineManager.shared.mEngine.connectNetwork()
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick or room creation leaves the screen
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1003 comes from addRoomCLicked. The new room's name is handed to
            // onGroupselected with no dialog to dismiss, which moves the device into it.
            if (requestCode == 1003) {
                val groupName = data?.getStringExtra(Constants.KEY_GROUP)
                groupName?.let { name ->
                    onGroupselected(name, null)
                }
            } else if (requestCode == 200) { // When open select photo from library
                // Switches to photo mode before loading: both diamond pickers are hidden and the
                // photo picker is shown.
                lifecycleScope.launch(Dispatchers.Main) {
                    // Set visiable for Picture comp
                    imageNodeColorPicker?.gone()
                    imageNodeCCTPicker?.gone()
                    ivImageColorPickerMaster?.show()
                    setButtonBackground()
                    imageUri = data?.data
                    if (imageUri != null) {
                        // The picked image is decoded and shown first. The view is then
                        // snapshotted, so touched pixels match what is on screen rather than the
                        // raw image size.
                        val inputStream = contentResolver.openInputStream(imageUri!!)
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        ivImageColorPickerMaster.setImageBitmap(bitmap)
                        this@NodeActivity.bitmap = getBitmapFromView(ivImageColorPickerMaster)
                        ivImageColorPickerMaster.bitmap = this@NodeActivity.bitmap as Bitmap
                    }
                }
            }
        }
    }

    /**
     * Marks the photo-library button as selected and both diamond tabs as plain.
     */
    private fun setButtonBackground() {
        linearLayoutSwitchNode?.background =
            ContextCompat.getDrawable(this, R.drawable.shape_round_corner_button)
        layoutButtonChangeColorNode?.background =
            ContextCompat.getDrawable(this, R.drawable.shape_color_white)
        layoutButtonChangeCCTNode?.background =
            ContextCompat.getDrawable(this, R.drawable.shape_cct_white_selected)
        btnSelectImageMaster?.background =
            ContextCompat.getDrawable(this, R.drawable.photo_library_selected_bg)
    }

    /**
     * Renders the view as currently drawn into an ARGB_8888 bitmap of the view's own size. This is
     * why touch coordinates from the view can index the bitmap directly.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(
            view.width,
            view.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    // Uri of the image picked from the library
    private var imageUri: Uri? = null

    // Snapshot of the image color picker used to read touched pixels
    private var bitmap: Bitmap? = null

    //endregion

    //region Dialog delegate
    override fun onYesClicked() {
        // The same AtomicReference is passed to both the launched block and its completion
        // handler, so both see one shared flag. It starts as false.
        val isResetDone = AtomicReference<Boolean?>(false)
        lifecycleScope.launch(Dispatchers.Main, block = NodeActivityOnYesClickedClosure(this, isResetDone))
            .invokeOnCompletion(NodeActivityOnYesClickedClosure2(this))
    }

    override fun onNoClicked() {
        // Nothing to do here
    }

    /**
     * The input dialog is dismissed and a progress dialog is shown; every branch below ends with
     * hideDialog().
     */
    override fun onSaveClicked(name: String, dialog: DialogFragment) {
        dialog.dismiss()
        showDialog()

        var newName = name

        // Example: node "Lamp-0A1B" renamed to "Desk" becomes "Desk-0A1B". If the entered name has
        // its own '-', the suffix is still taken from the old name's last part.
        if (mDeviceName.size > 1) {
            newName = "$name-${mDeviceName[(mDeviceName.size) - 1]}"
        }

        // An unchanged name skips the engine call completely.
        if (mNodeName != newName) {
            // Drop anything from '(' on before renaming on the mesh
            var editedName = if (newName.contains('(')) {
                // Example: "Desk (2)-0A1B" is cut to "Desk " before Utility.removedSpaceAtLast is
                // applied. The mesh gets this shortened name, while the view model and database
                // get the full newName.
                val index = newName.indexOf('(')
                newName.substring(0, index)
            } else {
                newName
            }
            editedName = Utility.removedSpaceAtLast(editedName)
            MeshEngineManager.shared.mEngine.renameCom(
                mNodeName,
                editedName
            ) { _, resultCode ->
                if (resultCode == MeshState.ENGINE_SUCCESS.value) {
                    FileWrite.getInstance()
                        .save("$mNodeName Rename device Successful - $name")

                    mViewModel.updateDeviceName(
                        mNodeName,
                        newName.split("-")[0],
                        newName
                    )
                    mViewModel.changeDeviceNameInDatabase(mNodeName, newName)
                    textViewName.text = name
                    // mNodeName and mDeviceName are replaced last, because the two view-model
                    // calls above still need the old name as their key.
                    mNodeName = newName
                    mDeviceName = mNodeName.split("-")
                    // RESULT_OK tells the caller that the node name changed.
                    setResult(Activity.RESULT_OK)

                    hideDialog()

                } else {
                    hideDialog()
                    FileWrite.getInstance()
                        .save("Renaming device is cancelled")
                    Utility.snackBar(getString(R.string.error_node_name_update), node_container)
                }
            }
        } else {
            hideDialog()
        }
    }

    override fun onCancelClicked() {
        // Nothing to do here
    }

    //endregion

    //region SeekBar listerner
    override fun onProgressChanged(
        circularSeekBar: CustomSeekBar?,
        progress: Int,
        fromUser: Boolean,
        byGesture: Boolean
    ) {
        // Only user changes are handled. A change is sent to the node only when byGesture is true;
        // otherwise only the label updates.
        if (fromUser) {
            setBrightnessLevel(progress, byGesture)

        }
    }

    override fun onStartTrackingTouch(seekBar: CustomSeekBar?) {
        mViewModel.startTracking()
    }

    override fun onStopTrackingTouch(seekBar: CustomSeekBar?, progress: Int) {
        if (showErrorMessage() == false) {
            return
        }

        // After a 300 ms wait, the final position is sent and logged. After another 300 ms,
        // tracking stops.
        lifecycleScope.launch {
            delay(300)
            lightnessPercent = progress
            FileWrite.getInstance()
                .save("$mNodeName CustomSeekBar setLightness $lightnessPercent")
            setBrightnessLevel(progress, true)
            delay(300)
            mViewModel.stopTracking()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Every user move of the straight bar is sent right away, clamped to 1..100.
            setBrightnessLevel(progress, true)
        }
        // else Ignore. It's just an update set by the local program code itself, not by user touch!
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mViewModel.startTracking()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (showErrorMessage() == false) {
            return
        }
        mViewModel.stopTracking()
        lifecycleScope.launch {
            delay(300)
            // A null seek bar gives 0, which setBrightnessLevel raises to 1.
            lightnessPercent = seekBar?.progress ?: 0
            FileWrite.getInstance()
                .save("$mNodeName seekBar setLightness $lightnessPercent")
            setBrightnessLevel(lightnessPercent, true)
            delay(300)
            mViewModel.stopTracking()
        }
    }

    //set device move
    override fun onGroupselected(groupName: String, dialog: DialogFragment?) {
        // The dialog is null when the call comes from onActivityResult after a room is created.
        dialog?.dismiss()

        showDialog(getString(R.string.msg_moving_device))

        // Moves the node from its current room to the chosen one. The result is handled by
        // NodeActivityOnGroupselectedClosure, which also receives the target name.
        MeshEngineManager.shared.mEngine.moveComponentToGroup(
            mNodeName,
            mGroupName,
            groupName, NodeActivityOnGroupselectedClosure(this, groupName)
        )
    }

    override fun addRoomCLicked(dialog: DialogFragment) {
        dialog.dismiss()
        FileWrite.getInstance()
            .save("click add room button")
        // The "move" tag is passed along; the created room's name comes back under request code
        // 1003.
        val intent = Intent(this, CreateRoomActivity::class.java)
        intent.putExtra("tag", "move")
        startActivityForResult(intent, 1003)
    }

    /**
     * Set in onResume to "Device", "Switch" or "Plug", and starts as "Device". Only "Device" leads
     * to a brightness query; any other value reads on/off state.
     */
    private var mDeviceType: String = "Device"

    /**
     * Return back on completion of the device reset operation
     * @param [isDeleted] returns the device deletion status
     *
     */
    internal fun returnResult(isDeleted: Boolean, moveGroup: String? = null)
    {
        // The node name under "BULB_UNPROVISIONED" is only returned on the delete path.
        val returnIntent = Intent()
        returnIntent.putExtra("BULB_UNPROVISIONED", mNodeName)

        // After a delete, the caller gets RESULT_OK and this screen closes. After a move,
        // RoomActivity opens for the target room with FLAG_ACTIVITY_CLEAR_TOP, so an existing
        // RoomActivity in the task is brought forward and the activities above it are cleared.
        if (isDeleted) {
            mAnalyticsManager.sendDeleteDeviceEvent(mNodeName, mGroupName, 1)
            setResult(Activity.RESULT_OK, returnIntent)
            onBackPressed()
        } else {
            val intent = Intent(this, RoomActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(Constants.KEY_GROUP, moveGroup)
            intent.putExtra(Constants.KEY_DEVICE_COUNT, 1)
            intent.putExtra(Constants.KEY_DEVICE_CLICK, true)
            startActivity(intent)
        }
    }

    //endregion

    /**
     * Method to perfom retry
     * It handles the re-try dialog and its button click accordingly
     */
    internal fun retryResetDevice(block: (Boolean) -> Unit) {
        // The message combines the unreachable-device warning with the delete confirmation text.
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(
            getString(R.string.label_del_device_not_reachable_cue)
                    + "\n"
                    + getString(R.string.msg_delete_node_confirmation)
        )

        dialog.setPositiveButton(getString(R.string.text_yes)) { dialogInterface, _ ->
            block(true)
            dialogInterface.dismiss()
        }.setNegativeButton(getString(R.string.label_cancel)) { dialogInterface, _ ->
            block(false)
            dialogInterface.dismiss()
        }

        val alert = dialog.create()
        // Not cancelable, so the dialog ends only through Yes or Cancel, and block always receives
        // exactly one answer.
        alert.setCancelable(false)
        alert.show()
    }
    //endregion

    // Resets the device
    internal fun resetDevice() {
        LogUtil.e("start resetDevice")
        // The progress dialog is hidden first, whatever the result. On success, returnResult(true)
        // closes the screen with the deleted node's name; on failure, a snackbar is shown and the
        // screen stays open.
        MeshEngineManager.shared.mEngine.resetDevice(mNodeName) { resetType, resultCode ->
            hideDialog()
            LogUtil.e("CypressEngine：$resetType ---> $resultCode")
            if (resultCode == MeshState.ENGINE_SUCCESS.value) {
                returnResult(true)
                FileWrite.getInstance()
                    .save("Device got reset->$mNodeName")
            } else {
                Utility.snackBar(getString(R.string.error_device_delete), node_container)
                FileWrite.getInstance()
                    .save("Device reset failed")
            }
        }
    }
}
