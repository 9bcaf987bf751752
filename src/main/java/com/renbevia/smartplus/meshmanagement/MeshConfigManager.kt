package com.renbevia.smartplus.meshmanagement

import androidx.fragment.app.DialogFragment
import com.renbevia.smartplus.data.MeshConfig
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import kotlinx.coroutines.flow.MutableStateFlow

/** The mesh configuration fetched at start (the "new app available" notice) and its dialog. */
object MeshConfigManager {
    val meshConfigFlow = MutableStateFlow(MeshConfig())

    /** A forced update keeps its dialog up after "yes"; "no" is the caller's to handle (e.g. closing). */
    fun getNewApplicationDialog(
        isForce: Boolean,
        title: String,
        message: String,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ): DialogFragment? {
        val dialog = ConfirmationDialog.newInstance(title, message, dismissAfterClick = !isForce)
        dialog.setDialogDelegate(object : ConfirmationDialog.ConfirmationDialogDelegate {
            override fun onYesClicked() {
                positiveAction()
            }

            override fun onNoClicked() {
                negativeAction()
            }
        })
        return dialog
    }
}
