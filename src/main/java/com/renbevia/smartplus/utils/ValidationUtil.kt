package com.renbevia.smartplus.utils

import android.util.Patterns

object ValidationUtil {

    fun emailValidationCheck(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    // The cloud's password policy: at least 8 characters with an upper-case letter, a lower-case
    // letter, a digit and one of Constants.SPECIAL_CHARCHTER.
    fun passwordValidationCheck(password: String): Boolean {
        return password.length >= 8 &&
                password.any { it.isUpperCase() } &&
                password.any { it.isLowerCase() } &&
                password.any { it.isDigit() } &&
                Regex(Constants.SPECIAL_CHARCHTER).containsMatchIn(password)
    }
}
