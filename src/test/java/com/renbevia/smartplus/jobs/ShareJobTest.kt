/*
 * Follows the drawer's share and import paths across two simulated phones in one process. The
 * first test signs in and waits until the room reaches the cloud's meshNetwork file. It then
 * decodes the QR bitmap with ZXing, checks its three comma-separated fields, and has the help item
 * send the log through a registered mail activity. Next it clears the session, the mesh and the
 * stored users, and feeds the decoded text back as the import scan result, expecting the cloud's
 * room on the new Home. The second test feeds a plain URL and expects nothing to start.
 */
package com.renbevia.smartplus.jobs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI
import com.cypress.le.mesh.meshframework.SimulatedMesh
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.renbevia.smartplus.Program
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.presentation.refactor_view.qrcode.ImportNetworkActivity
import com.renbevia.smartplus.presentation.refactor_view.qrcode.ShareNetworkActivity
import com.renbevia.smartplus.room.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * From Home's drawer: the account is shared as a QR code, another phone scans it and gets the account's
 * network, the log file goes out by e-mail. (The legal pages are in HomeJobTest.)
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

    /**
     * Copies the ARGB pixels into an int array row by row, with the stride equal to the width, for
     * RGBLuminanceSource. HybridBinarizer turns them into black and white, and decode throws a
     * ZXing exception when no code can be read.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // read as the clean code it is (the finder-pattern search misreads some codes)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun theNetworkIsSharedAsAQrCodeAndImportedOnAnotherPhoneAndTheLogGoesByEmail() {
        // the owner's phone: a room in the account's network, which goes up to the cloud
        val owner = program.signInToHome()
        MeshEngineManager.shared.mEngine.createGroup("Kitchen")
        // Polls the cloud's copy of the network file until it contains the room, so the QR code
        // shares a network that already holds Kitchen. A null body counts as not yet.
        assertTrue(program.until { ThincloudAPI.getInstance().spec.getSelfFile("meshNetwork").execute().body()?.string()?.contains("Kitchen") == true })
        val menu = owner.findViewById<NavigationView>(R.id.navigationView).menu
        // (the share and import items are hidden in the drawer as the code has it; their handlers are reached)
        menu.performIdentifierAction(R.id.navShareNetwork, 0)
        val share = program.next() as ShareNetworkActivity
        val qrCode = share.findViewById<ImageView>(R.id.qrcode_image)
        assertTrue(program.until { qrCode.isShown })
        // The expected fields come from the stored user id and that user's access token; single
        // throws unless exactly one stored user matches.
        val userId = PreferenceManager.getDefaultSharedPreferences(program.app).getString("user_id", "")
        val token = AppDatabase.getInstance().userDao.users.single { it.userId == userId }.accessToken
        val qrText = decode((qrCode.drawable as BitmapDrawable).bitmap)
        // Destructuring needs at least three fields. The third is a timestamp shaped as 8 digits,
        // a space and hh:mm:ss, which the regex checks without fixing its value.
        val (id, accessToken, time) = qrText.split(",")
        assertEquals(listOf(userId, token), listOf(id, accessToken))
        assertTrue(time.matches(Regex("\\d{8} \\d\\d:\\d\\d:\\d\\d")))
        program.close(share)

        // an e-mail app is installed: the log file is attached
        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        // Registers an activity for ACTION_SEND in the default category, so the send intent has a
        // handler to resolve to.
        shadowOf(program.app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(program.app.packageManager).addIntentFilterForActivity(mailApp,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        menu.performIdentifierAction(R.id.help, 0)
        var sent: Intent? = null
        // Each poll consumes the next started activity; the loop keeps the last one read and stops
        // at the first ACTION_SEND.
        assertTrue(program.until { sent = shadowOf(program.app).nextStartedActivity; sent?.action == Intent.ACTION_SEND })
        val log = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The attachment is a FileProvider content URI for files/ApplicationLog/Log.txt, and the
        // file itself must hold the line the help action writes.
        assertEquals("content://com.renbevia.smartplus.fileprovider/files/ApplicationLog/Log.txt", log.toString())
        assertTrue(File(program.app.filesDir, "ApplicationLog/Log.txt").readText().contains("Send the log file by e-mail"))
        program.close(owner)

        // another phone, on local control, scans the code: it signs in to the account and gets its network
        ThincloudSDK.logout()
        SimulatedMesh.reset()
        AppDatabase.getInstance().userDao.users.forEach { AppDatabase.getInstance().userDao.deleteUser(it) }
        val home = program.localControlToHome()
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navImportNetwork, 0)
        val scan = program.nextIntent()!!
        assertEquals(ImportNetworkActivity::class.java.name, scan.component!!.className)
        // Hands the text to Home as if the scanner activity had returned it under the SCAN_RESULT
        // extra.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", qrText))
        // The first activity started after the scan is passed over; the test expects the second
        // one to be a HomeActivity.
        program.next()
        val rooms = (program.next() as HomeActivity).findViewById<RecyclerView>(R.id.recyclerViewRooms)
        assertTrue(program.until { rooms.childCount == 1 })
        assertEquals("Kitchen", rooms.getChildAt(0).findViewById<TextView>(R.id.textViewName).text)
    }

    @Test
    fun aQrCodeThatHoldsNoSessionLeavesHomeAsACancelledScanDoes() {
        val home = program.localControlToHome()
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navImportNetwork, 0)
        // A URL is not the three-field text the share screen produces; Home must neither finish
        // nor start anything.
        shadowOf(home).receiveResult(program.nextIntent()!!, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://example.org/menu"))
        assertFalse(home.isFinishing)
        assertNull(program.nextIntent())
    }
}
