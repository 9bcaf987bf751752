/*
 * Puts an optional title and confirm label into the layout, runs a stored action when confirm is
 * tapped, and dismisses on cancel or close. mTitleText and mSureText must be set before the view
 * is created, because initView reads them once; the confirm action is looked up only at click
 * time.
 */
package com.renbevia.smartplus.presentation.refactor_view.dialog

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.renbevia.smartplus.R

/**
 * 消息弹窗：标题、确定、取消
 */
open class MessageDialog(layoutId: Int) : BaseDialog(layoutId) {
    var mTitleText: CharSequence = ""
    var mSureText: String = ""
    private var sureClicks: (() -> Unit)? = null

    override fun initView() {
        // An empty text keeps whatever the layout already shows.
        if (mTitleText.isNotEmpty())
            requireView().findViewById<TextView>(R.id.txt_label).text = mTitleText
        if (mSureText.isNotEmpty())
            requireView().findViewById<TextView>(R.id.btn_yes).text = mSureText
        // Confirm does not dismiss the dialog itself; dismissing is left to the stored action.
        requireView().findViewById<TextView>(R.id.btn_yes).setOnClickListener {
            sureClicks?.invoke()
        }
        requireView().findViewById<TextView>(R.id.btn_no).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 点击确定
     */
    fun sureClick(text: String? = null, onClick: () -> Unit) {
        // A null text keeps the current label and only replaces the action.
        text?.let {
            mSureText = it
        }
        sureClicks = onClick
    }

    /**
     * 请求进行中：显示进度，按钮不可点
     */
    fun manageUIComponent(show: Boolean) {
        // Uses requireView, so it may only be called while the dialog's view exists, otherwise it
        // throws.
        requireView().findViewById<ProgressBar>(R.id.progressBarLogout).visibility =
            if (show) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.btn_yes).isEnabled = !show
        requireView().findViewById<TextView>(R.id.btn_no).isEnabled = !show
        requireView().findViewById<ImageView>(R.id.imgClose).isEnabled = !show
    }
}
