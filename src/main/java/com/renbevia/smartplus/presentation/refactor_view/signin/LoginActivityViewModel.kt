package com.renbevia.smartplus.presentation.refactor_view.signin

import androidx.lifecycle.ViewModel

/**
 * Shared by the sign-in pages of LoginActivity: the account whose e-mail has just been verified
 * on the way to resetting its password.
 */
class LoginActivityViewModel : ViewModel() {
    var verifiedAccount: String? = null
}
