/*
 * Shows a list of presets held as JSON objects in a RecyclerView. Each row shows the preset name,
 * a colour swatch built from its hue, saturation and brightness strings, and the brightness as a
 * percentage. Tapping a row stores its position in selectedPosition and redraws every row so only
 * that row gets the tinted background. It then reports the preset name and position to the
 * optional delegate. Each row must have all four keys, since getString throws when one is missing.
 */
package com.renbevia.smartplus.presentation.view.preset

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.R

import org.json.JSONObject

class PresetAdapter(private val mPresetList: ArrayList<JSONObject>,
                    private val mPresetClickDelegate: PresetDelegate?) : RecyclerView.Adapter<PresetAdapter.PresetViewHolder>() {

    /**
     * Set to -1 when no row is selected, so every row starts with a white background.
     */
    var selectedPosition = -1

    interface PresetDelegate {
        fun onItemClicked(name:String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        val presetView = LayoutInflater.from(parent.context).inflate(R.layout.activity_preset_layout, parent, false)
        return PresetViewHolder(presetView)
    }

    override fun getItemCount(): Int {
        return mPresetList.size
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        holder.presetName.text = mPresetList[position].getString("presetName")
        // The name and position are captured at bind time, so the click reports the values this
        // row was bound with.
        holder.presetContainer.setOnClickListener(PresetClickListener(mPresetList[position].getString("presetName"), position))
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F3F1F0"))
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // These margins are raw pixel values, not density-scaled.
        params.bottomMargin = 5
        params.leftMargin = 10
        params.rightMargin = 10
        params.topMargin = 5
        holder.itemView.layoutParams = params

        val hueVal: Float = mPresetList[position].getString("hue").toFloat()
        // Saturation and brightness are stored as 0–100 and scaled to HSV's 0–1 range, while hue
        // stays in degrees. For example, "200", "50" and "80" give HSV {200, 0.5, 0.8}.
        val lastSaturation: Float = mPresetList[position].getString("saturation").toFloat() / 100f
        val lightness: Float = mPresetList[position].getString("brightness").toFloat() / 100f

        val hsvColorValue = floatArrayOf(hueVal, lastSaturation, lightness)
        val rgbColor: Int = Color.HSVToColor(hsvColorValue)
        holder.colorData.setBackgroundColor(Color.HSVToColor(hsvColorValue))
        // The doubled percent sign prints a literal "%", so "80" shows as "80%".
        holder.brightness.text = String.format("%s%%", mPresetList[position].getString("brightness"))

    }


    inner class PresetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var presetName: TextView = itemView.findViewById(R.id.textView_PresetName)
        var colorData: TextView = itemView.findViewById(R.id.textView_ColorData)
        var brightness: TextView = itemView.findViewById((R.id.textBrightness_value))
        var presetContainer: RelativeLayout = itemView.findViewById(R.id.PresetContainer)
    }

    private inner class PresetClickListener(private val mNode: String, private val mPosition: Int) :
            View.OnClickListener {
        override fun onClick(view: View) {
            selectedPosition = mPosition
            // Rebinding all rows makes the previously selected row go back to white.
            notifyDataSetChanged()
            mPresetClickDelegate?.onItemClicked(mNode, mPosition)
        }
    }

}
