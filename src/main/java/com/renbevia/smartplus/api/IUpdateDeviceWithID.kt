/*
 * Signals device update success or failure, carrying no data either way.
 */
package com.renbevia.smartplus.api

interface IUpdateDeviceWithID {

    fun updateDeviceWithIDSuccess()
    fun updateDeviceWithIDFailure()
}
