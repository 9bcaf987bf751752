package com.renbevia.smartplus.presentation.refactor_view

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.cloud.ThinCloudInitialiser
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountViewModel
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountViewModel.ErrorMsgType
import com.renbevia.smartplus.presentation.refactor_view.createaccount.VerificationViewModel
import com.renbevia.smartplus.presentation.refactor_view.forgetpassword.ForgetPasswordViewModel
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.util.UUID

/** The sign-in, sign-up and verification view models: field rules, and their branches on the cloud stand-in's answers. */
@RunWith(RobolectricTestRunner::class)
class SignInViewModelsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val email = "user-${UUID.randomUUID()}@example.com"

    @Before
    fun setUp() {
        ThinCloudServer.start()
        ThinCloudInitialiser(app).initialise()
    }

    private fun <T> LiveData<T>.await(): T {
        val end = System.currentTimeMillis() + 10_000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return value ?: throw AssertionError("no answer")
    }

    private fun createUser(address: String) {
        var done = false
        ThinCloudManager.createUser(address, "Secret1!", object : ITCManagerCallback {
            override fun responseSuccess(cmd: String, obj: Any?) { done = true }
            override fun responseError(cmd: String, code: Int, message: String?) { done = true }
        })
        while (!done) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    }

    @Test
    fun signInFieldErrorsAndCloudAnswers() {
        val model = LoginViewModel(app)
        assertFalse(model.validateFields(" ", "pw"))
        assertEquals(app.getString(R.string.error_email_empty), model.showMsg.value)
        assertFalse(model.validateFields("not-an-email", "pw"))
        assertEquals(app.getString(R.string.error_incorrect_username), model.showMsg.value)
        assertFalse(model.validateFields(email, ""))
        assertEquals(app.getString(R.string.error_password_empty), model.showMsg.value)
        assertTrue(model.validateFields(email, "pw"))

        // an account not verified yet: a new code is sent
        createUser(email)
        model.login(email, "Secret1!")
        assertEquals(true, model.mResendCode.await().first)

        // a wrong password
        val other = LoginViewModel(app)
        other.login(email, "Wrong1!")
        assertEquals(app.getString(R.string.invalid_username_password), other.networkError.await())
    }

    @Test
    fun signUpFieldErrorsAndCloudAnswers() {
        val model = CreateAccountViewModel(app)
        assertFalse(model.validateFields("", "Secret1!", "Secret1!"))
        assertEquals(ErrorMsgType.EMPTY_EMAIL, model.mInputError.value)
        assertFalse(model.validateFields("not-an-email", "Secret1!", "Secret1!"))
        assertEquals(ErrorMsgType.INVALID_USERNAME, model.mInputError.value)
        assertFalse(model.validateFields(email, "", ""))
        assertEquals(ErrorMsgType.EMPTY_PASSWORD, model.mInputError.value)
        assertFalse(model.validateFields(email, "secret", "secret"))
        assertEquals(ErrorMsgType.INVALID_PASSWORD, model.mInputError.value)
        assertFalse(model.validateFields(email, "Secret1!", "Secret2!"))
        assertEquals(ErrorMsgType.PASSWORDS_NOT_EQUAL, model.mInputError.value)
        assertTrue(model.validateFields(email, "Secret1!", "Secret1!"))

        model.createUser(email, "Secret1!")
        assertEquals(email, model.mUserSuccess.await().email())
        val again = CreateAccountViewModel(app)
        again.createUser(email, "Secret1!")
        assertEquals(app.getString(R.string.label_account_email_already_exists), again.mUserError.await())
    }

    @Test
    fun verificationAndForgotPasswordAnswers() {
        createUser(email)
        val wrong = VerificationViewModel(app)
        wrong.setCredentials(email, "Secret1!")
        wrong.verifyUser(email, "000000x")
        assertEquals(app.getString(R.string.correct_verification_code), wrong.mVerificationError.await())

        // an unverified account asking for a new password is sent to verification first
        val forgot = ForgetPasswordViewModel(app)
        forgot.forgotPassword(email)
        assertEquals(email, forgot.mAccountNeedVerified.await())

        val right = VerificationViewModel(app)
        right.setCredentials(email, "Secret1!")
        right.verifyUser(email, ThinCloudServer.lastCode(email))
        assertEquals(app.getString(R.string.user_created), right.mVerificationSuccess.await())
        assertEquals(true, right.mLoginSuccess.await())
    }
}
