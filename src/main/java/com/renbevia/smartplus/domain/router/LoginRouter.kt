/*
 * Sends the user to the welcome screen, marked as a first-time login, then closes the calling
 * activity.
 */
package com.renbevia.smartplus.domain.router

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.renbevia.smartplus.presentation.view.welcome.WelcomeActivity
import javax.inject.Inject

class LoginRouter @Inject constructor() {

    fun navigateToWelcome(context: FragmentActivity?) {
        val welcomeIntent = Intent(context, WelcomeActivity::class.java).apply {
            putExtra("isFirstTimeLogin", true)
        }

        // With a null activity nothing starts or finishes; finishing the caller keeps Back from
        // returning to it.
        context?.startActivity(welcomeIntent)
        context?.finish()
    }

}
