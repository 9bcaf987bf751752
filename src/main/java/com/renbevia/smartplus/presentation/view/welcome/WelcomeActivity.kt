/*
 * Startup screen that runs a chain of checks before it opens the home screen, and shows each step
 * as status text under a progress bar. The flow is: onCreate sets up animations, then after 500 ms
 * initView checks Bluetooth and runs the update check. onUpdateNotNeeded, the Skip button or
 * onBleEnabled leads to enableLocation, then to the location permission, location services and
 * storage permission. The last step, checkForNetwork, starts the mesh controller or asks the
 * presenter to create the network. The presenter and mesh callbacks then update the status text
 * until connectedToNetwork opens the home screen or the first-login dialog. The flags
 * mShouldWaitForInternet, mInitialisationDone and mNetworkConnected are shared by these callbacks,
 * so network creation and navigation each happen at most once.
 */
package com.renbevia.smartplus.presentation.view.welcome

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.smartplus.BaseActivity
import com.renbevia.smartplus.ForceUpdateChecker
import com.renbevia.smartplus.InternetConnectivityListener
import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshbridge.IServiceStatusChangeListener
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.CircleI
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState
import com.renbevia.smartplus.presentation.components.WarningDialog
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity
import com.renbevia.smartplus.utils.PermissionManager
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.Utility.Companion.internalMeshFolderPath
import com.renbevia.smartplus.utils.Utility.Companion.getTimeFromSystem
import com.renbevia.smartplus.utils.Utility.Companion.isConnectedToInternetElseShow
import com.renbevia.smartplus.utils.Utility.Companion.storeLogToTextFile

import dagger.android.AndroidInjection

import javax.inject.Inject

import kotlin.math.hypot

import timber.log.Timber

class WelcomeActivity : BaseActivity(), WelcomeContract.View, IServiceStatusChangeListener,
  MeshNavigator.OnConnectionStatusChangeListener, InternetConnectivityListener,
ForceUpdateChecker.OnUpdateNeededListener,
  WarningDialog.WarningDialogDelegate {
	companion object {
		/**
		 * Request code for the system location settings screen; onActivityResult matches on it to
		 * know the user has come back from that screen.
		 */
		private const val REQUEST_CODE_ENABLE_LOCATION_SERVICES = 250
	}
	
	@Inject
	lateinit var mWelcomePresenter: WelcomePresenter
	
	@Inject
	lateinit var mPermissionManager: PermissionManager
	
	/**
	 * Main-looper handler, created in initMembers; every delayed step of the flow is posted on it,
	 * and the null-safe posts do nothing until it exists.
	 */
	private var mHandler: Handler? = null
	/**
	 * Set by switchToHomeActivity; onStop finishes this screen only when it is true, so the screen
	 * closes once the home screen covers it and not when the battery prompt does.
	 */
	private var mFinishActivity: Boolean = false
	/**
	 * Becomes true once the mesh service is known to be running or has reported a status; before
	 * that, onInternetConnectionChange ignores connectivity events.
	 */
	private var mShouldWaitForInternet: Boolean = false
	/**
	 * Guard shared by checkForNetwork, onServiceStatusChange and onInternetConnectionChange, so
	 * initialiseNetworkCreation is called at most once whichever path reaches it first.
	 */
	private var mInitialisationDone: Boolean = false
	/**
	 * Makes connectedToNetwork act only on its first call, even if several connection callbacks
	 * arrive.
	 */
	private var mNetworkConnected:Boolean = false
	/**
	 * Second-stage animators, started from the first-stage update listeners when those reach their
	 * end value.
	 */
	private var mValueAnimatorFirstLamp: ValueAnimator? = null
	private var mValueAnimatorSecondLamp: ValueAnimator? = null
	
	
	/**
	 * Initialize components
	 *
	 * @param savedInstanceState
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection comes before super.onCreate, so the presenter and permission manager are set
		// before any lifecycle code can use them.
		AndroidInjection.inject(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_welcome)
		setInternetListener(this)
		// initMembers must run before initView: it creates mHandler and gives the presenter its
		// view. If the order were swapped, the delayed Bluetooth check posted by initView would be
		// dropped silently.
		initMembers()
		initView()
		initListener()
		// Opens the system prompt that exempts the app from battery optimisation on top of this
		// screen. The onStop this causes does not finish the activity, because mFinishActivity is
		// still false.
		startActivity(
		  Intent(
			Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
			Uri.parse("package:" + applicationContext.packageName)
		  )
		)
		storeLogToTextFile(getTimeFromSystem(), "App", "Info", "Welcome Screen is opened")
	}
	
	/**
	 * method to initialise view
	 */
	override fun initView() {
		mWelcomePresenter.onViewCreated()
		// After 500 ms, the update check runs only when Bluetooth is on; its listener callbacks
		// continue the chain. When Bluetooth is off, only the status text changes here.
		mHandler?.postDelayed({
			if (mBleWrapper.isBluetoothEnabled) {
				setInitialisationStatus(getString(R.string.text_bluetooth_enabled))
				ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
			} else {
				setInitialisationStatus(getString(R.string.text_bluetooth_disabled))
			}
		}, 500)
	}
	
	/**
	 * method to initialise members
	 */
	override fun initMembers() {
		mHandler = Handler(Looper.getMainLooper())
		// Registers this screen so the Bluetooth wrapper can call onBleEnabled or onBleDisabled.
		mBleWrapper.setUiInitializationCallback(this)
		mWelcomePresenter.setView(this)
		animationForLightFirst()
		animationForLightSecond()
		val mCircle = findViewById<CircleI>(R.id.circle)
		val mainLayout = findViewById<RelativeLayout>(R.id.container)
		val vto = mainLayout.viewTreeObserver
		// The reveal waits for the first layout pass because the circle has zero size before it is
		// measured. The listener removes itself, so the reveal plays once. For example, a 200×200
		// circle gives centre (100, 100).
		if (vto.isAlive) {
			vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					circularReveal(mCircle.width / 2, mCircle.height / 2, mCircle)
					val mainLayout = findViewById<RelativeLayout>(R.id.container)
					val vto = mainLayout.viewTreeObserver
					vto.removeOnGlobalLayoutListener(this)
				}
			})
		}
	
	}
	
	private fun switchToHomeActivity() {
		// The network JSON path is set before HomeActivity starts: folder path + current network
		// name + ".json".
		NETWORK_JSON_PATH =
			internalMeshFolderPath + meshNavigator.getCurrentNetwork() + ".json"
		storeLogToTextFile(getTimeFromSystem(), "Mesh", "Info", "Network Json Path ---" + NETWORK_JSON_PATH);
		val intent = Intent(this, HomeActivity::class.java)
		startActivity(intent)
		mFinishActivity = true
	}
	
	private fun openInfoDialog() {
		// Shown only on first login; pressing OK calls onOkClicked through the delegate, which
		// opens the home screen.
		val mInformationDialog = WarningDialog.newInstance(
		  getString(R.string.label_information),
		  getString(R.string.msg_virtual_gateway)
		  )
		mInformationDialog.setDialogDelegate(this)
		mInformationDialog.show(supportFragmentManager, WarningDialog::class.java.simpleName)
	}
	
	override fun onOkClicked() {
		//All now switching to home activity
		switchToHomeActivity()
	}

	
	
	private fun enableLocation() {
		// Runs 500 ms later. Below Marshmallow there are no runtime location permissions, so it
		// goes straight to the storage check. A permission request is answered in
		// onRequestPermissionsResult.
		mHandler?.postDelayed({
			if (mPermissionManager.isMarshmallowAndAbove()) {
				//runs only for marshmallow and above.
				setInitialisationStatus(getString(R.string.location_permission))
				if (!mPermissionManager.hasLocationPermission(this)) {
					//Location permission is not granted yet.
					mPermissionManager.requestLocationPermission(this, requestCodePermissionLocation)
				} else {
					if (!isLocationEnabled()) {
						openLocationSettings()
					} else {
						checkStoragePermission()
					}
				}
			} else {
				//Permission need to be check only in runtime
				checkStoragePermission()
			}
		}, 500)
	}
	
	private fun checkStoragePermission() {
		// When storage permission is missing, the flow waits for onRequestPermissionsResult with
		// requestCodePermissionStorage.
		if (mPermissionManager.hasStoragePermission(this)) {
			checkForNetwork()
		} else {
			mPermissionManager.requestStoragePermssion(this, requestCodePermissionStorage)
		}
	}
	
	/**
	 * Returns true if either the GPS or the network provider is on. Every call also sets the
	 * "checking GPS" status text.
	 */
	private fun isLocationEnabled(): Boolean {
		setInitialisationStatus(getString(R.string.text_checking_gps))
		val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
		  manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
	}
	
	private fun openLocationSettings() {
		// The user's return is handled in onActivityResult, which checks location again.
		startActivityForResult(
		  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
		  REQUEST_CODE_ENABLE_LOCATION_SERVICES
		)
	}
	
	
	/**
	 * The listeners are registered before initialiseController, so a status or connection change
	 * reported while the controller starts has somewhere to go.
	 */
	private fun checkForNetwork() {
		setInitialisationStatus(getString(R.string.ini_msg_checking_internet))
		mWelcomePresenter.setView(this)
		meshNavigator.setServiceListener(this)
		meshNavigator.setNetworkConnectionChange(this)
		// When the service is not running, network creation waits for onServiceStatusChange.
		// Otherwise the same steps run here at once.
		if (meshNavigator.isMeshServiceRunning().not()) {
			meshNavigator.initialiseController()
			storeLogToTextFile(getTimeFromSystem(), "App", "Info", "Initialise controller")
		} else {
			//Service is running so no need to listen service status change.
			mShouldWaitForInternet = true
			Timber.i("Service is running ")
			if (!mInitialisationDone) {
				// If there is no connection now, mInitialisationDone stays false. Because
				// mShouldWaitForInternet is already true, onInternetConnectionChange retries when
				// connectivity returns.
				if (isConnectedToInternetElseShow(this, findViewById(R.id.container))) {
					mInitialisationDone = true
					Timber.d("initialiseNetworkCreation from checkForNetwork")
					mWelcomePresenter.initialiseNetworkCreation()
					storeLogToTextFile(getTimeFromSystem(), "App", "Info", "InitialiseNetworkCreation from checkForNetwork")
				}
			}
		}
	}
	
	/**
	 * Called when the status of the mesh service changes
	 *
	 * @param status service status
	 */
	override fun onServiceStatusChange(status: Int) {
		// The status value is not read; any status change is treated as the service being ready.
		mShouldWaitForInternet = true
		if (!mInitialisationDone) {
			if (isConnectedToInternetElseShow(this, findViewById(R.id.container))) {
				mInitialisationDone = true
				Timber.d("initialiseNetworkCreation from onServiceStatusChange")
				mWelcomePresenter.initialiseNetworkCreation()
				storeLogToTextFile(getTimeFromSystem(), "App", "Info", "InitialiseNetworkCreation from onServiceStatusChange")
			}
		}
	}
	
	/**
	 * onCreatingNetwork
	 * Method to notify creating network started
	 */
	override fun onCreatingNetwork() {
		setInitialisationStatus(getString(R.string.ini_msg_creating_network))
	}
	
	override fun onCheckingNetwork() {
		setInitialisationStatus(getString(R.string.ini_msg_checking_network))
	}
	
	/**
	 * onCreateNetworkSuccess
	 * Method to notify creating network success
	 */
	override fun onCreateNetworkSuccess() {
		setInitialisationStatus(getString(R.string.ini_msg_network_created))
	}
	
	/**
	 * onCreateNetworkFailed
	 * Method to notify creating network failed
	 */
	override fun onCreateNetworkFailed() {
		setInitialisationStatus(getString(R.string.ini_msg_network_not_created))
	}
	
	override fun onNetworkPresent(isNetworkPresent: Boolean) {
		if (isNetworkPresent) {
			setInitialisationStatus(getString(R.string.ini_msg_network_present))
		} else {
			setInitialisationStatus(getString(R.string.ini_msg_network_not_present))
		}
	}
	
	override fun connectingToNetwork() {
		setInitialisationStatus(getString(R.string.ini_msg_connecting_network))
	}
	
	override fun connectingNetworkFailed() {
		setInitialisationStatus(getString(R.string.ini_msg_connecting_network_failed))
		// A failed connection ends the startup screen without going to the home screen.
		finish()
	}
	
	override fun onInitialising() {
		setInitialisationStatus(getString(R.string.label_initializing))
	}
	
	override fun connectedToNetwork(showStatus: Boolean) {
		if (!mNetworkConnected) {
			mNetworkConnected = true
			if (showStatus) {
				setInitialisationStatus(getString(R.string.ini_msg_connected_to_network))
			}
			// The "isFirstTimeLogin" extra, false when absent, chooses between the info dialog and
			// going straight to the home screen.
			if (intent.getBooleanExtra("isFirstTimeLogin", false)) {
				openInfoDialog()
			} else {
				switchToHomeActivity()
			}
		}
	}
	
	private fun removeHandlerCallbacks() {
		mHandler?.removeCallbacksAndMessages(null)
	}
	
	/**
	 * Called when the activity is no longer visible to the user, because another activity
	 * has been resumed and is covering this activity. This may happen when launching a new activity,
	 * when an existing activity is brought in to the foreground, or when activity is destroying.
	 */
	override fun onStop() {
		// The presenter is told the view stopped before super.onStop, and the screen finishes only
		// after it has handed off to the home screen.
		mWelcomePresenter.onViewStopped()
		super.onStop()
		if (mFinishActivity) {
			finish()
		}
	}
	
	/**
	 * Called when the activity is finishing or being destroyed by the system.
	 */
	override fun onDestroy() {
		mWelcomePresenter.onViewDestroyed()
		super.onDestroy()
	}
	
	/**
	 * method to release resources.
	 */
	override fun releaseResources() {
		// Drops every pending post on mHandler (Bluetooth check, location step, delayed finish,
		// logout) and then the presenter's callbacks.
		removeHandlerCallbacks()
		mWelcomePresenter.removeCallbacks()
	}
	
	/**
	 * method which updates the status of initialisation while showing progress.
	 *
	 * @param message status message.
	 */
	override fun setInitialisationStatus(message: String) {
		val statusMsgTv = findViewById<TextView>(R.id.tv_status_message)
		statusMsgTv.text = message
	}
	
	/**
	 * method which hides the progress indicator
	 */
	override fun stopViewAnimations() {
		val progressBar = findViewById<ProgressBar>(R.id.progressBar)
		progressBar.visibility = View.GONE
	}
	
	
	/**
	 * method that will called when bluetooth is disabled
	 */
	override fun onBleDisabled() {
		// Bluetooth is required, so the screen shows the message and then closes.
		Utility.snackBar(
		  getString(R.string.ble_required),
		  findViewById(R.id.container)
		)
		finish()
	}
	
	/**
	 * method that will called when bluetooth is enabled
	 */
	override fun onBleEnabled() {
		setInitialisationStatus(getString(R.string.bluetooth_enabled))
		enableLocation()
	}
	
	/**
	 * method to handle permissions result
	 */
	override fun onRequestPermissionsResult(
	  requestCode: Int,
	  permissions: Array<String>,
	  grantResults: IntArray
	) {
		
		// The location and storage results are handled by two separate checks. Only the first
		// grant result is read, and an empty result array counts as a denial and closes the
		// screen.
		if (requestCode == requestCodePermissionLocation) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//Permission granted for getting location
				setInitialisationStatus(getString(R.string.location_permission_granted))
				// Permission alone is not enough; the location services must also be on before the
				// storage step.
				if (!isLocationEnabled()) {
					openLocationSettings()
				} else {
					checkStoragePermission()
				}
			} else {
				Utility.snackBar(
				  getString(R.string.location_permission_required),
				  findViewById(R.id.container)
				)
				finish()
			}
		}
		
		if (requestCode == requestCodePermissionStorage) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkForNetwork()
			} else {
				Utility.snackBar(
					getString(R.string.storage_permission_required),
					findViewById(R.id.container)
				)
				finish()
			}
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// If location is still off after the settings screen, the message is shown and the screen
		// closes 500 ms later.
		if (requestCode == REQUEST_CODE_ENABLE_LOCATION_SERVICES) {
			if (isLocationEnabled()) {
				setInitialisationStatus(getString(R.string.gps_enabled))
				checkStoragePermission()
			} else {
				mHandler?.postDelayed({
					Utility.snackBar(
					  getString(R.string.location_required_ble),
					  findViewById(R.id.container)
					)
					finish()
				}, 500)
			}
		}
		
	}
	
	
	override fun onNetworkConnectionChange(state: Int) {
		// Only state 1 is treated as connected; other values are ignored. The call is moved to the
		// UI thread because connectedToNetwork changes views and starts activities.
		if (state == 1) {
			runOnUiThread {
				connectedToNetwork(true)
			}
		}
		
	}
	
	override fun getLocalNetworkVersion(): Int {
		return getLocalNetworkVersionFromPref()
	}
	
	override fun setLocalNetworkVersion(version: Int?) {
		setLocalNetworkVersionToPref(version!!)
	}
	
	override fun exportMeshNetwork(doIncrement: Boolean, isNetworkAvailableInUser: Boolean) {
		// Passes both flags through unchanged to exportAndSendToCloud.
		exportAndSendToCloud(doIncrement, isNetworkAvailableInUser)
		
	}
	
	override fun onFetchingNetwork() {
		setInitialisationStatus(getString(R.string.ini_msg_fetching_network))
	}
	
	private fun circularReveal(cx: Int, cy: Int, view: View) {
		// Radius from the centre to a corner, so the reveal covers the whole view. For example,
		// centre (100, 100) gives about 141.4.
		val finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
		val revealAnimator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius)
		revealAnimator.interpolator = AccelerateInterpolator()
		revealAnimator.duration = 400
		view.visibility = View.VISIBLE
		revealAnimator.start()
	}
	
	private fun animationForLightFirst() {
		// Drops img_one from -300 to 100 px over 1000 ms. At the final frame the value is exactly
		// 100f, which starts the 500 ms settle back to 0.
		val animator = ValueAnimator.ofFloat((-300).toFloat(), (100).toFloat())
		animator.interpolator = AccelerateDecelerateInterpolator()
		animator.duration = 1000
		
		animator.addUpdateListener { animation ->
			val animatedValue = animation.animatedValue as Float
			val imgOne = findViewById<ImageView>(R.id.img_one)
			imgOne.translationY = animatedValue
			if (animatedValue == 100f) {
				mValueAnimatorFirstLamp?.start()
			}
			
		}
		animator.start()
		
		
		// Assigned after animator.start(), but the listener reads it only when the value reaches
		// 100f, by which time it is set.
		mValueAnimatorFirstLamp = ValueAnimator.ofFloat((100).toFloat(), (0).toFloat())
		mValueAnimatorFirstLamp?.interpolator = AccelerateDecelerateInterpolator()
		mValueAnimatorFirstLamp?.duration = 500
		
		mValueAnimatorFirstLamp?.addUpdateListener { animation ->
			val animatedValue = animation.animatedValue as Float
			val imgOne = findViewById<ImageView>(R.id.img_one)
			imgOne.translationY = animatedValue
			
		}
	}
	
	private fun animationForLightSecond() {
		// Same two-stage drop for img_two; it runs at the same time as the first.
		val animator = ValueAnimator.ofFloat((-300).toFloat(), (100).toFloat())
		animator.interpolator = AccelerateDecelerateInterpolator()
		animator.duration = 1000
		
		animator.addUpdateListener { animation ->
			val animatedValue = animation.animatedValue as Float
			val imgTwo = findViewById<ImageView>(R.id.img_two)
			imgTwo.translationY = animatedValue
			if (animatedValue == 100f) {
				mValueAnimatorSecondLamp?.start()
			}
			
		}
		animator.start()
		
		
		mValueAnimatorSecondLamp = ValueAnimator.ofFloat((100).toFloat(), (0).toFloat())
		mValueAnimatorSecondLamp?.interpolator = AccelerateDecelerateInterpolator()
		mValueAnimatorSecondLamp?.duration = 500
		
		mValueAnimatorSecondLamp?.addUpdateListener { animation ->
			val animatedValue = animation.animatedValue as Float
			val imgTwo = findViewById<ImageView>(R.id.img_two)
			imgTwo.translationY = animatedValue
			
		}
	}
	
	override fun initListener() {}
	
	override fun onInternetConnectionChange(isConnected: Boolean) {
		// Connectivity matters only after the mesh service is known to be up, and it triggers
		// network creation once.
		if (mShouldWaitForInternet) {
			if (isConnected && !mInitialisationDone) {
				mInitialisationDone = true
				Timber.d("initialiseNetworkCreation from internet check ")
				mWelcomePresenter.initialiseNetworkCreation()
			}
		}
	}

	override fun getProxyStatusFromMesh(state: NetworkIndicatorState?) {

	}
	override fun onUpdateNeeded(updateUrl: String, updatedRequired: Boolean?, updateMsg: String) {
		// The dialog is built once and reused. It cannot be cancelled, so the user must choose
		// Update (store) or Skip (continue with enableLocation).
		if(mAlertDialog == null){
			mAlertDialog = AlertDialog.Builder(this)
			  .setMessage(updateMsg)
			  .setPositiveButton(getString(R.string.label_update)) { dialog, which ->
				  redirectStore(updateUrl)
			  }.setNegativeButton(getString(R.string.label_skip)) { dialog, which ->
				  dialog.dismiss()
				  enableLocation()
			  }.create()
			mAlertDialog?.setCancelable(false)
		}
		
		// It is shown only while the activity is alive and not already showing, so repeated calls
		// do not stack dialogs.
		if(!isFinishing && mAlertDialog != null && !mAlertDialog!!.isShowing){
			mAlertDialog?.show()
		}
	}
	
	override fun onUpdateNotNeeded() {
		enableLocation()
	}

	override fun onUserAuthException() {
		Utility.snackBar(
		  getString(R.string.label_user_no_exist_redirect_login),
		  findViewById(R.id.container)
		)
		// Logs out after 1 s, giving the snackbar time to appear first.
		mHandler!!.postDelayed({
			logout()
		}, 1000)
	}

	private fun redirectStore(updateUrl: String?) {
		// Opens the update URL in a new task, then finishAffinity closes this task's activities so
		// the app does not keep running behind the store page.
		val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		startActivity(marketIntent)

		finishAffinity();
	}

}
