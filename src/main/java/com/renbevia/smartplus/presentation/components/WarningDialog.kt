/*
 * A one-button alert built on the confirmation layout. The title and message come from the
 * newInstance arguments, the no button is hidden and the yes button becomes OK. The dialog cannot
 * be cancelled, so OK is the only way to close it, and it notifies the delegate before dismissing.
 */
package com.renbevia.smartplus.presentation.components

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renbevia.smartplus.R
import com.renbevia.smartplus.ext.gone

class WarningDialog : DialogFragment() {
    /**
     * Set only through setDialogDelegate and not kept in the arguments, so a recreated dialog
     * still closes on OK but notifies no one.
     */
    private var mDialogDelegate: WarningDialogDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.confirmation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title")
        view.findViewById<TextView>(R.id.tv_message).text = arguments?.getString("message")
        view.findViewById<Button>(R.id.btn_no).gone()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Blocks closing by back press or a touch outside, which keeps OK as the only exit.
        setCancelable(false)

        val okButton = view.findViewById<Button>(R.id.btn_yes)
        okButton.text = getString(R.string.label_ok)
        okButton.setOnClickListener {
            mDialogDelegate?.onOkClicked()
            dismiss()
        }
    }

    fun setDialogDelegate(dialogDelegate: WarningDialogDelegate) {
        mDialogDelegate = dialogDelegate
    }

    interface WarningDialogDelegate {
        fun onOkClicked()
    }

    companion object {
        fun newInstance(title: String, message: String): WarningDialog {
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            val fragment = WarningDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
