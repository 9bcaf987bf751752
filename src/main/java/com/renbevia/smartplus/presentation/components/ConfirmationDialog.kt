/*
 * Shows a yes/no confirmation dialog whose title, message, button labels and behaviour flags
 * travel in the fragment arguments built by newInstance and are read back in onViewCreated. Clicks
 * on the two buttons go to a ConfirmationDialogDelegate. That delegate is either the host context,
 * picked up in onAttach when it implements the interface, or one passed to setDialogDelegate.
 * After calling the delegate, a button dismisses the dialog unless dismissAfterClick was false.
 */
package com.renbevia.smartplus.presentation.components

import android.content.Context
import android.content.DialogInterface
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
import com.renbevia.smartplus.ext.show

class ConfirmationDialog : DialogFragment(), DialogInterface.OnClickListener {
    private lateinit var titleText: TextView
    private lateinit var messageText: TextView
    private lateinit var yesButton: Button
    private lateinit var noButton: Button

    private var mContext: Context? = null
    /**
     * Receives button clicks; it stays null if the host does not implement the delegate and
     * setDialogDelegate is never called, and then clicks only dismiss.
     */
    private var mDialogDelegate: ConfirmationDialogDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.confirmation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleText = view.findViewById(R.id.tv_title)
        messageText = view.findViewById(R.id.tv_message)
        yesButton = view.findViewById(R.id.btn_yes)
        noButton = view.findViewById(R.id.btn_no)

        titleText.text = arguments?.getString("title")

        messageText.text = arguments?.getString("message")

        // Labels are replaced only when newInstance got a non-null string, otherwise the layout's
        // own text stays.
        arguments?.getString("yesStr")?.let {
            yesButton.text = it
        }

        arguments?.getString("noStr")?.let {
            noButton.text = it
        }

        // The key defaults to true, so a missing flag shows the no button; the whole block is
        // skipped when arguments is null.
        arguments?.getBoolean("containsNoOption", true)?.let {
            if (!it) {
                noButton.gone()
            } else {
                noButton.show()
            }
        }

        // A missing key means true here, whereas newInstance stores false unless the caller asks
        // otherwise.
        val canDismissFromOutside = arguments?.getBoolean("canDismissFromOutside", true)
        val dismissAfterClick = arguments?.getBoolean("dismissAfterClick", true) ?: true

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog?.setCanceledOnTouchOutside(canDismissFromOutside ?: true)

        // Stops back-press cancellation, so the dialog closes through the button handlers or an
        // explicit dismiss by the caller.
        setCancelable(false)

        yesButton.setOnClickListener {
            mDialogDelegate?.onYesClicked()
            // With dismissAfterClick false the dialog stays open and the delegate decides when to
            // close it.
            if (dismissAfterClick) {
                dismiss()
            }
        }

        noButton.setOnClickListener {
            mDialogDelegate?.onNoClicked()
            if (dismissAfterClick) {
                dismiss()
            }
        }
    }

    /**
     * Auto-wires the host as delegate when it implements the interface; in that case a delegate
     * set earlier through setDialogDelegate is replaced.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        if (context is ConfirmationDialogDelegate) {
            setDialogDelegate(context)
        }
    }

    fun setDialogDelegate(dialogDelegate: ConfirmationDialogDelegate) {
        mDialogDelegate = dialogDelegate
    }

    /**
     * Maps the standard DialogInterface button codes to the delegate when this fragment is
     * registered as a DialogInterface listener; other codes such as BUTTON_NEUTRAL are ignored.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mDialogDelegate?.onYesClicked()
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            mDialogDelegate?.onNoClicked()
        }
    }

    interface ConfirmationDialogDelegate {
        fun onYesClicked()
        fun onNoClicked()
    }

    companion object {
        /**
         * Optional labels are written only when non-null, so onViewCreated can tell them apart
         * from absent ones; e.g. newInstance("Delete?", "Sure?", yesStr = "Delete") keeps the
         * layout's no label and passes false for outside-touch dismissal.
         */
        fun newInstance(title: String,
                        message: String,
                        yesStr: String? = null,
                        noStr: String? = null,
                        canDismissFromOuside: Boolean = false,
                        containsNoOption: Boolean = true,
                        dismissAfterClick: Boolean = true): ConfirmationDialog {
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            yesStr?.let {
                args.putString("yesStr", yesStr)
            }
            noStr?.let {
                args.putString("noStr", noStr)
            }
            args.putBoolean("canDismissFromOutside", canDismissFromOuside)
            args.putBoolean("containsNoOption", containsNoOption)
            args.putBoolean("dismissAfterClick", dismissAfterClick)

            val fragment = ConfirmationDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
