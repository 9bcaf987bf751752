/*
 * Inflates the layout id given to the constructor as the dialog's content and calls the subclass's
 * initView once the view exists, so initView can rely on requireView. In onStart it clears the
 * window background and sizes the window to mWidth wide and wrap-content high.
 */
package com.renbevia.smartplus.presentation.refactor_view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * 弹窗基类：加载布局，布局就绪后调用 initView()
 */
abstract class BaseDialog(@LayoutRes private val contentLayoutId: Int) : DialogFragment() {
    /**
     * Read only in onStart, so a new width has to be set before the dialog starts.
     */
    var mWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(contentLayoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
