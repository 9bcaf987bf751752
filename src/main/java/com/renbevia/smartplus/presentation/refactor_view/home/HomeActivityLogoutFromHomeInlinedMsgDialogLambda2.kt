/*
 * Moves the activity to login without running its logout operation first.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

internal class HomeActivityLogoutFromHomeInlinedMsgDialogLambda2(
    private val activity: HomeActivity
) : () -> Unit {
    override fun invoke() {
        activity.moveTOLogin()
    }

}
