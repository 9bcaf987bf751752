/*
 * The confirm action for logout. It logs the event, runs the activity's logout step, blanks the
 * stored access token and the saved user_id, opens the login screen, and dismisses the dialog, in
 * that order.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.presentation.refactor_view.dialog.MessageDialog
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.logfile.FileWrite

import kotlin.jvm.internal.Lambda

internal class ProfileActivityOnClickInlinedMsgDialogLambda1(private val dialog: MessageDialog, private val activity: ProfileActivity) :
    Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        FileWrite.getInstance().save("LogOut user", FileWrite.Level.INFO)
        activity.logoutOperation()
        // With no userBean, the database update is skipped and the preferences are still cleared.
        activity.userBean?.let {
            it.accessToken = ""
            AppDatabase.getInstance().userDao.updateUser(it)
        }
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val editor = sharedPreferences.edit()
        editor.putString(
            "user_id",
            ""
        )
        // apply changes the in-memory value at once and writes to disk in the background, so later
        // reads already see the empty user_id.
        editor.apply()
        activity.moveTOLogin()
        dialog.dismiss()
    }
}
