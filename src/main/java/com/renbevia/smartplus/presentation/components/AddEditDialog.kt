/*
 * Shows a title and an editable name, both passed as arguments by newInstance, and reports the
 * user's choice to a delegate. setDialogDelegate and setTextMaxLength only store values that
 * onViewCreated reads later, so they take effect only if called before the view is created. Save
 * hands the text and this dialog to the delegate without closing it; cancel notifies the delegate
 * and then dismisses.
 */
package com.renbevia.smartplus.presentation.components

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renbevia.smartplus.R

class AddEditDialog : DialogFragment() {
    /**
     * A plain field that is not kept in the arguments, so a dialog recreated by the fragment
     * manager has no delegate: save then does nothing and cancel only dismisses.
     */
    private var mDialogDelegate: EditNameDialogDelegate? = null
    private var mMaxLength: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_add_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val editText = view.findViewById<EditText>(R.id.editTextName)
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title")
        // With no limit set, no filter is installed. The filter goes in before setText, so a
        // longer preset name is cut, e.g. limit 10 and a 15-character name shows its first 10.
        mMaxLength?.let {
            editText.filters = arrayOf(InputFilter.LengthFilter(it))
        }
        editText.setText(arguments?.getString("name"))
        editText.setSelection(editText.text.length)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            mDialogDelegate?.onSaveClicked(editText.text.toString(), this)
        }
        view.findViewById<Button>(R.id.btn_no).setOnClickListener {
            mDialogDelegate?.onCancelClicked()
            dismiss()
        }
    }

    fun setDialogDelegate(dialogDelegate: EditNameDialogDelegate) {
        mDialogDelegate = dialogDelegate
    }

    fun setTextMaxLength(maxLength: Int) {
        mMaxLength = maxLength
    }

    interface EditNameDialogDelegate {
        fun onSaveClicked(name: String, dialog: DialogFragment)
        fun onCancelClicked()
    }

    companion object {
        fun newInstance(title: String, name: String): AddEditDialog {
            val args = Bundle()
            args.putString("title", title)
            args.putString("name", name)
            val fragment = AddEditDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
