/*
 * Entry screen that either sends a stored user with non-empty networkJson straight to
 * WelcomeActivity, or sets up the onboarding panels and their buttons. initIntent loads the
 * matching user and the ifNoClicked flag, and initView relies on both being set first. Every
 * button reports to one onClick, which either opens another activity (Google Home, Apple HomeKit,
 * Welcome, more speakers) or hands a URL to the system viewer. A coroutine watches mesh
 * configuration so an upgrade dialog can appear while the screen is open, and device and version
 * details are appended to the log file at launch.
 */
package com.renbevia.smartplus.presentation.refactor_view.onboarding

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.data.MeshConfig
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshmanagement.MeshConfigManager
import com.renbevia.smartplus.meshmanagement.MeshEngineBLEManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.refactor_view.applehomekit.AppleHomeKitActivity
import com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome.GoogleHomeActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.PermissionUtil
import com.renbevia.smartplus.utils.logfile.FileWrite

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Implements View.OnClickListener itself, so every registered button reports to the same onClick
 * and is told apart by view id.
 */
class OnBoardingActivity : BaseActivity(R.layout.activity_onboarding), View.OnClickListener {

    /**
     * Stored user matching the saved user id, or null when none matches; filled in initIntent and
     * read by initView.
     */
    var userBean: UserEntity? = null
    /**
     * True when the launching intent carried ifNoClicked; it forces the onboarding screens even
     * for a user with saved network data.
     */
    private var ifNoClicked = false
    private var mEmailId = ""

    /**
     * Initialisation stages, each tied to a string resource that setInitialisationStatus logs;
     * CREATING_NETWORK and BLUETOOTH_CONNECTION_CREATED share the same text.
     */
    enum class Init(val status: Int) {
        INITIALIZING(R.string.label_initializing),
        BLUETOOTH_ENABLED(R.string.text_bluetooth_enabled),
        BLUETOOTH_DISABLED(R.string.text_bluetooth_disabled),
        LOCATION_PERMISSION(R.string.location_permission),
        CHECKING_GPS(R.string.text_checking_gps),
        GPS_ENABLE(R.string.gps_enabled),
        LOCATION_PERMISSION_GRANTED(R.string.location_permission_granted),
        CHECKING_INTERNET_CONNECTION(R.string.ini_msg_checking_internet),
        LOOKING_FOR_BLUETOOTH_CONNECTION(R.string.ini_msg_fetching_network),
        CHECKING_FOR_NETWORK(R.string.ini_msg_checking_network),
        NETWORK_NOT_PRESENT(R.string.ini_msg_network_not_present),
        NETWORK_PRESENT(R.string.ini_msg_network_present),
        NETWORK_CONNECTED(R.string.ini_msg_connected_to_network),
        NETWORK_DISCONNECTED(R.string.ini_msg_connected_fail),
        CREATING_NETWORK(R.string.ini_msg_creating_network),
        BLUETOOTH_CONNECTION_CREATED(R.string.ini_msg_creating_network)
    }

    override fun initIntent() {
        // The user id comes from default shared preferences and is matched against every row the
        // user DAO returns; no match leaves userBean null.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val userId=sharedPreferences.getString("user_id","") ?: ""
        userBean = AppDatabase.getInstance().getUserDao().getUsers().find { it.userId == userId }
        ifNoClicked = intent.getBooleanExtra("ifNoClicked",false)

    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so permissions are checked again after the user comes back from a
        // dialog or system settings.
        PermissionUtil.checkPermissionsAndTryRequest(this)
    }

    private fun setInitialisationStatus(initEnum: Init) {
        LogUtil.e(getString(initEnum.status), "OnBoradInit")
    }

    override fun initView(savedInstanceState: Bundle?) {
       if(userBean == null){
           println("userBean is null")
       }else{
           println("userBean is is not null:$userBean")
       }
        if(userBean != null) {
            // A known user with non-empty networkJson skips onboarding unless ifNoClicked was
            // passed; BLE scanning is stopped first, finish removes this screen from the back
            // stack, and the early return leaves no listeners or log entries set up.
            if (!userBean?.networkJson.isNullOrEmpty() && ifNoClicked == false) {
                MeshEngineBLEManager.shared.stopBLEScan()
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.putExtra("isFirstTimeLogin", false)
                startActivity(intent)
                finish()
                return
            }
        }
        // Calls the parameterless initView overload below, not this method again.
        initView()
        initListener()
        buttonSelections()
        setUpForUS()
        checkMeshConfig()
        // The escaped dollar sign writes a literal $ at the start of the launch marker.
        FileWrite.instance.save("\$--------------Application launched(OnBoardingActivity).---------------", FileWrite.Level.INFO)
        FileWrite.instance.save("Model : ${Build.MODEL}  Version : ${Build.VERSION.SDK_INT}", FileWrite.Level.INFO)
        FileWrite.instance.save("app Version : ${getVersionCodeOfApplication()}", FileWrite.Level.INFO)
    }
    private fun checkMeshConfig() {
        // Runs in lifecycleScope, so the work is cancelled when the activity is destroyed.
        lifecycleScope.launch(block = OnBoardingActivityCheckMeshConfigClosure(this))
    }
    internal fun showNewAppSuggestion(isForce: Boolean, meshConfig: MeshConfig) {
        // No dialog for upgrade type 0 when the target Android version is at most 3000006: type 0
        // with target 3000006 returns here, while type 0 with 3000007, or any other type, goes on
        // to the dialog.
        if(meshConfig.targetAppUpgradeType == 0 && 3000006>=meshConfig.targetVersionAndroid){
            return
        }
        val title = meshConfig.newAppMessageTitle
        val message = meshConfig.newAppMessageContent

        // The factory may return null, in which case the safe call shows nothing; the positive
        // action opens newAppPathAndroid with ACTION_VIEW.
        MeshConfigManager.getNewApplicationDialog(isForce,title,message, positiveAction = {
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(meshConfig.newAppPathAndroid))
            startActivity(browse)
        }, negativeAction = {
            if(isForce){
                // A declined forced update closes this screen, so onboarding cannot continue
                // without upgrading; a declined optional one does nothing here.
                finish()
            }
        })?.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
    }

    private fun setUpForUS() {
        // The literal "usProd" contains "us", so the Bluetooth support section is hidden and the
        // Wi-Fi product entries stay as laid out.
        if ("usProd".contains("us")) {
            // Hide the Bluetooth support section for US builds.
            findViewById<LinearLayout>(R.id.relative_bluetooth_supports).gone()
        } else {
            findViewById<TextView>(R.id.labelWifiProduct).gone()
            findViewById<Button>(R.id.buttonWifiProduct).gone()
        }
    }


    private fun buttonSelections() {
        // Picks which onboarding panel becomes visible; with the literal "usProd", which lacks
        // "eu", the US panel is shown.
        if ("usProd".contains("eu")) {
            findViewById<LinearLayout>(R.id.relative_bluetooth_supports).show()
            findViewById<RelativeLayout>(R.id.relativeOnBoardingEU).show()
        } else {
            findViewById<ConstraintLayout>(R.id.relativeOnBoardingUS).show()
        }
    }



    fun initView() {
        if ("usProd".contains("eu")) {
            findViewById<ImageView>(R.id.imgLogo).show()
        }
    }

    /**
     * Registers both US and EU variants of each button, so the handler works whichever panel
     * buttonSelections made visible.
     */
    fun initListener() {
        findViewById<Button>(R.id.buttonAmazonAlexa).setOnClickListener(this)
        findViewById<Button>(R.id.buttonGoogleHome).setOnClickListener(this)
        findViewById<Button>(R.id.buttonLocalControl).setOnClickListener(this)
        findViewById<Button>(R.id.buttonAppleHomeKit).setOnClickListener(this)
        findViewById<Button>(R.id.buttonZigbeeProduct).setOnClickListener(this)

        findViewById<Button>(R.id.buttonGoogleHomeEU).setOnClickListener(this)
        findViewById<Button>(R.id.buttonLocalControlEU).setOnClickListener(this)
        findViewById<Button>(R.id.buttonAmazonAlexaEU).setOnClickListener(this)
        findViewById<Button>(R.id.buttonWifiProduct).setOnClickListener(this)
        findViewById<Button>(R.id.buttonToWifiApp).setOnClickListener(this)
        findViewById<Button>(R.id.doNotHaveASmartSpeaker).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.buttonZigbeeProduct -> loadUrl()
            R.id.buttonToWifiApp -> {
                // Opens the companion Wi-Fi app if its package is installed, otherwise its store
                // listing.
                val intent = if (isAppInstalled(this, "com.renbevia.smart.wifi")) {
                    this.packageManager?.getLaunchIntentForPackage("com.renbevia.smart.wifi")
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renbevia.smart.wifi"))
                }
                startActivity(intent)
            }
            R.id.buttonWifiProduct -> loadUrlForWifiProducts()
            // Google Home and Amazon Alexa share GoogleHomeActivity; only the amazon_alexa extra
            // tells it which one was chosen.
            R.id.buttonGoogleHome,
            R.id.buttonGoogleHomeEU -> switchToGoogleHome(isAmazonAlexa = false)

            R.id.buttonAppleHomeKit -> switchToAppleHomeKit()

            R.id.buttonAmazonAlexa,
            R.id.buttonAmazonAlexaEU -> switchToGoogleHome(isAmazonAlexa = true)

            R.id.buttonLocalControl,
            R.id.buttonLocalControlEU -> switchActivityToLogin(isAmazonAlexa = false)

            R.id.doNotHaveASmartSpeaker -> {
                startActivity(Intent(this@OnBoardingActivity, MoreSpeakerActivity::class.java))
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package this device's package manager does
     * not know, which is turned into false.
     */
    private fun isAppInstalled(activity: Activity, packageName: String): Boolean {
        val packageManager: PackageManager = activity.packageManager
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    private fun switchToGoogleHome(isAmazonAlexa: Boolean) {
        val intent = Intent(this@OnBoardingActivity, GoogleHomeActivity::class.java)
        intent.putExtra("amazon_alexa", isAmazonAlexa)
        startActivity(intent)
    }

    private fun loadUrl() {
        val url = if ("usProd".contains("eu")) {
            // Chooses a localized FAQ page by the default locale's language code; Italian,
            // Japanese, French and Spanish have their own pages, while English, German and any
            // other language share one.
            when (Locale.getDefault().language) {
                "it" -> "https://it.vendor.example/consumatore-privato/smart/faq/faq-per-i-prodotti-smart-zigbee"
                "ja" -> "https://www.vendor.example/consumer/smart/smart-faq-jp/faq-for-smart-zigbee-products-jp"
                "fr" -> "https://fr.vendor.example/particuliers/smart/faq/faq-pour-les-produits-smart-zigbee"
                "es" -> "https://es.vendor.example/consumidor/smart/faq/preguntas-frecuentes-sobre-los-productos-smart-zigbee"
                "en", "de" -> "https://www.vendor.example/consumer/smart/faq/faq-for-smart-zigbee-products"
                else -> "https://www.vendor.example/consumer/smart/faq/faq-for-smart-zigbee-products"
            }
        } else {
            "https://consumer.vendor-us.example/our-products/smart/getting-started/p001-microsite-content-page-35.jsp"
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }


    /**
     * Opens WelcomeActivity as a first-time login with request code 1, so its result is delivered
     * back to this activity's onActivityResult.
     */
    private fun switchActivityToLogin(isAmazonAlexa: Boolean) {
        val intent = Intent(this@OnBoardingActivity, WelcomeActivity::class.java)
        intent.putExtra("isFirstTimeLogin", true)
        startActivityForResult(intent, 1)
    }

    private fun switchToAppleHomeKit() {
        startActivity(Intent(this, AppleHomeKitActivity::class.java))
    }

    /**
     * Returns the installed versionName for the launch log, or an empty string if this package's
     * own info cannot be read.
     */
    private fun getVersionCodeOfApplication(): String {
        return try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    private fun loadUrlForWifiProducts() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.screencast.com/t/hWbvXtkgL")))
    }
}
