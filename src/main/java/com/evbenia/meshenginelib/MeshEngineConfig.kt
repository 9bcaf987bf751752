package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.log.Level

class MeshEngineConfig {
    var isLogEnable: Boolean = true
    var logLevel: Level = Level.INFO
    // values in the app's units: lightness 0..50, hue 0..360, saturation 0..100
    var isLDCValue: Boolean = true
}
