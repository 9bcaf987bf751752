/*
 * Walks the sign-in pages of LoginActivity, reached from OnBoarding and MoreSpeaker, typing into
 * their fields against ThinCloudServer. Outcomes are read from snackbars, error labels, the
 * fragment in the container, the next started intent and the user rows in the Room database. Each
 * test uses a fresh random email, and account creates that account through ThinCloudManager,
 * either confirmed with the code the server last sent or left unconfirmed. idle polls the main
 * looper for up to ten seconds of wall time, sleeping between rounds. snackbar instead moves the
 * looper's clock so that one message has gone before the next is shown.
 */
package com.renbevia.smartplus.presentation.refactor_view.signin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renbevia.smartplus.R
import com.renbevia.smartplus.api.ITCManagerCallback
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.cloud.ThinCloudInitialiser
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountFragment
import com.renbevia.smartplus.presentation.refactor_view.createaccount.VerificationFragment
import com.renbevia.smartplus.presentation.refactor_view.forgetpassword.ForgetPasswordFragment
import com.renbevia.smartplus.presentation.refactor_view.onboarding.MoreSpeakerActivity
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.time.Duration
import java.util.UUID

/**
 * Jobs 3-5 from the program's start (OnBoarding -> "no smart speaker" -> MoreSpeaker -> "Local control" -> sign-in
 * pages), typing into the pages' fields against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test, so each test signs up a different address.
     */
    private val email = "user-${UUID.randomUUID()}@example.com"
    /**
     * Set by openSignIn; the helpers below read their views from it.
     */
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        // Starts ThinCloudServer and initialises the cloud SDK before every test, ahead of any
        // activity.
        ThinCloudServer.start()
        ThinCloudInitialiser(app).initialise()
        // Material queues a snackbar behind the one showing and holds the queued one weakly (a garbage collection
        // drops it); one an earlier test left showing never times out, as its timeout went with that test's looper
        val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        val snackbars = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(snackbars, null) }
    }

    /**
     * With the default condition this idles once and returns. Otherwise it repeats idle, check and
     * a 5 ms sleep until the condition holds or ten seconds pass, then throws AssertionError.
     */
    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out")
    }

    // the next activity started, permission requests left aside
    private fun next(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }

    private fun <T : Activity> follow(type: Class<T>): T {
        // Fails if nothing was started or if the intent names another class; the activity is built
        // with that same intent so its extras reach it.
        val intent = next()!!
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun openSignIn() {
        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // OnBoarding's button leads to MoreSpeakerActivity, whose local-control button opens
        // LoginActivity.
        onBoarding.findViewById<View>(R.id.doNotHaveASmartSpeaker)!!.performClick()
        follow(MoreSpeakerActivity::class.java).findViewById<View>(R.id.buttonLocalControl)!!.performClick()
        login = follow(LoginActivity::class.java)
    }

    private fun welcome(): Intent {
        var intent: Intent? = null
        // The intent may only arrive after a cloud answer, so next is polled inside idle.
        idle { intent = next(); intent != null }
        assertEquals(WelcomeActivity::class.java.name, intent!!.component!!.className)
        return intent!!
    }

    private fun type(id: Int, text: String?) = login.findViewById<EditText>(id)!!.setText(text)
    private fun click(id: Int) { login.findViewById<View>(id)!!.performClick(); idle() }
    /**
     * Returns null when the view is missing or not shown.
     */
    private fun shown(id: Int) = login.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()
    // the snackbar shown, read once it has slid in; the clock then moves on until it has gone, so the next one is not queued
    private fun snackbar(): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val text = login.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
        // Together with the 600 ms above, each call moves the clock 4.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        return text
    }
    /**
     * The fragment shown in the container, or null when no page was loaded.
     */
    private fun page() = login.supportFragmentManager.findFragmentById(R.id.container)
    /**
     * True once a row for this email has a non-empty access token.
     */
    private fun tokenStored() = AppDatabase.getInstance().userDao.users.any { it.email == email && !it.accessToken.isNullOrEmpty() }

    private fun signIn(address: String, password: String) {
        type(R.id.editTextEmail, address)
        type(R.id.editTextPassword, password)
        click(R.id.buttonLogin)
    }

    // an account made through the app's own cloud calls, confirmed with the code the stand-in sent or not
    private fun account(confirmed: Boolean) {
        // Counts both success and error answers, so the waits below only tell that the cloud has
        // replied.
        var answers = 0
        val callback = object : ITCManagerCallback {
            override fun responseSuccess(cmd: String, obj: Any?) { answers++ }
            override fun responseError(cmd: String, code: Int, message: String?) { answers++ }
        }
        ThinCloudManager.createUser(email, "Secret1!", callback)
        idle { answers == 1 }
        if (confirmed) {
            // The code is the last one ThinCloudServer recorded as sent to this email.
            ThinCloudManager.verifyUser(email, ThinCloudServer.lastCode(email), callback)
            idle { answers == 2 }
        }
    }

    @Test
    fun signInShowsFieldErrorsAndAWrongPasswordThenOpensWelcomeWithTheTokenStored() {
        account(confirmed = true)
        openSignIn()
        // With both fields empty the email error shows, so the email is checked first.
        signIn("", "")
        assertEquals(app.getString(R.string.error_email_empty), snackbar())
        signIn("not-an-email", "Secret1!")
        assertEquals(app.getString(R.string.error_incorrect_username), snackbar())
        signIn(email, "")
        assertEquals(app.getString(R.string.error_password_empty), snackbar())
        // A wrong password comes back from the cloud and shows in textViewError, not in a
        // snackbar.
        signIn(email, "Wrong1!!")
        idle { shown(R.id.textViewError) != null }
        assertEquals(app.getString(R.string.invalid_username_password), shown(R.id.textViewError))

        signIn(email, "Secret1!")
        // On the first sign-in, isFirstTimeLogin is true.
        assertTrue(welcome().getBooleanExtra("isFirstTimeLogin", false))
        assertTrue(tokenStored())
        // signed in, the sign-in screen goes straight on to Welcome without loading its page
        openSignIn()
        // No idle is needed because the intent has already been started; the default is true, so
        // reading false means the extra was set to false.
        assertEquals(false, next()!!.getBooleanExtra("isFirstTimeLogin", true))
        assertNull(page())
    }

    @Test
    fun signInOfAnUnconfirmedAccountResendsTheCodeAndOpensVerification() {
        account(confirmed = false)
        // The code sent at account creation, kept so a later comparison can show that a new one
        // was sent.
        val firstCode = ThinCloudServer.lastCode(email)
        openSignIn()
        signIn(email, "Secret1!")
        idle { page() is VerificationFragment }
        assertNotEquals(firstCode, ThinCloudServer.lastCode(email))
        assertEquals(app.getString(R.string.msg_verification_code_sent), snackbar())
        // back on the sign-in page, it stays there
        login.onBackPressed()
        idle()
        assertTrue(page() is LoginFragment)

        // Signing in again still leads to verification, where the newest code confirms the
        // account.
        signIn(email, "Secret1!")
        idle { page() is VerificationFragment }
        type(R.id.editTextVerificationCode, ThinCloudServer.lastCode(email))
        click(R.id.buttonVerify)
        // registered is set for an account confirmed during sign-in.
        assertTrue(welcome().getBooleanExtra("registered", false))
        assertTrue(tokenStored())
    }

    @Test
    fun createAccountGatedByTheTermsWithFieldErrorsThenVerifiedWithTheCodeSent() {
        openSignIn()
        click(R.id.textViewSignUp)
        assertTrue(page() is CreateAccountFragment)
        fun signUp(address: String, password: String, again: String) {
            type(R.id.editTextEmail, address)
            type(R.id.editTextPassword, password)
            type(R.id.editTextReEnterPassword, again)
            click(R.id.buttonSignUp)
        }
        signUp(email, "Secret1!", "Secret1!")
        assertNull(ThinCloudServer.lastCode(email)) // terms not agreed to: nothing sent
        // Agrees to the terms; the field checks below run only after this.
        click(R.id.checkboxValidation)
        signUp("", "Secret1!", "Secret1!")
        // Email errors show under textEmailAddress, and password errors under textReEnterPassword.
        assertEquals(app.getString(R.string.error_email_empty), shown(R.id.textEmailAddress))
        signUp("not-an-email", "Secret1!", "Secret1!")
        assertEquals(app.getString(R.string.error_incorrect_username), shown(R.id.textEmailAddress))
        signUp(email, "", "")
        assertEquals(app.getString(R.string.error_password_empty), shown(R.id.textReEnterPassword))
        signUp(email, "Secret1!", "Secret2!")
        assertEquals(app.getString(R.string.error_password_not_same), shown(R.id.textReEnterPassword))
        // These passwords match but fail the password rule: textPassword turns red and no mismatch
        // error shows.
        signUp(email, "secret12", "secret12")
        assertEquals(Color.RED, login.findViewById<TextView>(R.id.textPassword)!!.currentTextColor)
        assertNull(shown(R.id.textReEnterPassword))

        signUp(email, "Secret1!", "Secret1!")
        idle { page() is VerificationFragment }
        val code = ThinCloudServer.lastCode(email)
        // A fixed wrong code makes verify show the correct-code message in textViewError.
        type(R.id.editTextVerificationCode, "000000")
        click(R.id.buttonVerify)
        idle { shown(R.id.textViewError) != null }
        assertEquals(app.getString(R.string.correct_verification_code), shown(R.id.textViewError))
        // Resending makes the server record a new code, which is awaited before it is typed.
        click(R.id.textViewResendCode)
        idle { ThinCloudServer.lastCode(email) != code }
        type(R.id.editTextVerificationCode, ThinCloudServer.lastCode(email))
        click(R.id.buttonVerify)
        val welcome = welcome()
        // A new account confirmed here carries both registered and isFirstTimeLogin.
        assertTrue(welcome.getBooleanExtra("registered", false) && welcome.getBooleanExtra("isFirstTimeLogin", false))
        assertTrue(tokenStored())
    }

    @Test
    fun forgotPasswordSetsANewPasswordThatSignsIn() {
        account(confirmed = true)
        openSignIn()
        click(R.id.textViewForgotPassword)
        type(R.id.editTextEmailForgotPassword, email)
        // Submitting the email shows the reset layout on the same page.
        click(R.id.buttonSubmit)
        idle { login.findViewById<View>(R.id.linerLayoutResetPassword)!!.isShown }
        val boxes = listOf(R.id.editTextVerificationCodeOne, R.id.editTextVerificationCodeTwo, R.id.editTextVerificationCodeThree,
            R.id.editTextVerificationCodeFour, R.id.editTextVerificationCodeFive, R.id.editTextVerificationCodeSix)
        // Types one digit per box from the last code sent.
        ThinCloudServer.lastCode(email)!!.forEachIndexed { i, digit -> type(boxes[i], digit.toString()) }
        type(R.id.editTextResetNewPassword, "Newpass2!")
        type(R.id.editTextResetRetypePassword, "Newpass2!")
        click(R.id.buttonResetPassword)
        idle { page() is LoginFragment }
        // After the reset, the login page is back with a success snackbar.
        assertEquals(app.getString(R.string.label_password_change_success), snackbar())

        signIn(email, "Newpass2!")
        assertTrue(welcome().getBooleanExtra("isFirstTimeLogin", false))
    }

    @Test
    fun forgotPasswordOfAnUnconfirmedAccountVerifiesItFirst() {
        account(confirmed = false)
        openSignIn()
        click(R.id.textViewForgotPassword)
        type(R.id.editTextEmailForgotPassword, email)
        click(R.id.buttonSubmit)
        // An unconfirmed email goes to VerificationFragment first; after verifying,
        // ForgetPasswordFragment returns and a second submit reaches the reset layout.
        idle { page() is VerificationFragment }
        type(R.id.editTextVerificationCode, ThinCloudServer.lastCode(email))
        click(R.id.buttonVerify)
        idle { page() is ForgetPasswordFragment }
        assertEquals(app.getString(R.string.reset_password), shown(R.id.forgetPasswordTitle))
        click(R.id.buttonSubmit)
        idle { login.findViewById<View>(R.id.linerLayoutResetPassword)!!.isShown }
    }
}
