/*
 * Gives each subclass a log tag set to its runtime class's simple name.
 */
package com.evbenia.meshenginelib

open class TagObject {
    val TAG: String = javaClass.simpleName
}
