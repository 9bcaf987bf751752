package com.renbevia.smartplus.data

/** A device in the firmware list; otaState 1 downloading, 2 downloaded, 3 failed, 4 idle. */
data class OtaDevice(
    var name: String,
    var progress: Int = 0,
    var otaState: Int = 0,
    var destinationFile: String = ""
)
