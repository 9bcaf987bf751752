/*
 * Returns a new, empty MutableLiveData of a Boolean and two Strings on each call, for use as a
 * lazy initializer.
 */
package com.renbevia.smartplus.presentation.refactor_view.firmware

import androidx.lifecycle.MutableLiveData
import kotlin.Triple

/**
 * Initializer for mCheckOtaUpgrade MutableLiveData.
 */
internal object CheckOtaUpgradeInitializer :
    Function0<MutableLiveData<Triple<Boolean, String, String>>> {
    /**
     * No value is set, so observers receive nothing until one is posted.
     */
    override fun invoke(): MutableLiveData<Triple<Boolean, String, String>> =
        MutableLiveData()
}
