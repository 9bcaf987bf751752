/*
 * Dialog button handler, kept as a single shared object, that only dismisses its dialog.
 */
package com.renbevia.smartplus.presentation.view.home

import android.content.DialogInterface

internal object HomeActivityShowVersionCheckDialogClosure1x2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
