/*
 * Configures and starts the ThinCloud SDK from the app's package name, its version and constants
 * in Env. It then hands the app Config and the API spec to ThinCloudManager. initialise reads
 * ThincloudAPI.getInstance() right after the SDK initialisation step, so it relies on that order.
 * appName and appVersion are recomputed each time the config is built.
 */
package com.renbevia.smartplus.cloud

import android.content.Context
import android.content.pm.PackageManager

import co.welvevio.thincloud.tcsdk.ThincloudConfig
import co.welvevio.thincloud.tcsdk.ThincloudSDK
import co.welvevio.thincloud.tcsdk.thincloud.ThincloudAPI

import com.renbevia.smartplus.api.ThinCloudManager
import com.renbevia.smartplus.utils.Config
import com.renbevia.smartplus.utils.Env

import timber.log.Timber

class ThinCloudInitialiser(private val appContext: Context) {

    fun initialise() {
        val thinCloudSDKConfig: Config = Config.initWithContext(appContext)
        val cloudConfig = ThincloudConfig()
                .appName(appName)
                .appVersion(appVersion)
                .apiKey(Env.THINCLOUD_APIKEY)
                .clientId(Env.THINCLOUD_CLIENTID)
                .instanceName(Env.THINCLOUD_INSTANCENAME)
                .fcmTopic(Env.THINCLOUD_FCMTOPIC)
                .useJobScheduler(true)
        // Adds _update to the config's commandsToIgnore set before the SDK initialisation reads
        // the config.
        cloudConfig.commandsToIgnore().add("_update")
        // SDK initialisation is skipped when the config fails validation or the SDK is already
        // initialised. A repeated initialise call still re-runs ThinCloudManager.init.
        if (cloudConfig.validate() && !ThincloudSDK.isInitialized()) {
            ThincloudSDK.initialize(appContext, cloudConfig)
        }
        ThinCloudManager.init(thinCloudSDKConfig, ThincloudAPI.getInstance().spec)
    }

    private val appName: String
        get() = appContext.packageName

    private val appVersion: String
        get() {
            return try {
                // Flag 0 asks for no extra package details. If the package lookup fails, the
                // version falls back to the fixed text VersionNotFound.
                appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                Timber.i("Failed to get app version")
                "VersionNotFound"
            }
        }
}
