/*
 * Starts the application. onCreate publishes the app context, injects the Dagger fields, then sets
 * up logging, the internal mesh folder, ThinCloud and the API factory, in that order. The class
 * also supplies dagger-android injection to other components and the WorkManager configuration. It
 * builds the older mesh bridge lazily, on first use.
 */
package com.renbevia.smartplus

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI
import com.evbenia.meshenginelib.log.LogHelper
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.cloud.ThinCloudInitialiser
import com.renbevia.smartplus.di.components.DaggerApplicationComponent
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.utils.Config
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.llog
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import timber.log.Timber

class SmartPlusApplication : Application(), HasAndroidInjector, Configuration.Provider {

    companion object {
        /**
         * Set first thing in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var firebaseJobDispatcher: FirebaseJobDispatcher

    // the older mesh bridge, on the network the mesh engine has open
    val meshNavigator: MeshNavigator by lazy {
        // Reads the engine's network and provision names at first access, not at start-up, so
        // later changes to them are not seen.
        MeshNavigator(this, MeshEngineManager.shared.mEngine.mNetworkName,
            MeshEngineManager.shared.mEngine.mProvisionName).apply { initialiseController() }
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // Fills dispatchingAndroidInjector and firebaseJobDispatcher; androidInjector must not be
        // called before this.
        DaggerApplicationComponent.builder().application(this).build().inject(this)
        Timber.plant(Timber.DebugTree())
        LogHelper.addILogger(llog())
        Utility.setInternalMeshFolderPath(this)
        ThinCloudInitialiser(this).initialise()
        // Runs after ThinCloudInitialiser and passes the ThincloudAPI spec along with the app
        // Config.
        ApiFactory.makeInstance(Config.initWithContext(this), ThincloudAPI.getInstance().spec)
    }

    override fun androidInjector(): AndroidInjector<Any> = dispatchingAndroidInjector

    // WorkManager starts on demand from this configuration (as documented for initialising it without its startup provider)
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
