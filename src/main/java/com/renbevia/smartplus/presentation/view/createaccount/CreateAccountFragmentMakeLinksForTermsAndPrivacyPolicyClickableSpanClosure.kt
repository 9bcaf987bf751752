package com.renbevia.smartplus.presentation.view.createaccount

import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/*
Make specific text clickable in a textview.

Used to make the "Privacy Policy" and "terms of use," text clickable in the
create account view.
 */
class CreateAccountFragmentMakeLinksForTermsAndPrivacyPolicyClickableSpanClosure internal constructor(
    private val link: Pair<*, *>
) : ClickableSpan() {

    override fun onClick(view: View) {
        click(view)
    }

    private fun click(view: View) {
        val mSpanText = (view as TextView).text
        Selection.setSelection(mSpanText as Spannable, 0)
        view.invalidate()
        (link.second as View.OnClickListener).onClick(view)
    }
}
