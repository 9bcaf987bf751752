/*
 * Serves as the app's entry screen. It either sends a user who already has a stored access token
 * straight to the welcome screen, or shows a set of setup buttons chosen by build region. onCreate
 * reads the first stored user from the Room database, then inflates the layout and runs the init,
 * region-visibility and permission steps in that order, since each of them looks up views that
 * exist only after setContentView. Storage and fine-location permissions are requested together
 * under request code 100, and onRequestPermissionsResult closes the screen when location is
 * refused. Every registered button is routed through the single onClick, which starts another
 * activity or opens a web page, and two seconds after start the launch details are written to the
 * log file.
 */
package com.renbevia.smartplus.presentation.view.onboarding

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.R
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.view.alexahomekit.AlexaHomeKitActivity
import com.renbevia.smartplus.presentation.view.applehomekit.AppleHomeKitActivity
import com.renbevia.smartplus.presentation.view.onboarding.googlehome.GoogleHomeActivity
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity
import com.renbevia.smartplus.presentation.view.welcome.WelcomeActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.utils.Utility

import dagger.android.AndroidInjection

import java.util.Locale

class OnBoardingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Checked on every launch by checkPermissions, which requests only the ones still missing, so
     * a device that already granted storage is asked for location alone.
     */
    private var permissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Set to the first stored user's email when one exists and ifNoClicked is false; otherwise it
     * stays empty.
     */
    private var mEmailId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected members are in place when
        // BaseActivity's own onCreate executes.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // When a caller passes ifNoClicked as true, the auto-forward below is skipped and the
        // onboarding buttons show even for a stored user.
        val ifNo = intent.getBooleanExtra("ifNoClicked", false)
        if (AppDatabase.getInstance().userDao.users.isNotEmpty() && !ifNo) {
            mEmailId = AppDatabase.getInstance().userDao.users[0].email
            // Only a non-empty access token counts as signed in; a stored user whose token is ""
            // still gets the onboarding screen.
            if (AppDatabase.getInstance().userDao.users[0].accessToken != "") {
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.putExtra("isFirstTimeLogin", false)
                startActivity(intent)
                // Finishing removes this screen from the back stack, so pressing back from the
                // welcome screen does not return here.
                finish()
            }
        }
        setContentView(R.layout.activity_onboarding)
        initMembers()
        initView()
        initListener()
        buttonSelections()
        checkPermissions()
        setUpForUS()
        // The no-argument Handler posts to the current (main) thread's looper, so these three log
        // entries are written 2000 ms later on the UI thread.
        Handler().postDelayed({
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "App",
                "Info",
                "--------------Application launched.---------------"
            )
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "App",
                "Info",
                "Model : ${Build.MODEL}  Version : ${Build.VERSION.SDK_INT}"
            )
            Utility.storeLogToTextFile(
                Utility.getTimeFromSystem(),
                "App",
                "Info",
                " Version : ${getVersionCodeOfApplication()}"
            )
        }, 2000)
    }

    /**
     * Runs after buttonSelections, so when isUSBuild is true its GONE overrides any VISIBLE set
     * there for the bluetooth-support block; other builds hide the wifi-product label and button
     * instead.
     */
    private fun setUpForUS() {
        if (Utility.isUSBuild()) {
            val relativeLayout: LinearLayout = findViewById(R.id.relative_bluetooth_supports)
            relativeLayout.visibility = View.GONE
        } else {
            val wifiProduct: TextView = findViewById(R.id.labelWifiProduct)
            wifiProduct.visibility = View.GONE
            val buttonWifiProduct: Button = findViewById(R.id.buttonWifiProduct)
            buttonWifiProduct.visibility = View.GONE
        }
    }

    /**
     * EU builds show the bluetooth-support block and the EU button group, and every other build
     * shows the US group.
     */
    private fun buttonSelections() {
        if (Utility.isEUBuild()) {
            val relativeLayout: LinearLayout = findViewById(R.id.relative_bluetooth_supports)
            relativeLayout.visibility = View.VISIBLE
            val relativeLayout1: RelativeLayout = findViewById(R.id.relativeOnBoardingEU)
            relativeLayout1.visibility = View.VISIBLE
        } else {
            val relativeLayout: RelativeLayout = findViewById(R.id.relativeOnBoardingUS)
            relativeLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returns false when a request dialog was launched and true when all three permissions were
     * already granted. Example: with storage granted and location missing, only
     * ACCESS_FINE_LOCATION is requested, and the method returns false.
     */
    private fun checkPermissions(): Boolean {
        val listPermissionsNeeded = ArrayList<String>()
        permissions.indices
            .filterNot {
                ContextCompat.checkSelfPermission(
                    this,
                    permissions[it]
                ) == PackageManager.PERMISSION_GRANTED
            }
            .forEach {
                listPermissionsNeeded.add(permissions[it])
            }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                100
            )
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            100 -> {
                val locationIndex = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)
                // Example: requested [WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION] with results
                // [GRANTED, DENIED] gives locationIndex 1, so the screen finishes. A storage-only
                // denial keeps it open, and if location was not requested the index is -1 and is
                // ignored. An empty result array, as from an interrupted request, also finishes.
                if (grantResults.isEmpty() || (locationIndex in grantResults.indices && grantResults[locationIndex] != PackageManager.PERMISSION_GRANTED)) {
                    finish()
                }
            }
        }
    }

    /**
     * Left empty; the override exists because BaseActivity declares it.
     */
    override fun initMembers() {

    }

    override fun initView() {
        // The logo image is shown only on EU builds.
        if (Utility.isEUBuild()) {
            val relativeLayout: ImageView = findViewById(R.id.imgLogo)
            relativeLayout.visibility = View.VISIBLE
        }
    }


    /**
     * Both the US and EU buttons are wired up regardless of region, so all nine IDs must exist in
     * activity_onboarding; a missing one would make setOnClickListener fail on null.
     */
    override fun initListener() {
        findViewById<Button>(R.id.buttonAmazonAlexa).setOnClickListener(this)
        findViewById<Button>(R.id.buttonGoogleHome).setOnClickListener(this)
        findViewById<Button>(R.id.buttonLocalControl).setOnClickListener(this)
        findViewById<Button>(R.id.buttonAppleHomeKit).setOnClickListener(this)
        findViewById<Button>(R.id.buttonZigbeeProduct).setOnClickListener(this)
        findViewById<Button>(R.id.buttonGoogleHomeEU).setOnClickListener(this)
        findViewById<Button>(R.id.buttonLocalControlEU).setOnClickListener(this)
        findViewById<Button>(R.id.buttonAmazonAlexaEU).setOnClickListener(this)
        findViewById<Button>(R.id.buttonWifiProduct).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // US and EU variants of the same action share one handler, and a null view matches no
        // branch, so nothing happens.
        when (v?.id) {
            R.id.buttonAmazonAlexa -> {
                switchToAlexaFirmware()
            }

            R.id.buttonGoogleHome -> {
                switchToGoogleHome()
            }
            R.id.buttonLocalControl -> {
                switchActivityToLogin(false)
            }
            R.id.buttonAppleHomeKit -> {
                switchToAppleHomeKit()
            }
            R.id.buttonZigbeeProduct -> {
                loadUrl()
            }

            R.id.buttonGoogleHomeEU -> {
                switchToGoogleHome()
            }
            R.id.buttonLocalControlEU -> {
                switchActivityToLogin(false)
            }
            R.id.buttonAmazonAlexaEU -> {
                switchToAlexaFirmware()
            }
            R.id.buttonWifiProduct -> {
                loadUrlForWifiProducts()
            }
        }
    }


    /**
     * No mesh proxy status is shown on this screen, so the callback does nothing.
     */
    override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {

    }


    private fun switchToGoogleHome() {
        startActivity(Intent(this, GoogleHomeActivity::class.java))
    }

    /**
     * Non-EU builds always open the default page. EU builds choose by device language: "de" and
     * "ja" each get their own page, while every other language, including en, fr, it and es, gets
     * the shared page.
     */
    private fun loadUrl() {
        var locale = Locale.getDefault()
        var url = "https://consumer.bulb-brand.example/our-products/smart/getting-started/p001-microsite-content-page-35.jsp"

        if (Utility.isEUBuild()){
            when(locale.language){
                "en","fr","it","es" -> url="https://www.lamp-maker.example/consumer/smart/faq/faq-for-smart-zigbee-products/index.jsp"
                "de"->url="https://www.lamp-maker-de.example/consumer/smart/faq/faq-fuer-smart-zigbee-produkte/index.jsp"
                "ja"->url="https://www.lamp-maker.example/consumer/smart/smart-faq-jp/faq-for-smart-zigbee-products-jp/index.jsp"
                else -> url="https://www.lamp-maker.example/consumer/smart/faq/faq-for-smart-zigbee-products/index.jsp"
            }
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }


    private fun switchToAppleHomeKit() {
        startActivity(Intent(this, AppleHomeKitActivity::class.java))
    }

    /**
     * The login screen is started for a result with request code 1, and the flag is passed to it
     * under the "amazon_alexa" key.
     */
    private fun switchActivityToLogin(isAlexa: Boolean) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("amazon_alexa", isAlexa)
        startActivityForResult(intent, 1)
    }

    private fun switchToAlexaFirmware() {
        val intent = Intent(this, AlexaHomeKitActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returns the versionName from the package manager, or "" if the lookup throws
     * NameNotFoundException; only the delayed launch log uses it.
     */
    private fun getVersionCodeOfApplication(): String {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun loadUrlForWifiProducts() {
        // Opens a fixed link in whichever app handles ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.screencast.com/t/hWbvXtkgL")))
    }

}
