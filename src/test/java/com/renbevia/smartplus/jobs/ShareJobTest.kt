package com.renbevia.smartplus.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.refactor_view.qrcode.ImportNetworkActivity
import com.renbevia.smartplus.presentation.refactor_view.qrcode.ShareNetworkActivity
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.ThinCloudServer
import java.io.File

/**
 * Job 19 from Home's drawer: the account is shared as a QR code, the scanner opens for an import, the log file goes
 * out by e-mail. (The legal pages are in HomeJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class ShareJobTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            ThinCloudServer.start()
        }
    }

    @get:Rule
    val program = Program()

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun theAccountIsSharedAsAQrCodeAndTheLogGoesByEmail() {
        val home = program.signInToHome()
        val menu = home.findViewById<NavigationView>(R.id.navigationView).menu
        // (the share and import items are hidden in the drawer as the code has it; their handlers are reached)
        menu.performIdentifierAction(R.id.navShareNetwork, 0)
        val share = program.next() as ShareNetworkActivity
        val qrCode = share.findViewById<ImageView>(R.id.qrcode_image)
        assertTrue(program.until { qrCode.isShown })
        val userId = PreferenceManager.getDefaultSharedPreferences(program.app).getString("user_id", "")
        val token = AppDatabase.getInstance().userDao.users.single { it.userId == userId }.accessToken
        val (id, accessToken, time) = decode((qrCode.drawable as BitmapDrawable).bitmap).split(",")
        assertEquals(listOf(userId, token), listOf(id, accessToken))
        assertTrue(time.matches(Regex("\\d{8} \\d\\d:\\d\\d:\\d\\d")))
        program.close(share)

        menu.performIdentifierAction(R.id.navImportNetwork, 0)
        assertEquals(ImportNetworkActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)

        // an e-mail app is installed: the log file is attached
        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        shadowOf(program.app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(program.app.packageManager).addIntentFilterForActivity(mailApp,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        menu.performIdentifierAction(R.id.help, 0)
        var sent: Intent? = null
        assertTrue(program.until { sent = shadowOf(program.app).nextStartedActivity; sent?.action == Intent.ACTION_SEND })
        val log = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.renbevia.smartplus.fileprovider/files/ApplicationLog/Log.txt", log.toString())
        assertTrue(File(program.app.filesDir, "ApplicationLog/Log.txt").readText().contains("Send the log file by e-mail"))
    }
}
