/*
 * Lists the saved color presets and behaves differently depending on how the screen was opened. On
 * each resume it refills presetList from the "PRESET_JSON" preference, updates the title count and
 * adapter, and shows either the add button or the network indicator based on the "from_node"
 * extra. The adapter keeps the same list instance it was given, so the list is cleared and
 * refilled in place rather than replaced. Tapping a preset either opens PresetAdd to edit it or,
 * for "node" and "master" callers, applies its hue, saturation and brightness through the
 * presenter and returns the position as a result.
 */
package com.renbevia.smartplus.presentation.view.preset

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import dagger.android.AndroidInjection

import java.util.ArrayList

import javax.inject.Inject

import org.json.JSONObject

/**
 * Serves as the click listener for the add button and the proxy indicator, and as the adapter's
 * item delegate.
 */
class PresetActivity : BaseActivity(), View.OnClickListener,
        PresetAdapter.PresetDelegate {

    /**
     * Filled by AndroidInjection.inject at the start of onCreate, so it is ready before any
     * lifecycle or click code runs.
     */
    @Inject
    lateinit var presetPresenter: PresetPresenter

    /**
     * Default shared preferences, assigned in initMembers; the presets live under the
     * "PRESET_JSON" key.
     */
    private var mSharedPref: SharedPreferences? = null

    /**
     * The adapter holds this exact instance, so every refresh must mutate it instead of assigning
     * a new list.
     */
    private var presetList = ArrayList<JSONObject>()
    /**
     * Assigned in setUpRecyclerView from onCreate; onResume dereferences it with !!, which relies
     * on onCreate always running before onResume.
     */
    private var adapter: PresetAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the presenter is set before anything else in
        // the activity uses it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preset)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // initView hides the indicator; onResume shows it again only for node callers.
        initView()
        initMembers()
        initListener()


        setUpRecyclerView()

    }

    /**
     * Called only from onResume when the screen was opened with a "from_node" extra.
     */
    private fun settingUpProxyStatus() {
        getProxyState()
    }

    private fun setUpRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewPresets)
        adapter = PresetAdapter(presetList, this)
        // The RecyclerView's own size does not depend on its item count, so content changes do not
        // trigger a layout pass of the view itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun initView() {
        val networkIndicatorRLL = findViewById<RelativeLayout>(R.id.relative_proxy_indicator)
        networkIndicatorRLL.visibility = View.GONE
    }

    override fun initMembers() {
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
    }

    override fun initListener() {
        findViewById<Button>(R.id.buttonAddDevice).setOnClickListener(this)
    }

    /**
     * The state can arrive from a non-UI thread, so all view changes are posted with
     * runOnUiThread; a null or unlisted state leaves the views as they are.
     */
    override fun getProxyStatusFromMesh(networkIndicatorState: NetworkIndicatorState?) {
        runOnUiThread {
            when (networkIndicatorState) {
                NetworkIndicatorState.CONNECTED_TO_PROXY -> {
                    findViewById<TextView>(R.id.btn_status_indicator).text = getString(R.string.label_connected)
                    findViewById<ImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_green)

                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
                }
                NetworkIndicatorState.NO_PROXY_EXISTS -> {
                    findViewById<TextView>(R.id.btn_status_indicator).text = getString(R.string.label_connecting)
                    findViewById<ImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_grey)
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
                }
                NetworkIndicatorState.UNABLE_TO_CONNECT_TO_PROXY -> {
                    findViewById<TextView>(R.id.btn_status_indicator).text = getString(R.string.label_reconnect)
                    findViewById<ImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_red)
                    // This is the only state that makes the indicator tappable, with this activity
                    // as the listener.
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(this@PresetActivity)
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = true
                }
                NetworkIndicatorState.SEARCHING_FOR_PROXY -> {
                    findViewById<TextView>(R.id.btn_status_indicator).text = getString(R.string.label_connecting)
                    findViewById<ImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_yellow)
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
                }
                else -> {
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonAddDevice -> {
                openAddPresetActivity()
            }
        }
    }

    private fun openAddPresetActivity() {
        Log.d(" ##presetList count", "" + presetList.size)
        // Allows at most ten presets: with 9 saved PresetAdd opens, with 10 the limit dialog is
        // shown instead.
        if (presetList.size < 10) {
            val i = Intent(this, PresetAdd::class.java)
            startActivity(i)
        } else {
            // The dialog is built once on the first over-limit tap and then reused on later taps.
            if (mAlertDialog == null) {
                mAlertDialog = AlertDialog.Builder(this)
                        .setMessage(getString(R.string.preset_allowed_count_limit))
                        .setTitle(getString(R.string.label_information))
                        .setPositiveButton(getString(R.string.label_ok)) { dialog, _ -> dialog.dismiss() }
                        .create()
                mAlertDialog?.setCancelable(false)
            }

            // Skips showing while the activity is finishing, and skips it while it is already
            // visible so it is not shown twice.
            if (!isFinishing) {
                if (mAlertDialog != null && !mAlertDialog!!.isShowing) {
                    mAlertDialog?.show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing first stops repeated resumes from appending duplicate rows.
        presetList.clear()

        // An empty string means nothing is saved; otherwise the value must be an object holding a
        // "presetArray" array.
        val stringJson = mSharedPref?.getString("PRESET_JSON", "")
        if (stringJson != "") {
            val jsonObj = JSONObject(stringJson)
            val jsonArray = jsonObj.getJSONArray("presetArray")
            val arrayLength = jsonArray.length()
            for (i in 0 until arrayLength) {
                val obj = jsonArray.getJSONObject(i)
                presetList.add(obj)
            }

            // Pads single digits, so 3 presets show "(03)" and 10 show "(10)".
            if (presetList.size == 10) {
                findViewById<TextView>(R.id.textViewNamePreset).text = getString(R.string.preset_title) +
                        " (" + presetList.size + ")"
            } else {
                findViewById<TextView>(R.id.textViewNamePreset).text = getString(R.string.preset_title) +
                        " (0" + presetList.size + ")"
            }
        } else {
            findViewById<TextView>(R.id.textViewNamePreset).text = getString(R.string.preset_title)

        }

        // opened from a node: show the network indicator instead of the add button
        if (intent.getStringExtra("from_node") != null) {
            findViewById<Button>(R.id.buttonAddDevice).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).visibility = View.VISIBLE
            settingUpProxyStatus()
        } else {
            findViewById<Button>(R.id.buttonAddDevice).visibility = View.VISIBLE
            removeNetworkIndicator()
        }

        // Refreshes the adapter after the list has been refilled in place.
        adapter!!.notifyDataSetChanged()
    }

    private fun removeNetworkIndicator() {
        findViewById<RelativeLayout>(R.id.relative_proxy_indicator).visibility = View.GONE
    }

    override fun onItemClicked(name: String, position: Int) {
        // Without the extra the tap edits the preset: PresetAdd gets its index as "preset_pos".
        if (intent.getStringExtra("from_node") == null) {
            // This local intent shadows the activity's intent only inside this branch.
            val intent = Intent(this, PresetAdd::class.java)
            intent.putExtra("preset_pos", position)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            // Any other non-null "from_node" value makes the tap do nothing.
            if (intent.getStringExtra("from_node") == "node" || intent.getStringExtra("from_node") == "master") {
                val stringJson = mSharedPref?.getString("PRESET_JSON", "")
                if (stringJson != "") {
                    val jsonObj = JSONObject(stringJson)
                    val jsonArray = jsonObj.getJSONArray("presetArray")
                    // The index is used directly on the stored array, and it lines up because
                    // onResume builds presetList from that same array in the same order.
                    val obj = jsonArray.getJSONObject(position)
                    // Values are read through toString and then toInt, so numbers or numeric
                    // strings both work; anything else throws NumberFormatException.
                    val hueVal = obj.get("hue").toString()
                    val lastSaturation = obj.get("saturation").toString()
                    val lightness = obj.get("brightness").toString()

                    Log.d("##data for node", "hueVal :" + hueVal + ":lastSaturation:" + lastSaturation + " :lightness " + lightness)

                    presetPresenter.applyPresetColorToTheme(hueVal.toInt(),
                            lastSaturation.toInt(),
                            lightness.toInt())
                }
                // Here intent is the activity's launching intent; it gets the position and is set
                // as the OK result, but the activity is not finished here.
                intent.putExtra("preset_pos", position)
                setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    /**
     * Runs the normal back handling so the up arrow closes the screen the same way the back button
     * does.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
