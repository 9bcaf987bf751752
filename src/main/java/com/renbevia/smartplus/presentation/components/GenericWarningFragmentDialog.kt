/*
 * Shows a warning dialog with up to three buttons, each of which is set up only when newInstance
 * received a non-empty label for it. newInstance packs title, message and labels into the fragment
 * arguments under the ARG_ keys, and onViewCreated reads them back to fill the views and wire the
 * buttons. Every click is forwarded to the delegate together with this fragment. The class itself
 * never calls dismiss, so closing is left to the delegate or caller. The delegate has to be
 * supplied through setDialogDelegate, since nothing here wires it from the host.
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

class GenericWarningFragmentDialog : DialogFragment(), DialogInterface.OnClickListener {
    private lateinit var titleText: TextView
    private lateinit var messageText: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    private lateinit var neutralButton: Button

    private var mContext: Context? = null
    /**
     * Null until setDialogDelegate is called; while it is null, button clicks have no effect.
     */
    private var mDialogDelegate: GenericWarningFragmentDialogDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_generic_warning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleText = view.findViewById(R.id.tv_title)
        messageText = view.findViewById(R.id.tv_message)
        positiveButton = view.findViewById(R.id.btn_positive)
        negativeButton = view.findViewById(R.id.btn_negative)
        neutralButton = view.findViewById(R.id.btn_neutral)

        titleText.text = arguments?.getString(ARG_TITLE)

        messageText.text = arguments?.getString(ARG_MESSAGE)

        // Clears the window's default background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back press cannot cancel, so the dialog stays up until someone calls dismiss, typically
        // the delegate from a button click.
        setCancelable(false)

        // A null or empty label leaves the button untouched, keeping the layout's visibility; e.g.
        // newInstance("T", "M", positive = "OK") shows and wires only the positive button.
        val positiveStr = arguments?.getString(ARG_POSITIVE)
        if (!positiveStr.isNullOrEmpty()) {
            positiveButton.visibility = View.VISIBLE
            positiveButton.text = arguments?.getString(ARG_POSITIVE)
            positiveButton.setOnClickListener {
                // Passes the fragment so the delegate can dismiss it or tell several dialogs
                // apart.
                mDialogDelegate?.onPositiveButtonClicked(this)
            }
        }

        val negativeStr = arguments?.getString(ARG_NEGATIVE)
        if (!negativeStr.isNullOrEmpty()) {
            negativeButton.visibility = View.VISIBLE
            negativeButton.text = arguments?.getString(ARG_NEGATIVE)
            negativeButton.setOnClickListener {
                mDialogDelegate?.onNegativeButtonClicked(this)
            }
        }

        val neutralStr = arguments?.getString(ARG_NEUTRAL)
        if (!neutralStr.isNullOrEmpty()) {
            neutralButton.visibility = View.VISIBLE
            neutralButton.text = arguments?.getString(ARG_NEUTRAL)
            neutralButton.setOnClickListener {
                mDialogDelegate?.onNeutralButtonClicked(this)
            }
        }
    }

    fun setDialogDelegate(dialogDelegate: GenericWarningFragmentDialogDelegate) {
        mDialogDelegate = dialogDelegate
    }

    /**
     * Same routing as the buttons, but keyed by standard DialogInterface codes; any other code
     * matches no branch and does nothing.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> mDialogDelegate?.onPositiveButtonClicked(this)
            DialogInterface.BUTTON_NEGATIVE -> mDialogDelegate?.onNegativeButtonClicked(this)
            DialogInterface.BUTTON_NEUTRAL -> mDialogDelegate?.onNeutralButtonClicked(this)
        }
    }

    companion object {

        /**
         * Bundle keys shared by newInstance and onViewCreated; renaming a key on one side alone
         * would make that field read back null.
         */
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_NEUTRAL = "neutral"

        /**
         * Null labels are stored as they are; getString then returns null for them, which
         * onViewCreated treats as no button.
         */
        fun newInstance(title: String,
                        message: String,
                        positive: String? = null,
                        negative: String? = null,
                        neutral: String? = null): GenericWarningFragmentDialog {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_POSITIVE, positive)
            args.putString(ARG_NEGATIVE, negative)
            args.putString(ARG_NEUTRAL, neutral)
            val fragment = GenericWarningFragmentDialog()
            fragment.arguments = args
            return fragment
        }
    }

    interface GenericWarningFragmentDialogDelegate {
        fun onPositiveButtonClicked(dialogFragment: GenericWarningFragmentDialog)
        fun onNegativeButtonClicked(dialogFragment: GenericWarningFragmentDialog)
        fun onNeutralButtonClicked(dialogFragment: GenericWarningFragmentDialog)
    }
}
