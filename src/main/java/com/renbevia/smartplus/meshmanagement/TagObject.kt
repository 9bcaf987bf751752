package com.renbevia.smartplus.meshmanagement

/** Base class giving a log tag named after the class. */
open class TagObject {
    val TAG: String = javaClass.simpleName
}
