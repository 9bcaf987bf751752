package com.renbevia.smartplus.utils

import android.content.Context
import java.util.Properties

/**
 * The app's settings, read from assets/app.properties. A Java system property of the same name
 * overrides the file's value (read on every get), so a test or the start command can point the
 * app at other servers.
 */
class Config private constructor(private val properties: Properties) {

    operator fun get(key: String): String? = System.getProperty(key) ?: properties.getProperty(key)

    companion object {
        private var config: Config? = null

        @Synchronized
        fun initWithContext(context: Context): Config {
            return config ?: Config(Properties().apply {
                context.assets.open("app.properties").use { load(it) }
            }).also { config = it }
        }
    }
}
