/*
 * Named settings for the cloud service and the firmware server. Each one is read through Config on
 * every access, so a system property set later still takes effect.
 */
package com.renbevia.smartplus.utils

import com.renbevia.smartplus.SmartPlusApplication

/** ThinCloud and firmware-server settings, read from [Config] each time they are read. */
object Env {

    val THINCLOUD_APIKEY: String
        get() = setting("thincloud.apiKey")

    val THINCLOUD_CLIENTID: String
        get() = setting("thincloud.clientId")

    val THINCLOUD_INSTANCENAME: String
        get() = setting("thincloud.instanceName")

    val THINCLOUD_FCMTOPIC: String
        get() = setting("thincloud.fcmTopic")

    val FIRMWARE_URL: String
        get() = setting("firmware.url")

    /**
     * A missing key gives an empty string, never null. The first call loads Config from assets.
     */
    private fun setting(key: String): String =
        Config.initWithContext(SmartPlusApplication.appContext)[key].orEmpty()
}
