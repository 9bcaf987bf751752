package com.renbevia.smartplus

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer

/** The program starts from its manifest to OnBoarding; a set-up user goes straight on to Welcome. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun launch(): OnBoardingActivity {
        // The !! fails the test outright if the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(OnBoardingActivity::class.java.name, launcher.component!!.className)
        // setup() takes the activity through create, start and resume, so whatever OnBoarding
        // starts on opening is already queued.
        return Robolectric.buildActivity(OnBoardingActivity::class.java, launcher).setup().get()
    }

    // the app's own activities started (the system's permission request aside)
    private fun startedScreens(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.component != null }.toList()

    @Test
    fun startsFromTheManifestToOnBoarding() {
        assertTrue(app is SmartPlusApplication)
        val onBoarding = launch()
        // the application's Dagger graph injected the screen
        assertNotNull(onBoarding.mBleWrapper)
        assertFalse(onBoarding.isFinishing)
        // Empty means OnBoarding stayed on screen without starting any of the app's own
        // activities.
        assertTrue(startedScreens(onBoarding).isEmpty())
    }

    @Test
    fun storedSetUpUserGoesStraightToWelcome() {
        // The user row and the user_id preference are both written before launch, so OnBoarding
        // sees them when it is created.
        AppDatabase.getInstance().userDao.insertUser(UserEntity().apply {
            userId = "local"
            networkJson = "{\"meshName\":\"Network_1\"}"
        })
        // commit() writes synchronously, so the value is stored before launch runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", "local").commit()

        val onBoarding = launch()

        assertTrue(onBoarding.isFinishing)
        // single() fails if zero or several screens were started.
        val next = startedScreens(onBoarding).single()
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("isFirstTimeLogin", true))
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, next).setup().get()
        assertNotNull(welcome.mBleWrapper)
    }
}
