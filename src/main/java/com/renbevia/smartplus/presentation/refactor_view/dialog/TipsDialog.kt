/*
 * Shows a confirmation dialog that cannot be cancelled. Its tips text holds a clickable span that
 * opens a web page, and its one confirm button runs a callback given by the caller. tipsDialog
 * creates the dialog, runs the configuration block, and then shows it. initView reads mSureText,
 * mSureTextColor and the callback when the view is built, so the block must set them before that.
 */
package com.renbevia.smartplus.presentation.refactor_view.dialog

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.ext.getStringSpanned
import com.renbevia.smartplus.utils.LogUtil

open class TipsDialog(val layoutId: Int) : BaseDialog(layoutId) {
    var mTitleText: CharSequence = ""
    /**
     * If this stays empty, the button keeps the label from the layout.
     */
    var mSureText: String = ""
    /**
     * When this is set, the button's background is also removed.
     */
    var mSureTextColor: Int? = null
    private var sureClicks: (() -> Unit)? = null

    override fun initView() {
        dialog?.setCanceledOnTouchOutside(false)
        // The trailing lambda opens the Bluetooth permissions guide page with an ACTION_VIEW
        // intent.
        requireView().findViewById<TextView>(R.id.tv_tips3)
            .text = SmartPlusApplication.appContext.getStringSpanned(
            R.string.label_location_tip_cue_2,
            getString(R.string.label_android_bluetooth_guidance),
            Color.parseColor("#ff6601"),
            true) {
            LogUtil.e("跳转URL")
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data =
                    Uri.parse("https://developer.android.com/guide/topics/connectivity/bluetooth/permissions")
            }
            startActivity(intent)

        }
        // Without LinkMovementMethod, the clickable span in this TextView would not receive taps.
        requireView().findViewById<TextView>(R.id.tv_tips3).movementMethod =
            LinkMovementMethod.getInstance()
        if (mSureText.isNotEmpty())
            requireView().findViewById<Button>(R.id.btn_yes).text = mSureText
        mSureTextColor?.let {
            requireView().findViewById<Button>(R.id.btn_yes).setTextColor(it)
            requireView().findViewById<Button>(R.id.btn_yes).background = null
        }

        // If sureClick was never called, clicking the button does nothing.
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            sureClicks?.invoke()
        }
    }

    /**
     * 点击按钮
     */
    fun sureClick(text: String? = null, onClick: () -> Unit) {
        // A null text keeps any label that was set earlier.
        text?.let {
            mSureText = it
        }
        sureClicks = onClick
    }
}

/**
 * 提示弹窗
 */
fun tipsDialog(
    layoutId: Int = R.layout.dialog_tips,
    fragmentManager: FragmentManager,
    tag: String? = "androidx.preference.PreferenceFragment.DIALOG",
    dsl: TipsDialog.() -> Unit
): TipsDialog {
    return TipsDialog(layoutId).apply {
        dsl()
        // This is set after dsl(), so the block cannot make the dialog cancelable.
        isCancelable = false
        show(fragmentManager, tag)
    }
}
