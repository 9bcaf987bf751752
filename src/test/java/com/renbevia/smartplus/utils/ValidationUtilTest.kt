/*
 * Robolectric tests fixing which emails and passwords ValidationUtil accepts, with one rejected
 * sample per rule.
 */
package com.renbevia.smartplus.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidationUtilTest {

    @Test
    fun emailMustBeAnAddress() {
        assertTrue(ValidationUtil.emailValidationCheck("jane.doe@example.com"))
        assertFalse(ValidationUtil.emailValidationCheck("jane.doe"))
        // Rejected for a missing domain, and the next for a space in the local part.
        assertFalse(ValidationUtil.emailValidationCheck("jane@"))
        assertFalse(ValidationUtil.emailValidationCheck("jane doe@example.com"))
    }

    @Test
    fun passwordNeedsEightCharsWithUpperLowerDigitAndSpecial() {
        assertTrue(ValidationUtil.passwordValidationCheck("Secret#123"))
        // Each rejected password breaks one rule: "Sec#1a" has all four kinds of character but
        // only 6 characters, then come no upper, no lower, no digit and no special character.
        assertFalse(ValidationUtil.passwordValidationCheck("Sec#1a"))
        assertFalse(ValidationUtil.passwordValidationCheck("secret#123"))
        assertFalse(ValidationUtil.passwordValidationCheck("SECRET#123"))
        assertFalse(ValidationUtil.passwordValidationCheck("Secret#abc"))
        assertFalse(ValidationUtil.passwordValidationCheck("Secret1234"))
    }
}
