/*
 * Exercises ProfileActivity against ThinCloudServer with a user signed in by SignedInUser.
 * openProfile signs in and remembers the email, and profile builds the activity and waits until
 * that email is on screen, so a test can call profile again later with the same account. Steps
 * that go to the cloud are awaited with until, idle or the blocking call helper. Their results are
 * checked in three places: the screen, the cloud's answers, and the local Room database and
 * preferences. Logout and delete both end by starting OnBoardingActivity and finishing the
 * profile.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import co.welvevio.thincloud.tcsdk.thincloud.models.User
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SignedInUser
import com.renbevia.smartplus.SignedInUser.call
import com.renbevia.smartplus.SignedInUser.idle
import com.renbevia.smartplus.SignedInUser.until
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeViewModel
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import standin.cloud.ThinCloudServer

/** The profile screen (started by Intent): name, password change with a code, network export, logout, delete account. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartPlusApplication>()
    /**
     * Only openProfile sets this; profile reads it, so calling profile first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var email: String

    private fun openProfile(): ProfileActivity {
        email = SignedInUser.signIn(app)
        return profile()
    }

    private fun profile(): ProfileActivity {
        // setup runs create, start, post-create, resume and visible; the shown email is then
        // awaited by polling.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        until("account shown") { profile.findViewById<TextView>(R.id.textViewEmail).text.toString() == email }
        return profile
    }

    private fun ProfileActivity.click(id: Int) = findViewById<View>(id).performClick()

    // the MessageDialog's "yes"
    private fun ProfileActivity.confirm() {
        // Lets pending fragment transactions run so the dialog is attached; single throws unless
        // exactly one DialogFragment is present.
        idle()
        (supportFragmentManager.fragments.single { it is DialogFragment }).requireView().findViewById<TextView>(R.id.btn_yes).performClick()
    }

    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun namePasswordExportAndLogout() {
        val profile = openProfile()

        profile.click(R.id.imageViewName)
        val nameDialog = ShadowDialog.getLatestDialog()
        nameDialog.type(R.id.editTextFName, "Ada")
        nameDialog.type(R.id.editTextLName, "Lovelace")
        nameDialog.findViewById<TextView>(R.id.textViewUpdate).performClick()
        until("name saved") { profile.findViewById<TextView>(R.id.textViewDetails).text.toString() == "Ada Lovelace" }
        // The result of call is cast to Response<User>, a generic cast the compiler cannot check.
        @Suppress("UNCHECKED_CAST")
        assertEquals("Ada\$\$Lovelace", (call { ThinCloudManager.getUser(it) } as Response<User>).body()!!.name())
        assertEquals("Lovelace", AppDatabase.getInstance().userDao.users.single { it.email == email }.lastName)

        // a code is mailed; a wrong one is refused, the right one changes the password
        profile.click(R.id.textViewChangePassword)
        val passwordDialog = ShadowDialog.getLatestDialog()
        until("code mailed") { ThinCloudServer.lastCode(email) != null }
        passwordDialog.type(R.id.editTextNPassword, "New1!")
        passwordDialog.type(R.id.editTextRNPassword, "New1!")
        // Six one-character boxes: submit puts code[i] into box i, so the code needs at least six
        // characters.
        val boxes = listOf(R.id.editTextVC_One, R.id.editTextVC_Two, R.id.editTextVC_Three, R.id.editTextVC_Four, R.id.editTextVC_Five, R.id.editTextVC_Six)
        fun submit(code: String) {
            boxes.forEachIndexed { i, box -> passwordDialog.type(box, code[i].toString()) }
            passwordDialog.findViewById<TextView>(R.id.textViewPUpdate).performClick()
        }
        // Sends "000000" unless that is the real code, in which case "111111" is sent, so the
        // first try is always wrong.
        submit("000000".takeIf { it != ThinCloudServer.lastCode(email) } ?: "111111")
        // Allows two seconds for the refusal to come back; the dialog must still be open
        // afterwards.
        idle(2000)
        assertTrue(passwordDialog.isShowing)
        submit(ThinCloudServer.lastCode(email))
        until("password changed") { !passwordDialog.isShowing }
        // Logging in with the new password returns a non-null answer.
        assertTrue(call { ThinCloudManager.loginUser(email, "New1!", it) } != null)

        profile.click(R.id.btPrintNetwork)
        // The export is a file in filesDir whose name starts with LocalJson; the single call that
        // follows fails if there are several such files.
        until("network exported") { app.filesDir.list()!!.any { it.startsWith("LocalJson") } }
        val export = app.filesDir.listFiles()!!.single { it.name.startsWith("LocalJson") }
        assertTrue(export.readText().contains(MeshEngineManager.shared.mEngine.mNetworkName))

        profile.click(R.id.btLogoutProfile)
        profile.confirm()
        idle(1000)
        assertEquals(OnBoardingActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertTrue(profile.isFinishing)
        // After logout user_id holds the empty string and is not removed: a missing key would
        // return the default null and fail this check.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", null))
        // The user's row stays in the database, with its access token blanked.
        assertEquals("", AppDatabase.getInstance().userDao.users.first { it.email == email }.accessToken)
    }

    @Test
    fun deleteAccountAfterASecondSignInRemovesTheUserFromThePhoneAndTheCloud() {
        // signed in, logged out from Profile, signed in again with the same account (Welcome opens its network)
        val first = openProfile()
        first.click(R.id.btLogoutProfile)
        first.confirm()
        until("logged out") { first.isFinishing }
        // Signs in again directly through ThinCloudManager with SignedInUser's password constant.
        call { ThinCloudManager.loginUser(email, SignedInUser.PASSWORD, it) }
        val welcome = WelcomeViewModel(app)
        // manuallyLogin is set before loadNetwork; the test then waits until mInitializeSuccess
        // holds a pair whose first value is true.
        welcome.manuallyLogin = true
        welcome.loadNetwork()
        until("network opened") { welcome.mInitializeSuccess.value?.first == true }

        val profile = profile()
        profile.click(R.id.btDeleteAccount)
        profile.confirm()
        until("account deleted") { profile.isFinishing }
        assertEquals(OnBoardingActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertFalse(AppDatabase.getInstance().userDao.users.any { it.email == email })
        // A refused login comes out of call as an exception, so runCatching keeps it for its
        // message to be read.
        val signIn = runCatching { call { ThinCloudManager.loginUser(email, SignedInUser.PASSWORD, it) } }
        assertTrue(signIn.exceptionOrNull()!!.message!!.contains("Incorrect username or password"))
        // the next start shows OnBoarding (it does not go on to Welcome)
        val start = Program().launch()
        assertTrue(start is OnBoardingActivity)
        assertFalse(start.isFinishing)
    }
}
