/*
 * Integer codes for the kinds of mesh component; each of the ten constants has its own value, from
 * 1 to 10.
 */
package com.evbenia.meshenginelib

// component type codes reported by MeshEngine.getComponentType
const val DEVICE_TYPE_GENERIC_ON_OFF_CLIENT = 1
const val DEVICE_TYPE_GENERIC_LEVEL_CLIENT = 2
const val DEVICE_TYPE_GENERIC_ON_OFF_SERVER = 3
const val DEVICE_TYPE_GENERIC_LEVEL_SERVER = 4
const val DEVICE_TYPE_LIGHT_DIMMABLE = 5
const val DEVICE_TYPE_POWER_OUTLET = 6
const val DEVICE_TYPE_LIGHT_HSL = 7
const val DEVICE_TYPE_LIGHT_CTL = 8
const val DEVICE_TYPE_LIGHT_XYL = 9
const val DEVICE_TYPE_VENDOR_SPECIFIC = 10
