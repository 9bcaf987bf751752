/*
 * Declaration order sets the severity order that LogHelper compares, lowest first.
 */
package com.evbenia.meshenginelib.log

enum class Level {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
