/*
 * The confirm action for deleting the user. It logs the request, calls manageUIComponent(true) on
 * the dialog, and asks the view model to delete the user, leaving the dialog open.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import com.renbevia.smartplus.presentation.refactor_view.dialog.MessageDialog
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlin.jvm.internal.Lambda

internal class ProfileActivityOnClickInlinedMsgDialogLambda2(private val dialog: MessageDialog, private val activity: ProfileActivity) :
    Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        FileWrite.getInstance().save("delete user", FileWrite.Level.INFO)
        dialog.manageUIComponent(true)
        activity.mViewModel.deleteUser()
    }
}
