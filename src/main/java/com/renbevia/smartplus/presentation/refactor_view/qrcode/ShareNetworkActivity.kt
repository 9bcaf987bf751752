/*
 * Shows a QR code built from the user id stored in default shared preferences, that user's access
 * token and the current time, and refreshes it every 15 seconds while the screen is visible.
 * onCreate creates the Timer and a first TimerTask, onStart schedules the task, onStop cancels it
 * and prepares a replacement, and onDestroy cancels the Timer. Each tick runs on the timer thread
 * and hands its payload to updateQrCode. The bitmap is rendered on an IO coroutine and posted to
 * the main thread, which hides the loading text and shows the image.
 */
package com.renbevia.smartplus.presentation.refactor_view.qrcode

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.LogUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareNetworkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_network)

        findViewById<Toolbar>(R.id.toolbar).let { toolbar ->
            toolbar.setNavigationOnClickListener { _ -> finish() }
            toolbar.title = getString(R.string.share_network)
            toolbar.setTitleTextColor(toolbar.resources.getColor(R.color.white))
        }

        // Both the timer and the first task must exist before onStart schedules them.
        timer = Timer()
        timerTask = createTimerTask()
    }

    // A TimerTask can only be scheduled once, so each start needs a fresh one
    private fun createTimerTask(): TimerTask = object : TimerTask() {
        override fun run() {
            val defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
            // A missing preference becomes an empty id, which matches only a user whose userId is
            // also empty.
            val userId = defaultSharedPreferences.getString("user_id", "").orEmpty()
            var userEntity: UserEntity? = null
            // The first matching user wins, so duplicate ids resolve to the earlier entry. If no
            // user matches, the token stays empty.
            for (user in AppDatabase.instance.userDao.users) {
                if (userId == user.userId) {
                    userEntity = user
                    break
                }
            }
            val currentTime = simpleDateFormat.format(Date());
            val accessToken = userEntity?.accessToken ?: ""
            // QR payload: user id, access token and generation time
            val qrcodeText = "$userId,$accessToken,$currentTime"
            updateQrCodeView(qrcodeText)
        }
    }

    override fun onStart() {
        super.onStart()
        // A delay of 0 shows a code at once, then it repeats every 15000 ms.
        timer.schedule(timerTask, 0, TimeUnit.SECONDS.toMillis(15))
    }

    override fun onStop() {
        super.onStop()
        // A cancelled TimerTask cannot be scheduled again, so a new one is made for the next
        // onStart. The Timer stays alive until onDestroy.
        timerTask.cancel()
        timerTask = createTimerTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    private fun updateQrCodeView(qrCodeText: String) {
        updateQrCode(qrCodeText) {
            findViewById<TextView>(R.id.loading_text).visibility = View.GONE
            findViewById<ImageView>(R.id.qrcode_image).apply {
                visibility = View.VISIBLE
                setImageBitmap(it)
            }
        }
    }

    private fun updateQrCode(qrCodeText: String, cb: (Bitmap) -> Unit) {
        // Encoding runs off the main thread, and lifecycleScope cancels the coroutine when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val qrCode = generateQRCode(qrCodeText)
                qrCode?.let {
                    // Views are touched only on the main thread.
                    withContext(Dispatchers.Main) {
                        cb(qrCode)
                    }
                }
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        }
    }

    private lateinit var timer: Timer
    lateinit var timerTask: TimerTask
    private val simpleDateFormat = SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);

    @Throws(WriterException::class)
    fun generateQRCode(content: String): Bitmap? {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 512, 512)
        val w = matrix.width
        val h = matrix.height
        // The bitmap is sized from the matrix that is returned rather than from the requested 512.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)


        val numProcessors = 8
        val executor = Executors.newFixedThreadPool(numProcessors)
        // Each column is one task on the 8-thread pool, and the latch counts one per column. await
        // returns only after all w columns are written.
        val latch = CountDownLatch(w)
        for (x in 0 until w) {
            executor.execute on@{
                try {
                    for (y in 0 until h) {
                        bitmap.setPixel(
                            x,
                            y,
                            if (matrix[x, y]) 0xff000000.toInt() else 0xffffffff.toInt()
                        )
                    }
                } finally {
                    // Counting down in finally keeps await from hanging if a column throws.
                    latch.countDown()
                }
            }
        }

        try {
            latch.await()
        } catch (e: InterruptedException) {
            // ignored
        }
        // Each call creates its own pool, and shutdown lets its threads exit.
        executor.shutdown()

        LogUtil.w("execute finish")
        return bitmap
    }
}
