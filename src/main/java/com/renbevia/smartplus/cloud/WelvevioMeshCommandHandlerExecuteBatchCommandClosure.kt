/*
 * Applies a cloud "update_state" command to a mesh light, acting as an RxJava Consumer of the
 * device entities found for that command. It parses the command's "data" into a CRequest, stores
 * it on the shared WelvevioMeshCommandHandler and echoes it back as the response result. It then
 * schedules power, color, brightness and temperature changes for the first device. Each scheduled
 * change is posted at the handler's current masterDelay, after which masterDelay grows by
 * delayTime, so the changes run one after another. All state (mCRequest, requestDeviceName,
 * mIsCommandArrived, masterDelay) lives on the handler and is read and written here.
 */
package com.renbevia.smartplus.cloud

import android.os.Handler
import android.os.Looper
import co.welvevio.thincloud.tcsdk.thincloud.models.Command
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.model.CRequest
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.Constants
import io.reactivex.functions.Consumer

/**
 * handler supplies the shared state and mesh operations, command carries the cloud request, and
 * response, when not null, receives the echoed result.
 */
internal class WelvevioMeshCommandHandlerExecuteBatchCommandClosure(
    private val handler: WelvevioMeshCommandHandler,
    private val command: Command,
    private val response: Command?
) : Consumer<List<DeviceEntity>> {

    override fun accept(devices: List<DeviceEntity>) {
        // Posting to the main looper means the no-argument Handler() calls inside also bind to the
        // main looper, so every scheduled step runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            // An empty list does nothing at all: no listener is set and no response is sent.
            if (devices.isNotEmpty()) {
                val welvevioMeshCommandHandler = handler

                // The handler is registered as the command state listener before any mesh
                // operation below is started.
                welvevioMeshCommandHandler.mMeshNavigator.setCommandStateListener(welvevioMeshCommandHandler)

                // Each branch that schedules a delayed step sets this back to false, so it stays
                // true only when nothing is scheduled, e.g. a hue-only request or one with no
                // known fields.
                welvevioMeshCommandHandler.mIsCommandArrived = true

                // Only "update_state" is handled; any other command name is ignored.
                when (command.name()) {
                    "update_state" -> {
                        // Only the first matching device is acted on, both here and in every
                        // scheduled step.
                        welvevioMeshCommandHandler.requestDeviceName = devices[0].deviceName
                        welvevioMeshCommandHandler.mCRequest = Gson().fromJson<CRequest>(
                            command.request().get("data"), CRequest::class.java
                        )

                        // The result echoes the parsed request and is sent before any change is
                        // applied, so it reports the requested state, not a confirmed one.
                        if (response != null) {
                            response.response(
                                Command.Response().result(
                                    Gson().toJsonTree(welvevioMeshCommandHandler.mCRequest) as JsonObject
                                )
                            )
                        }

                        // Mesh operations are staggered: each one runs delayTime after the previous one
                        if (welvevioMeshCommandHandler.mCRequest.power != null && welvevioMeshCommandHandler.mCRequest.power == true) {
                            // With delayTime at 300 and masterDelay at 0, a request with power
                            // true and a temperature fires power at 0 ms and temperature at 300
                            // ms, leaving masterDelay at 600.
                            welvevioMeshCommandHandler.mIsCommandArrived = false
                            Handler().postDelayed({
                                val jsonObjOn = JsonObject()
                                jsonObjOn.addProperty("power", Constants.KEY_SWITCH_ON)
                                // The cloud record is updated first, then the mesh switch is sent.
                                // deviceId() must be non-null or this throws when the step fires.
                                ApiFactory.getInstance().updateDeviceWithID(command.deviceId()!!, jsonObjOn)
                                welvevioMeshCommandHandler.mMeshNavigator.setOnOff(
                                    devices[0].deviceName, Constants.KEY_SWITCH_ON, false, true
                                )
                            }, welvevioMeshCommandHandler.masterDelay.toLong())
                            welvevioMeshCommandHandler.masterDelay += welvevioMeshCommandHandler.delayTime
                        } else if (welvevioMeshCommandHandler.mCRequest.power != null) {
                            welvevioMeshCommandHandler.mIsCommandArrived = false
                            Handler().postDelayed({
                                val jsonObjOff = JsonObject()
                                jsonObjOff.addProperty("power", Constants.KEY_SWITCH_OFF)
                                ApiFactory.getInstance().updateDeviceWithID(command.deviceId()!!, jsonObjOff)
                                welvevioMeshCommandHandler.mMeshNavigator.setOnOff(
                                    devices[0].deviceName, Constants.KEY_SWITCH_OFF, false, true
                                )
                            }, welvevioMeshCommandHandler.masterDelay.toLong())
                            welvevioMeshCommandHandler.masterDelay += welvevioMeshCommandHandler.delayTime
                        }

                        // Color is applied only when hue, saturation and brightness are all
                        // present. The lambda reads mCRequest when it fires, not when it is
                        // scheduled.
                        if (welvevioMeshCommandHandler.mCRequest.hue != null
                            && welvevioMeshCommandHandler.mCRequest.saturation != null
                            && welvevioMeshCommandHandler.mCRequest.brightness != null
                        ) {
                            welvevioMeshCommandHandler.mIsCommandArrived = false
                            Handler().postDelayed({
                                welvevioMeshCommandHandler.changeColor(
                                    devices[0].deviceName,
                                    command.deviceId()!!,
                                    welvevioMeshCommandHandler.mCRequest.hue!!,
                                    welvevioMeshCommandHandler.mCRequest.saturation!!,
                                    welvevioMeshCommandHandler.mCRequest.brightness!!
                                )
                                // requestDeviceName is cleared once the step has run.
                                welvevioMeshCommandHandler.requestDeviceName = null
                            }, welvevioMeshCommandHandler.masterDelay.toLong())
                            welvevioMeshCommandHandler.masterDelay += welvevioMeshCommandHandler.delayTime
                        }

                        // Brightness gets its own step only when sent alone or with power. With
                        // hue and saturation it goes through changeColor, and with a temperature
                        // it is not applied.
                        if (welvevioMeshCommandHandler.mCRequest.brightness != null
                            && welvevioMeshCommandHandler.mCRequest.hue == null
                            && welvevioMeshCommandHandler.mCRequest.saturation == null
                            && welvevioMeshCommandHandler.mCRequest.temperature == null
                        ) {
                            welvevioMeshCommandHandler.mIsCommandArrived = false
                            Handler().postDelayed({
                                welvevioMeshCommandHandler.changeBrightness(
                                    devices[0].deviceName,
                                    command.deviceId()!!,
                                    welvevioMeshCommandHandler.mCRequest.brightness!!
                                )
                                welvevioMeshCommandHandler.requestDeviceName = null
                            }, welvevioMeshCommandHandler.masterDelay.toLong())
                            welvevioMeshCommandHandler.masterDelay += welvevioMeshCommandHandler.delayTime
                        }

                        // A lone hue, or a lone saturation below, triggers an immediate HSL query
                        // instead of a staggered step, and mIsCommandArrived is left as it is.
                        if (welvevioMeshCommandHandler.mCRequest.hue != null && welvevioMeshCommandHandler.mCRequest.brightness == null && welvevioMeshCommandHandler.mCRequest.saturation == null) {
                            welvevioMeshCommandHandler.mMeshNavigator.getHsl(devices[0].deviceName)
                        }

                        if (welvevioMeshCommandHandler.mCRequest.saturation != null && welvevioMeshCommandHandler.mCRequest.hue == null && welvevioMeshCommandHandler.mCRequest.brightness == null) {
                            welvevioMeshCommandHandler.mMeshNavigator.getHsl(devices[0].deviceName)
                        }

                        // Temperature is scheduled whenever present, even if a color change was
                        // also scheduled.
                        if (welvevioMeshCommandHandler.mCRequest.temperature != null) {
                            welvevioMeshCommandHandler.mIsCommandArrived = false
                            Handler().postDelayed({
                                welvevioMeshCommandHandler.changeTemperature(
                                    devices[0].deviceName,
                                    command.deviceId()!!,
                                    welvevioMeshCommandHandler.mCRequest.temperature!!
                                )
                                welvevioMeshCommandHandler.requestDeviceName = null
                            }, welvevioMeshCommandHandler.masterDelay.toLong())
                            welvevioMeshCommandHandler.masterDelay += welvevioMeshCommandHandler.delayTime
                        }
                    }
                }
            }
        }, 10)
    }
}
