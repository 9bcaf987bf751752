/*
 * Nullable callback types for engine commands. Each callback gets the MeshCommand that ran, then a
 * status or a set of readings. The first three share one (command, status) shape; the others add a
 * component name and light values.
 */
package com.evbenia.meshenginelib

typealias OnCmdStatusCompletion = ((cmd: MeshCommand, status: Int) -> Unit)?
typealias OnProvisionCompletion = ((cmd: MeshCommand, status: Int) -> Unit)?
typealias OnComponentMoveToGroupCompletion = ((cmd: MeshCommand, status: Int) -> Unit)?
typealias OnComponentSetLightnessCompletion = ((cmd: MeshCommand, success: Int, componentName: String, targetLight: Int, presentLight: Int, remainingTime: Int) -> Unit)?
typealias OnComponentSetColorTempCompletion = ((cmd: MeshCommand, success: Int, componentName: String, presentLight: Int, presentTemp: Int, targetLight: Int, targetTemp: Int, remainingTime: Int) -> Unit)?
typealias OnComponentSetHslCompletion = ((cmd: MeshCommand, success: Int, componentName: String, hue: Int, sat: Int, light: Int) -> Unit)?
