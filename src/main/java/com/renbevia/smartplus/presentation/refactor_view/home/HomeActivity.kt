/*
 * Runs the home screen of the mesh network app: a drawer activity that lists rooms and routines,
 * shows the mesh connection state and sends drawer entries to other screens. Room lists arrive as
 * LiveData from HomeViewModel and NetworkQueue and are pushed into GroupsAdapter. Each onResume
 * re-checks permissions, refreshes the connection indicator, recomputes the empty-state views and
 * reloads routines. initView schedules a background mesh connection job every 30 minutes, through
 * GcmNetworkManager below Android 12 and WorkManager otherwise, and onDestroy cancels whichever
 * one was used. The user is resolved once in initIntent from the "user_id" preference, cleared by
 * logoutOperation(true), and replaced when a scanned share code arrives in onActivityResult.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.PeriodicTask
import com.google.android.gms.gcm.Task
import com.google.android.material.navigation.NavigationView
import com.google.zxing.integration.android.IntentIntegrator
import com.renbevia.smartplus.BuildConfig
import com.renbevia.smartplus.R
import com.renbevia.smartplus.SmartPlusApplication
import com.renbevia.smartplus.appservice.ThinCloudSyncService
import com.renbevia.smartplus.data.MeshConfig
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.meshbridge.MeshBLEConnectionService
import com.renbevia.smartplus.meshbridge.MeshBLEConnectionWorker
import com.renbevia.smartplus.meshmanagement.MeshConfigManager
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.presentation.components.ConfirmationDialog
import com.renbevia.smartplus.presentation.refactor_view.MeshTestActivity
import com.renbevia.smartplus.presentation.refactor_view.about.AboutActivity
import com.renbevia.smartplus.presentation.refactor_view.firmware.FirmwareUpdateActivity
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity
import com.renbevia.smartplus.presentation.refactor_view.preset.PresetViewModel
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity
import com.renbevia.smartplus.presentation.refactor_view.profile.ProfileActivity
import com.renbevia.smartplus.presentation.refactor_view.qrcode.ImportNetworkActivity
import com.renbevia.smartplus.presentation.refactor_view.qrcode.ShareNetworkActivity
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity
import com.renbevia.smartplus.refactor_common.BaseActivity
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.UserEntity
import com.renbevia.smartplus.utils.AppTools
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.LogUtil
import com.renbevia.smartplus.utils.NetworkQueue
import com.renbevia.smartplus.utils.PermissionUtil
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Passes the drawer layout and a location-check mode to BaseActivity, and implements the group,
 * click, drawer and pull-to-refresh callbacks itself, so the adapter, views, navigation menu and
 * swipe container all report back to this one instance.
 */
class HomeActivity : BaseActivity(
    R.layout.activity_drawer,
    BaseActivity.AutoCheckLocationType.CHECKING_WHEN_DEVICE_EXIST
), GroupsAdapter.MeshGroupClickDelegate, View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * mAdapter is lateinit and only assigned in initAdapter; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal val mViewModel: HomeViewModel by viewModels()
    internal lateinit var mAdapter: GroupsAdapter
    private val mRoutinesViewModel: PresetViewModel by viewModels()
    /**
     * Built on first access rather than at construction; initAdapter attaches it to the routines
     * list and the routines observer feeds the same instance.
     */
    private val mRoutinesAdapter by lazy(HomeActivityMRoutinesAdapterClosure2(this))
    /**
     * Only one of these two is set, chosen by the Android version check in initView.
     * closeWorkRequest needs the stored WorkRequest's id to cancel it, while the GCM task is
     * cancelled by its tag.
     */
    private var periodicBLETask: Task? = null
    private var mPeriocBLEWorkRequest: WorkRequest? = null
    /**
     * One shared fade animation that repeats forever and reverses each cycle, so the upload tip
     * pulses in and out until hideDragDownTip clears it.
     */
    private val breathingAnim by lazy {
        val anim = AnimationUtils.loadAnimation(this, R.anim.breath_fading)
        anim.repeatCount = Animation.INFINITE;
        anim.repeatMode = Animation.REVERSE;
        anim
    }
    /**
     * The stored user whose userId equals the "user_id" preference, or null when no row matches.
     * initView reads its access token to decide on the cloud sync service, and
     * logoutOperation(true) blanks that token.
     */
    var userBean: UserEntity? = null


    override fun onSaveInstanceState(outState: Bundle) {
        LogUtil.d("HomeActivity onSaveInstanceState")
        // Only logs, to logcat and the log file, before the default state saving runs.
        FileWrite.instance.save("HomeActivity onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }

    override fun initIntent() {
        val sharedPref: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val userId = sharedPref.getString("user_id", "") ?: ""
        // Loads every user row and keeps the first whose id matches, so any later duplicate with
        // the same id is ignored.
        userBean = AppDatabase.getInstance().userDao.getUsers().firstOrNull {
            it.userId == userId
        }

    }

    /**
     * Called on every onResume. When the engine reports a connected network, it turns the drawer
     * item and the toolbar indicator green and makes the proxy indicator unclickable. Otherwise it
     * starts a reconnect and leaves the indicator views untouched.
     */
    private fun initConnectStatus() {
        val navigationView: NavigationView = findViewById(R.id.navigationView)
        val meshNetworkItem = navigationView.menu.findItem(R.id.navConnect)
        val meshNetworkStatusView = meshNetworkItem.actionView as RelativeLayout
        val indicatorImageView: ImageView =
            meshNetworkStatusView.findViewById(R.id.imageViewNetworkStatus)
        val statusName: TextView =
            meshNetworkStatusView.findViewById(R.id.textViewNetworkStatusName)

        if (MeshEngineManager.shared.mEngine.isNetworkConnected) {
            indicatorImageView.setImageResource(R.drawable.network_indicator_green)
            statusName.text =getString(R.string.network_connected_to_network)
            findViewById<ImageView>(R.id.img_status_indicator).setImageResource(R.drawable.network_indicator_green)
            findViewById<TextView>(R.id.btn_status_indicator).text =
                getString(R.string.label_connected)
            // Removing the listener and clickability stops a tap on the indicator from forcing a
            // reconnect while the network is already connected.
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).setOnClickListener(null)
            findViewById<RelativeLayout>(R.id.relative_proxy_indicator).isClickable = false
        } else {
            clickReconnect()
        }
    }

    /**
     * initObserver registers callbacks that read mAdapter before initAdapter assigns it. This only
     * holds while nothing is delivered in between, and LiveData delivers to an owner only once
     * that owner is at least started.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FileWrite.instance.save("HomeActivity initView")

        initObserver()
        initAdapter()
        initActionBarDrawer()

        mViewModel.saveAllProvisionedDevicesToDatabaseIfNotPresent()


        // Below Android 12 the GCM periodic task is used, otherwise a WorkManager request.
        // onDestroy repeats the same check to cancel the matching one, so the two checks must stay
        // in step.
        if (!AppTools.isGreaterThanAndroid12()) {
            initTask()
        } else {
            initTaskAsWorkManager()
        }
        // the cloud sync is a signed-in user's (a Local control user has no account)
        if (!userBean?.accessToken.isNullOrEmpty()) startService(Intent(this, ThinCloudSyncService::class.java))

        // Flavors whose name contains "eu" get styled section headings in the drawer; initLeftView
        // applies further eu and us flavor rules.
        if (BuildConfig.FLAVOR.contains("eu")) {
            setUpDrawerHeading()
        }
        initLeftView()
        initListener()
    }

    /**
     * Fetches the routines shown on the home page.
     */
    private fun loadRoutines() {
        mRoutinesViewModel.getPresetInfo()
    }

    internal fun performRoutine(routine: RoutineBean) {
        mRoutinesViewModel.performRoutine(routine)
    }


    /**
     * Shown while NetworkQueue reports a failed network upload. Tapping the image, or the label
     * that forwards to it, opens the sync dialog through onClick.
     */
    private fun showDragDownTip() {
        findViewById<ImageView>(R.id.upload_cloud_img).show()
        findViewById<ImageView>(R.id.upload_cloud_img).startAnimation(breathingAnim)
        findViewById<TextView>(R.id.upload_cloud_label).show()
    }

    private fun hideDragDownTip() {
        findViewById<ImageView>(R.id.upload_cloud_img).clearAnimation()
        findViewById<ImageView>(R.id.upload_cloud_img).gone()
        findViewById<TextView>(R.id.upload_cloud_label).gone()
    }

    /**
     * Registers the observers that keep the home screen up to date.
     */
    private fun initObserver() {
        // The user id is read again here, independently of initIntent, and handed to the coroutine
        // closure below.
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
        val userId = sharedPreferences.getString("user_id", "") ?: ""

        // lifecycleScope ties the coroutine to this activity, so it is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch(block = HomeActivityInitObserverClosure(this, userId))

        // runOnUiThread lets the view update run on the main thread whatever thread the engine
        // calls back on. Only the second callback argument is passed on, and onDestroy removes
        // this observer.
        MeshEngineManager.shared.observeEnginesChanged(this@HomeActivity, null,
            { _, i ->
                runOnUiThread(HomeActivityInitObserverSpecialInlinedRunLambda2x1(this@HomeActivity, i))
            })

        // mRefreshGroup and mRoomList drive identical UI updates. Each one stops the spinner,
        // replaces the adapter data, shows the proxy indicator only when the engine has devices,
        // switches between the empty card and the room list, and updates the room count. A change
        // to one must be mirrored in the other.
        NetworkQueue.instance.mRefreshGroup.observe(
            this@HomeActivity,
            Observer { list ->

                findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                mAdapter.setGroupData(list)
                // The proxy indicator depends on the engine's device list, not on the room list,
                // so a network with devices but no rooms still shows it.
                if (MeshEngineManager.shared.mEngine.allDevices.isEmpty()) {
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).gone()
                } else {
                    findViewById<RelativeLayout>(R.id.relative_proxy_indicator).show()
                }
                if (list.isEmpty()) {
                    findViewById<CardView>(R.id.cvEmptyHomeScreen).show()
                    findViewById<RecyclerView>(R.id.recyclerViewRooms).gone()
                } else {
                    findViewById<CardView>(R.id.cvEmptyHomeScreen).gone()
                    findViewById<RecyclerView>(R.id.recyclerViewRooms).show()
                }
                // "%01d" pads to a minimum width of one digit, so the count prints unchanged: 3
                // gives "3" and 12 gives "12". The result fills the placeholder in the my_rooms
                // string.
                findViewById<TextView>(R.id.tvRoomCount).text =
                    String.format(getString(R.string.my_rooms), String.format("%01d", list.size))

            })

        // This observer only switches the spinner on. It is switched off by the two list observers
        // or by the callback in syncNetworkLogic.
        NetworkQueue.instance.mRefreshStates.observe(this@HomeActivity, Observer { state ->
            if (state) {
                findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
            }
        })
        // Create the observer which updates the UI.
        mViewModel.mRoomList.observe(this@HomeActivity, Observer<List<String>> { list ->

            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
            mAdapter.setGroupData(list)
            if (MeshEngineManager.shared.mEngine.allDevices.isEmpty()) {
                findViewById<RelativeLayout>(R.id.relative_proxy_indicator).gone()
            } else {
                findViewById<RelativeLayout>(R.id.relative_proxy_indicator).show()
            }
            if (list.isEmpty()) {
                findViewById<CardView>(R.id.cvEmptyHomeScreen).show()
                findViewById<RecyclerView>(R.id.recyclerViewRooms).gone()
            } else {
                findViewById<CardView>(R.id.cvEmptyHomeScreen).gone()
                findViewById<RecyclerView>(R.id.recyclerViewRooms).show()
            }
            findViewById<TextView>(R.id.tvRoomCount).text =
                String.format(getString(R.string.my_rooms), String.format("%01d", list.size))
        })

        // true shows the pulsing upload tip and false hides it, so the tip tracks the latest
        // upload outcome.
        NetworkQueue.instance.isFailToUploadNetwork().observe(
            this@HomeActivity,
            Observer { isFailToUploadNetwork ->
                if (isFailToUploadNetwork) {
                    showDragDownTip()
                } else {
                    hideDragDownTip()
                }
            })

        // An empty routine list hides the horizontal routines row entirely; the adapter receives
        // the list in both cases.
        mRoutinesViewModel.mList.observe(this@HomeActivity, Observer<List<RoutineBean>> {
            LogUtil.d("fetch routines in home page check empty -> ${it.isEmpty()}")
            if (it.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.routinesRecyclerView).show()
            } else {
                findViewById<RecyclerView>(R.id.routinesRecyclerView).gone()
            }
            mRoutinesAdapter.setList(it)
        })
        checkMeshConfig()
    }

    private fun checkMeshConfig() {
        // The config check runs in lifecycleScope through a closure that holds this activity, so
        // it stops if the activity is destroyed first.
        lifecycleScope.launch(block = HomeActivityCheckMeshConfigClosure(this))
    }

    // shows the dialog suggesting (or forcing) an upgrade to the new app
    internal fun showNewAppSuggestion(isForce: Boolean, meshConfig: MeshConfig) {
        // Returns early only for upgrade type 0 when the installed build is already at or above
        // the target. With target 120, build 125 skips the dialog and build 110 shows it. Any
        // other upgrade type always shows the dialog, whatever the version.
        if (meshConfig.targetAppUpgradeType == 0 && BuildConfig.VERSION_CODE >= meshConfig.targetVersionAndroid) {
            return
        }
        val title = meshConfig.newAppMessageTitle
        val message = meshConfig.newAppMessageContent
        // The first lambda opens newAppPathAndroid with ACTION_VIEW, so the system picks whichever
        // app handles that URI. The factory may return null, and then nothing is shown.
        MeshConfigManager.getNewApplicationDialog(
            isForce, title, message, {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(meshConfig.newAppPathAndroid)
                startActivity(intent)
            }) {
            // a forced update closes the app on dismiss
            if (isForce) this.finish()
        }?.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
    }

    /**
     * Runs each time the screen returns to the foreground. Permissions are checked and requested,
     * the connection is checked (which reconnects when it is down), empty-state views are
     * recomputed and routines are fetched again.
     */
    override fun onResume() {
        super.onResume()
        PermissionUtil.checkPermissionsAndTryRequest(this)
        initConnectStatus()
        initHomeList()

        loadRoutines()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and the task is sent to the background instead of finishing this
        // activity. onDestroy therefore does not run, and the scheduled background job and sync
        // service stay active.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {

            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Drawer header views found in initLeftView. They are nullable because the header lookups go
     * through safe calls.
     */
    private var rlProfile: RelativeLayout? = null
    private var labelEmail: TextView? = null
    internal var labelName: TextView? = null
    private var linearOtherHomeExperiences: LinearLayout? = null
    private var navBack: MenuItem? = null

    /**
     * Configures the drawer once. The profile row and the import and share entries are hidden for
     * every flavor, the version label is filled in, and flavor names containing "eu" or "us"
     * toggle their own items.
     */
    private fun initLeftView() {
        rlProfile = findViewById<NavigationView>(R.id.navigationView)
            ?.getHeaderView(0)?.findViewById(R.id.rlProfile)
        labelEmail = findViewById<NavigationView>(R.id.navigationView)
            ?.getHeaderView(0)?.findViewById(R.id.textViewDrawerEmail)
        labelName = findViewById<NavigationView>(R.id.navigationView)
            ?.getHeaderView(0)?.findViewById(R.id.textViewDrawerName)
        linearOtherHomeExperiences =
            findViewById<NavigationView>(R.id.navigationView)
                ?.getHeaderView(0)?.findViewById(R.id.linearOtherHomeExperiences)
        navBack = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.navBack)
        rlProfile?.visibility = View.GONE
        findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.navImportNetwork).isVisible =
            false
        findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.navShareNetwork).isVisible =
            false

        var versionMenuItem = findViewById<NavigationView>(R.id.navigationView).menu.findItem(
            R.id.version
        )
        val versionText =
            (versionMenuItem.actionView as RelativeLayout).findViewById<View>(R.id.versionText) as TextView
        // For a non-prod flavor F with versionName N and versionCode C, the label reads "vN
        // (C)(Frelease)". A flavor whose name contains "prod" shows just "vN".
        var versionNumber = packageManager.getPackageInfo(packageName, 0).versionName + getVersionCodeInfo() + getENVInfo()
        versionText.text = "v$versionNumber"

        // eu flavors show the imprint entry and a back entry that logs out, and hide the
        // other-home-experiences row in the header.
        if (BuildConfig.FLAVOR.contains("eu")) {
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(
                R.id.navImprint
            ).isVisible = true
            linearOtherHomeExperiences?.visibility = View.GONE
            navBack?.isVisible = true
        }

        // us flavors hide the best-practice entry, although onNavigationItemSelected still handles
        // it with its us branch.
        if (BuildConfig.FLAVOR.contains("us")) {
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(
                R.id.bestPractice
            ).isVisible = false
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
    }

    /**
     * Wires the clickable views to onClick, and the drawer and swipe container to their own
     * callbacks. The upload label forwards its tap to the image, so both open the same sync
     * dialog.
     */
    private fun initListener() {
        findViewById<Button>(R.id.buttonAddRoom).setOnClickListener(this)
        linearOtherHomeExperiences?.setOnClickListener(this)
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(this)
        findViewById<ImageView>(R.id.upload_cloud_img).setOnClickListener(this)
        findViewById<TextView>(R.id.upload_cloud_label).setOnClickListener { findViewById<ImageView>(R.id.upload_cloud_img).performClick() }
    }

    /**
     * Rooms use a vertical list backed by mAdapter, and routines a horizontal list backed by the
     * lazy mRoutinesAdapter, each with the default item animator.
     */
    private fun initAdapter() {
        mAdapter = GroupsAdapter(this, null, this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewRooms).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerViewRooms).itemAnimator =
            DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerViewRooms).adapter = mAdapter

        /**
         *  添加routines Adapter
         */
        val layoutAdapter = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.routinesRecyclerView).layoutManager = layoutAdapter
        findViewById<RecyclerView>(R.id.routinesRecyclerView).itemAnimator =
            DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.routinesRecyclerView).adapter = mRoutinesAdapter
    }

    private fun initActionBarDrawer() {
        // The toggle is added as a drawer listener so the toolbar icon follows the drawer's slide.
        // syncState then sets the icon to the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawerLayoutHome),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        findViewById<DrawerLayout>(R.id.drawerLayoutHome).addDrawerListener(toggle)

        toggle.syncState()
        // A null tint list keeps each menu icon's own colours instead of the theme tint.
        findViewById<NavigationView>(R.id.navigationView).itemIconTintList = null
    }

    /**
     * Period 30 * 60 = 1800 s with flex 30 / 2 * 60 = 900 s (integer division gives 15 first).
     * WorkManager may run the worker in the last 15 minutes of each 30-minute interval, with or
     * without network and charging.
     */
    private fun initTaskAsWorkManager() {

        FileWrite.instance.save("HomeActivity initTask Start service")

        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .setRequiresCharging(false).build()

        mPeriocBLEWorkRequest = PeriodicWorkRequest.Builder(
            MeshBLEConnectionWorker::class.java, 30 * 60L, TimeUnit.SECONDS,
            30 / 2 * 60L, TimeUnit.SECONDS
        )
            .setConstraints(constraints)
            .build()

        // A plain enqueue, not unique work: each call adds its own periodic request, and
        // closeWorkRequest cancels the one whose id is kept in mPeriocBLEWorkRequest.
        WorkManager.getInstance(this).enqueue(mPeriocBLEWorkRequest!!)
    }

    private fun initTask() {

        FileWrite.instance.save("HomeActivity initTask Start service")

        // Uses the same 1800 s period and 900 s flex as the WorkManager path. The task is
        // persisted across reboots and runs under any network state. setUpdateCurrent(false) keeps
        // an already scheduled task with this tag instead of replacing it. The package name is the
        // tag that closeTasks cancels by.
        periodicBLETask = PeriodicTask.Builder()
            .setService(MeshBLEConnectionService::class.java)
            .setFlex(30 / 2 * 60L)
            .setPeriod(30 * 60L)
            .setPersisted(true)
            .setRequiredNetwork(Task.NETWORK_STATE_ANY)
            .setRequiresCharging(false)
            .setUpdateCurrent(false)
            .setTag(packageName)
            .build()

        GcmNetworkManager.getInstance(this).schedule(periodicBLETask)
    }

    /**
     * Spans the whole title of each of the three section heading items with the nav_Header text
     * appearance; this is called for eu flavors only.
     */
    private fun setUpDrawerHeading() {
        val navigationView: NavigationView = findViewById(R.id.navigationView)
        val navMenu = navigationView.menu
        val headings = mutableListOf<Int>()
        headings.add(R.id.navNetworkStatus)
        headings.add(R.id.navHelp)
        headings.add(R.id.navLegal)
        for (i in headings) {
            val item = navMenu.findItem(i)
            val title = item.title
            val s = SpannableString(title)
            s.setSpan(TextAppearanceSpan(this, R.style.nav_Header), 0, s.length, 0)
            item.title = s
            navigationView.setNavigationItemSelectedListener(this)
        }
    }

    private fun getVersionCodeInfo(): String {
        // Flavors whose name contains "prod" get no version code, so release builds show only the
        // version name.
        if (BuildConfig.FLAVOR.contains("prod"))
            return ""
        else {
            var versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
            return " ($versionCode)"
        }
    }

    private fun getENVInfo(): String {
        if (BuildConfig.FLAVOR.contains("prod")) {
            return ""
        } else {
            // Non-prod flavors append their flavor name followed by "release" in parentheses,
            // right after the version code.
            return "(" + BuildConfig.FLAVOR + "release)"
        }
    }

    /**
     * Launched on the main dispatcher because it touches views. It only recomputes the visibility
     * of the proxy indicator and the empty card, while the adapter's contents come from the list
     * observers.
     */
    private fun initHomeList() {
        /**
         *  init the content of home page
         */
        lifecycleScope.launch(Dispatchers.Main) {
            if (MeshEngineManager.shared.mEngine.allDevices.isEmpty()) {
                findViewById<RelativeLayout>(R.id.relative_proxy_indicator).gone()
            } else {
                findViewById<RelativeLayout>(R.id.relative_proxy_indicator).show()
            }
            val scenesList = mViewModel.getGroupData()
            if (scenesList.isEmpty()) {
                findViewById<CardView>(R.id.cvEmptyHomeScreen).show()
                findViewById<RecyclerView>(R.id.recyclerViewRooms).gone()
            } else {
                findViewById<CardView>(R.id.cvEmptyHomeScreen).gone()
                findViewById<RecyclerView>(R.id.recyclerViewRooms).show()
            }
        }
    }

    private fun openAddDeviceActivity() {
        // CLEAR_TOP brings an existing CreateRoomActivity to the top and clears the activities
        // above it. onActivityResult here acts only on results that IntentIntegrator can parse,
        // not on request code 1002.
        val intent = Intent(this, CreateRoomActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intent, 1002)
    }

    override fun onStop() {
        super.onStop()
        FileWrite.instance.save("HomeActivity onStop")
    }

    /**
     * The upload image only syncs after the user confirms in showSyncNetworkDialog; cancelling
     * just stops the spinner. The other-experiences row logs out but keeps local data.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.buttonAddRoom -> openAddDeviceActivity()
            R.id.rlProfile -> startActivity(Intent(this, ProfileActivity::class.java))
            R.id.meshButtonTest -> startActivity(Intent(this, MeshTestActivity::class.java))
            R.id.linearOtherHomeExperiences -> logoutFromHome()
            R.id.relative_proxy_indicator -> clickReconnect()

            R.id.upload_cloud_img -> {
                showSyncNetworkDialog {
                    syncNetworkLogic(it)
                }
            }

        }
    }

    /**
     *  手动回连 Mesh
     */
    private fun clickReconnect() {
        // Always disconnects before connecting, so a connection that is still up is dropped and a
        // new attempt starts.
        MeshEngineManager.shared.mEngine.disconnectNetwork()
        MeshEngineManager.shared.mEngine.connectNetwork()
    }

    /**
     * Logs out with cleanData false, so the mesh network is closed but its files, database and
     * stored user remain, then opens onboarding in a fresh task.
     */
    private fun logoutFromHome() {
        logoutOperation(false)
        moveTOLogin()
    }

    /**
     * Every branch returns true, which marks the tapped item as selected. Ids without a branch do
     * nothing and still return true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.navConnect -> {
                // Switches the drawer entry to the yellow "searching" state and spins its
                // reconnect icon forever, one turn per 5000 ms.
                runOnUiThread {
                    val indicatorImageView =
                        item.actionView?.findViewById<ImageView>(R.id.imageViewNetworkStatus) as ImageView
                    val statusName =
                        item.actionView?.findViewById<TextView>(R.id.textViewNetworkStatusName) as TextView
                    indicatorImageView.setImageResource(R.drawable.network_indicator_yellow)
                    statusName.text = getString(R.string.network_searching_for_network)
                    val reconnect =
                        item.actionView?.findViewById<ImageView>(R.id.ibConnectNetwork) as ImageView

                    val rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation)
                    rotationAnimation.isFillEnabled = true

                    // Going from 360° to 0° turns counter-clockwise. The pivot at 0.5 of the
                    // view's own width and height is its centre.
                    val anim = RotateAnimation(
                        360f,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    )
                    anim.duration = 5000
                    anim.repeatCount = Animation.INFINITE
                    reconnect.startAnimation(anim)
                }
                // connectNetwork is called without a prior disconnectNetwork, unlike
                // clickReconnect.
                MeshEngineManager.shared.mEngine.connectNetwork()
            }

            R.id.mesh_repair -> {
                val intent = Intent(this, MeshRepairActivity::class.java)
                startActivity(intent)
            }

            R.id.bestPractice -> {

                // us flavors open a web page in a Custom Tab. Other flavors open AboutActivity
                // with a page chosen by the device language code, and an unmatched language falls
                // to the else branch.
                if (BuildConfig.FLAVOR.contains("us")) {
                    val url =
                        "https://forum.example/t/best-practices-for-using-your-smart-bluetooth-lights/117"
                    Utility.openCustomTab(this, url)
                } else {
                    val intent = Intent(this@HomeActivity, AboutActivity::class.java)
                    var htmlURL: String
                    // Locale.getDefault().language is the lowercase ISO 639 code, so regional
                    // variants such as German in Austria and Germany both give "de" and map to the
                    // same page.
                    when (Locale.getDefault().language) {
                        "en" -> htmlURL =
                            "https://www.vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products"
                        "it" -> htmlURL =
                            "https://www.vendor-it.example/consumatore-privato/smart/faq/faq-per-i-prodotti-smart-bluetooth"
                        "de" -> htmlURL =
                            "https://www.vendor-de.example/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte"
                        "fr" -> htmlURL =
                            "https://www.vendor-fr.example/particuliers/smart/faq/faq-sur-les-produits-bluetooth-smart"
                        "es" -> htmlURL =
                            "https://www.vendor-es.example/consumidor/smart/faq/preguntas-frecuentes-sobre-los-productos-smart-bluetooth"
                        "ko" -> htmlURL =
                            "https://www.vendor.example/consumer/smart/faq/faq-for-smart-bluetooth-products"
                        "ja" -> htmlURL =
                            "https://www.vendor.example/consumer/smart/smart-faq-jp/faq-for-smart-bluetooth-products-jp"
                        else -> htmlURL =
                            "https://www.vendor.example/consumer/smart/terms-of-use-of-app"
                    }
                    intent.putExtra("key_url", htmlURL)
                    intent.putExtra("key", 5) //for topbar titles
                    startActivity(intent)
                }
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }

            R.id.navPreset -> {
                val intent = Intent(this@HomeActivity, RoutinesActivity::class.java)
                intent.putExtra("pageType", "listType")
                startActivity(intent)
            }

            R.id.navPrivacyPolicy -> {
                val intent = Intent(this@HomeActivity, AboutActivity::class.java)
                // us flavors load the bundled asset page. Others pick a page by language code, and
                // any language not listed, such as "nl", gets the else page.
                if (BuildConfig.FLAVOR.contains("us")) {
                    val htmlURL = "file:///android_asset/privacypolicy.html"
                    intent.putExtra("key_url", htmlURL)
                } else {
                    when (Locale.getDefault().language) {
                        "en" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/privacy-policy-for-app"
                            )
                        }
                        "ja" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/privacy-policy-for-app-jp"
                            )
                        }
                        "ko" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/privacy-policy-for-app-kr"
                            )
                        }
                        "es" -> {
                            intent.putExtra(
                                "key_url",
                                "https://vendor-es.example/consumidor/smart/pol%C3%ADtica-de-privacidad-de-la-aplicacion"
                            )
                        }
                        "de" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor-de.example/consumer/smart/app-datenschutzerklaerung"
                            )
                        }
                        "it" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor-it.example/consumatore-privato/smart/politica-di-privacy-per-lapp"
                            )
                        }
                        "fr" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor-fr.example/particuliers/smart/politique-de-confidentialite-de-lapplication"
                            )
                        }
                        "tr" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/privacy-policy-for-app-tr"
                            )
                        }
                        else -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/privacy-policy-for-app"
                            )
                        }
                    }
                }
                intent.putExtra("key", 0) //for topbar titles
                startActivity(intent)
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }
            R.id.navTermOfUse -> {
                val intent = Intent(this@HomeActivity, AboutActivity::class.java)

                // Same choice as the privacy policy: the asset page for us flavors, otherwise a
                // page per language with the else entry as fallback. Only the title key differs.
                if (BuildConfig.FLAVOR.contains("us")) {
                    val termsofusePath = "file:///android_asset/termsofuse.html"
                    intent.putExtra("key_url", termsofusePath)
                } else {
                    when (Locale.getDefault().language) {
                        "en" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/terms-of-use-of-app"
                            )
                        }
                        "ja" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/terms-of-use-of-app-jp"
                            )
                        }
                        "ko" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/terms-of-use-of-app-kr"
                            )
                        }
                        "es" -> {
                            intent.putExtra(
                                "key_url",
                                "https://vendor-es.example/consumidor/smart/terminos-de-uso-de-la-aplicacion"
                            )
                        }
                        "de" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor-de.example/consumer/smart/terms-of-use-of-app"
                            )
                        }
                        "it" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor-it.example/consumatore-privato/smart/termini-duso-dellapp"
                            )
                        }
                        "fr" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor-fr.example/particuliers/smart/conditions-dutilisation-de-lapplication"
                            )
                        }
                        "tr" -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/terms-of-use-of-app-tr"
                            )
                        }
                        else -> {
                            intent.putExtra(
                                "key_url",
                                "https://www.vendor.example/consumer/smart/terms-of-use-of-app"
                            )
                        }
                    }
                }
                intent.putExtra("key", 1) //for topbar titles
                startActivity(intent)
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }
            R.id.help -> {
                // The help work runs on the IO dispatcher in lifecycleScope, so it is cancelled if
                // the activity is destroyed before it finishes.
                if (SmartPlusApplication.appContext.filesDir != null) {

                    lifecycleScope.launch(
                        Dispatchers.IO,
                        block = HomeActivityOnNavigationItemSelectedInlinedApplyLambda1(this)
                    )
                }

            }


            R.id.navShareNetwork -> {
                startActivity(Intent(this, ShareNetworkActivity::class.java))
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }
            R.id.navImportNetwork -> {
                // Starts a QR scan with ImportNetworkActivity as the scanner screen on camera 0,
                // with no prompt text, no beep and no saved barcode image. The result comes back
                // in onActivityResult.
                val integrator = IntentIntegrator(this)
                integrator.setCaptureActivity(ImportNetworkActivity::class.java)
                integrator.setPrompt("")
                integrator.setCameraId(0)
                integrator.setBeepEnabled(false)
                integrator.setBarcodeImageEnabled(false)
                integrator.initiateScan()
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }
            R.id.navMyRooms -> {
                // My Rooms is this screen, so selecting it only closes the drawer.
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }

            R.id.navFirmwareUpdate -> {
                startActivity(Intent(this, FirmwareUpdateActivity::class.java))
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }

            R.id.navImprint -> {
                val intent = Intent(this, AboutActivity::class.java)
                var htmlURL: String
                // Imprint page by language code. Languages not listed here, including "ja" and
                // "ko", fall to the else page.
                when (Locale.getDefault().language) {
                    "en" -> htmlURL =
                        "https://www.vendor.example/professional/company/about-vendor/legal-notice"
                    "it" -> htmlURL =
                        "https://www.vendor-it.example/consumatore-privato/azienda/lazienda/avviso-legale"
                    "de" -> htmlURL =
                        "https://www.vendor-de.example/consumer/unternehmen/ueber-vendor/impressum"
                    "fr" -> htmlURL =
                        "https://www.vendor-fr.example/particuliers/entreprise/a-propos-de-vendor/mentions-legales"
                    "es" -> htmlURL =
                        "https://www.vendor-es.example/consumidor/empresa/acerca-de-vendor/aviso-legal"
                    "tr" -> htmlURL =
                        "https://www.vendor-tr.example/sirket/vendor-hakkinda/yasal-uyari/index.jsp"
                    else -> htmlURL =
                        "https://www.vendor.example/professional/company/about-vendor/legal-notice"
                }
                intent.putExtra("key_url", htmlURL)
                intent.putExtra("key", 6) //for topbar titles
                startActivity(intent)
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }

            R.id.navBack -> {
                // Logs out keeping local data and moves to onboarding, the same path as the
                // header's other-experiences row.
                logoutFromHome()
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }
            R.id.navAcknowledge -> {
                val intent = Intent(this@HomeActivity, AboutActivity::class.java)
                // There are only two bundled pages, one for us flavors and one for all others,
                // regardless of language.
                if (BuildConfig.FLAVOR.contains("us")) {
                    val htmlURL = "file:///android_asset/acknowledgements.html"
                    intent.putExtra("key_url", htmlURL)
                } else {
                    intent.putExtra("key_url", "file:///android_asset/acknowledgements_eu_eng.html")
                }
                intent.putExtra("key", 4) //for top bar titles
                startActivity(intent)
                findViewById<DrawerLayout>(R.id.drawerLayoutHome).closeDrawer(GravityCompat.START)
            }
            R.id.version -> {
                SmartPlusApplication.appContext.filesDir
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for request codes that are not the scanner's, and
        // contents is null for a cancelled scan; both cases end here.
        super.onActivityResult(requestCode, resultCode, data)
        // the scanned QR code of ShareNetworkActivity: "userId,accessToken,time" of the owner's session
        val qrcodeText = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents ?: return
        // Exactly three comma-separated parts are required, and only the first two are used.
        // "u1,tok,99" yields user "u1" and token "tok". "u1,tok", or a token that contains a
        // comma, gives the wrong count and is ignored.
        val (userId, accessToken) = qrcodeText.split(",").takeIf { it.size == 3 } ?: return
        // The token goes to the SDK, a new user row is inserted and "user_id" now points at it, so
        // the next initIntent resolves this user. WelcomeActivity then starts as a first login and
        // this screen finishes.
        ThincloudSDK.setAccessToken(accessToken)
        AppDatabase.getInstance().userDao.insertUser(UserEntity().also { it.userId = userId; it.accessToken = accessToken })
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_id", userId).apply()
        startActivity(Intent(this, WelcomeActivity::class.java).putExtra("isFirstTimeLogin", true))
        finish()
    }

    private fun closeTasks() {
        // Called from onDestroy only below Android 12, matching the version check that chose
        // initTask.
        FileWrite.instance.save("HomeActivity closeTasks stop service")

        // the task was scheduled with the package name as its tag
        GcmNetworkManager.getInstance(this).cancelTask(
            packageName,
            MeshBLEConnectionService::class.java
        )
    }

    private fun closeWorkRequest() {
        FileWrite.instance.save("HomeActivity closeTasks stop service")

        // Does nothing if no request was created by this instance, since the id is read through
        // safe calls.
        mPeriocBLEWorkRequest?.id?.let { WorkManager.getInstance(this).cancelWorkById(it) }

    }

    /**
     * Tears down what initView started: the periodic job picked by the same Android version check,
     * and the cloud sync service (stopping a service that is not running does nothing). It also
     * removes the engine observer registered in initObserver.
     */
    override fun onDestroy() {
        LogUtil.d("HomeActivity onDestroy")
        FileWrite.instance.save("HomeActivity onDestroy")
        if (!AppTools.isGreaterThanAndroid12()) {
            closeTasks()
        } else {
            closeWorkRequest()
        }
        stopService(Intent(this, ThinCloudSyncService::class.java))

        MeshEngineManager.shared.removeObserver(this@HomeActivity)
        finish()
        super.onDestroy()
    }

    override fun onRefresh() {
        refreshGroupList()
    }

    private fun refreshGroupList() {
        FileWrite.instance.save(
            "Manually pull down refresh getHomePageList start",
            FileWrite.Level.INFO
        )

        // pull-to-refresh fetches nothing; it only stops the spinner
        FileWrite.instance.save("Skip refresh", FileWrite.Level.INFO)
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }

    /**
     * Opens the room screen with the group name, its device count (which may be null) and the
     * deviceList flag as extras under the Constants keys.
     */
    override fun onMeshGroupClick(
        group: String,
        position: Int,
        deviceList: Boolean,
        deviceCount: Int?
    ) {
        val intent = Intent(this@HomeActivity, RoomActivity::class.java)
        intent.putExtra(Constants.KEY_GROUP, group)
        /**
         *   add deviceCount pass
         */
        intent.putExtra(Constants.KEY_DEVICE_COUNT, deviceCount)
        intent.putExtra(Constants.KEY_DEVICE_CLICK, deviceList)
        startActivity(intent)
    }

    override fun onOnOffButtonClicked(group: String, state: Boolean) {
        // Proceeds only when BaseActivity's showErrorMessage() returns true; otherwise the tap is
        // dropped and the group state is not changed.
        if (!showErrorMessage()) return
        mViewModel.onOnOffButtonClicked(group, state)
    }

    override fun getDeviceCountOfGroup(groupName: String): Int {
        // Answered by HomeViewModel.getDeviceCount for whichever group name the adapter asks
        // about.
        return mViewModel.getDeviceCount(groupName)
    }

    /**
     * @cleanData ifKeepData
     * false -> keep as local server
     * true -> delete all data
     */
    internal fun logoutOperation(cleanData: Boolean) {
        // Both modes disconnect and then close the mesh network. The clearing mode also deletes
        // the network files, resets the local network version to 0 and resets the whole database.
        // It then blanks the user's access token and empties "user_id", so the next initIntent
        // finds no user and initView starts no sync service.
        if (!cleanData) {
            MeshEngineManager.shared.mEngine.disconnectNetwork()
            MeshEngineManager.shared.mEngine.closeNetwork()
        } else {
            MeshEngineManager.shared.mEngine.disconnectNetwork()
            MeshEngineManager.shared.mEngine.closeNetwork()
            Utility.deleteNetworkFiles(this)
            Utility.setLocalNetworkVersion(this, 0)
            Utility.resetCompleteDatabase()

            userBean?.run {
                accessToken = ""
                AppDatabase.getInstance().userDao.updateUser(this)
            }
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
            val editor = sharedPreferences?.edit()
            editor?.putString("user_id", "")
            editor?.apply()

        }
    }

    internal fun moveTOLogin() {
        var intent = Intent(
            this@HomeActivity,
            OnBoardingActivity::class.java
        )
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back from
        // onboarding cannot return here. ifNoClicked is passed as true.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("ifNoClicked", true)

        startActivity(intent)
        finish()
    }

    internal fun syncNetworkLogic(needSync: Boolean) {
        // On confirm, the spinner runs until NetworkQueue calls back for queued command 1; the
        // callback ignores both its arguments and only stops the spinner. On cancel, the spinner
        // is stopped at once.
        if (needSync) {
            LogUtil.d("start to put file after user drag down")
            FileWrite.instance.save("start to put file after user drag down ")

            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
            NetworkQueue.instance.addCommandToQueue(1) { _, _ ->
                findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false

            }
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false

        }

    }

    internal fun showSyncNetworkDialog(block: (opSynced: Boolean) -> Unit) {
        // Qualified as android.app.AlertDialog, the framework dialog rather than the AppCompat
        // one.
        val dialog = android.app.AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.label_sync_locale_network_to_cloud_title))
            setMessage(this@HomeActivity.getString(R.string.label_sync_locale_network_to_cloud_message))
            setPositiveButton(this@HomeActivity.getString(R.string.text_yes)) { dialog, _ ->
                block.invoke(true)
                dialog.dismiss()
            }
            setNegativeButton(this@HomeActivity.getString(R.string.label_cancel)) { dialog, _ ->
                block.invoke(false)
                dialog.dismiss()
            }
        }
        val d = dialog.create()
        // Not cancelable, so back and outside taps do nothing. block is therefore called exactly
        // once, with true for yes and false for cancel, before the dialog closes.
        d.setCancelable(false)
        d.show()
    }
}
