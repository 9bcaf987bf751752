package com.renbevia.smartplus.presentation.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renbevia.smartplus.R

/**
 * Bottom tip panel: a message and one button, both chosen by the [Mode].
 * For the voice-assistant pages it tells that the listed lights need no firmware update any more.
 */
class NoNeedOtaTipView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    enum class Mode { Google, Alexa, Apple, SwitchOnLocationOfSys, GrantLocationToApp }

    private val textView = TextView(context)
    private val button = Button(context)
    private val deviceUuids = mutableSetOf<String>()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMode(mode: Mode) {
        val (message, buttonText) = when (mode) {
            Mode.Google -> R.string.tip_no_need_ota_google to R.string.label_open
            Mode.Alexa -> R.string.tip_no_need_ota_alexa to R.string.label_open
            Mode.Apple -> R.string.tip_no_need_ota_apple to R.string.label_ok
            Mode.SwitchOnLocationOfSys -> R.string.tip_switch_on_location to R.string.label_settings
            Mode.GrantLocationToApp -> R.string.tip_grant_location_to_app to R.string.label_settings
        }
        textView.setText(message)
        button.setText(buttonText)
    }

    fun setOnButtonClick(block: () -> Unit) {
        button.setOnClickListener { block() }
    }

    /** A light that has just been brought to the newest firmware. */
    fun addDeviceUuid(uuid: String) {
        deviceUuids.add(uuid)
    }

    /** Slides the panel open from the bottom. */
    fun expand() {
        translationY = height.toFloat()
        animate().translationY(0f).setDuration(300).start()
    }
}
