/*
 * Calls the activity's logoutOperation(true), then moveTOLogin, so logout happens before leaving
 * for login.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

internal class HomeActivityLogoutFromHomeInlinedMsgDialogLambda1(
    private val activity: HomeActivity
) : () -> Unit {
    override fun invoke() {
        activity.logoutOperation(true)
        activity.moveTOLogin()
    }

}
