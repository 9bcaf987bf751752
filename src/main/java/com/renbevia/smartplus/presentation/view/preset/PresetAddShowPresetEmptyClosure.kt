/*
 * Singleton click handler for a dialog button that only dismisses the dialog.
 */
package com.renbevia.smartplus.presentation.view.preset

import android.content.DialogInterface

object PresetAddShowPresetEmptyClosure : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }

}
