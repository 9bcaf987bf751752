/*
 * Signs one random address up twice, each time through a new CreateAccountViewModel. The first
 * attempt must post a user on mUserSuccess, and the second must post the already-exists text on
 * mUserError. Each answer is awaited by idling the main looper.
 */
package com.renbevia.smartplus.presentation.refactor_view

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.renbevia.smartplus.R
import com.renbevia.smartplus.cloud.ThinCloudInitialiser
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.util.UUID

/** The sign-up view model's branch on the cloud's answer for an address already signed up (the screens' paths are in SignInJobsTest). */
@RunWith(RobolectricTestRunner::class)
class SignInViewModelsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A random address per test instance, so both sign-ups in the test share one address that no
     * other instance uses.
     */
    private val email = "user-${UUID.randomUUID()}@example.com"

    @Before
    fun setUp() {
        ThinCloudServer.start()
        ThinCloudInitialiser(app).initialise()
    }

    /**
     * Polls for up to ten seconds. Each round idles the main looper so posted LiveData values
     * land, then sleeps 5 ms so background work runs. Because null means no answer yet, a LiveData
     * whose real answer is null ends in "no answer".
     */
    private fun <T> LiveData<T>.await(): T {
        val end = System.currentTimeMillis() + 10_000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return value ?: throw AssertionError("no answer")
    }

    @Test
    fun anAddressAlreadySignedUpIsRefused() {
        val model = CreateAccountViewModel(app)
        model.createUser(email, "Secret1!")
        assertEquals(email, model.mUserSuccess.await().email())
        val again = CreateAccountViewModel(app)
        again.createUser(email, "Secret1!")
        assertEquals(app.getString(R.string.label_account_email_already_exists), again.mUserError.await())
    }
}
