package com.renbevia.smartplus.cloud

import android.os.CountDownTimer
import android.os.Handler
import android.util.Log

import co.welvevio.thincloud.tcsdk.cq.CommandHandler
import co.welvevio.thincloud.tcsdk.thincloud.models.Command

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ApiFactory
import com.renbevia.smartplus.api.model.CRequest
import com.renbevia.smartplus.meshbridge.ICommandStateCallback
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.Utility

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Each execute path registers this instance as the MeshNavigator command-state listener, so mesh
 * replies come back to the on...State overrides below and are matched only through the shared
 * fields, not through any per-request token.
 */
class WelvevioMeshCommandHandler(val mMeshNavigator: MeshNavigator) : CommandHandler(), ICommandStateCallback {

    /**
     * Holds whatever command reached onEventReceived last, including null and commands that are
     * not acted on.
     */
    private var mCommand: Command? = null

    /**
     * Set to true by both delta_state paths.
     */
    private var mIsDeltaCommand: Boolean = false
    /**
     * Read only in onCtlState: when true the requested temperature is used as an absolute value,
     * and when false it is treated as a percentage change of the device's present temperature.
     */
    private var mIsUpdateCommand: Boolean = false
    /**
     * True only while a get_state command waits for its answer; it stops executeQueueCommands from
     * acknowledging at once and makes onOnOffState build the reply from the reported power state.
     */
    private var mIsGETCommand: Boolean = false

    /**
     * The HSL, CTL and lightness callbacks send their follow-up mesh command only while this is
     * non-null, and each clears it after use; the delayed group actions also reset it to null once
     * they have run.
     */
    internal var requestDeviceName: String? = null
    /**
     * Gate for every mesh callback: it is set to true before a request whose reply should be used
     * and cleared either when a direct set operation is issued or when a callback consumes a
     * reply, so each reply is handled at most once.
     */
    internal var mIsCommandArrived = false
    /**
     * Last parsed request, shared between the execute methods and the callbacks; onHslState,
     * onCtlState and onLightnessState check isInitialized before they read it.
     */
    lateinit var mCRequest: CRequest
    /**
     * The command whose reply depends on a mesh read; callbacks call respond() on it and take its
     * deviceId for the API update, using !! in the places where they do so.
     */
    private var pendingRequestCommand: Command? = null
    /**
     * Scratch copy that a callback parses from pendingRequestCommand, where one field is replaced
     * by the measured or computed value before the response is sent.
     */
    private lateinit var mPendingCRequest: CRequest
    /**
     * Size of the current batch; the batch acknowledgement is posted batchCommandCount * 100 ms
     * later, so 4 commands wait 400 ms.
     */
    private var batchCommandCount : Int = 0
    /**
     * Running offset in milliseconds for staggered Handler posts; each scheduled mesh action uses
     * the current value and then adds delayTime, so three actions fire at 0, 250 and 500 ms. Only
     * the batch branch of onEventReceived resets it to 0.
     */
    internal var masterDelay = 0
    /**
     * Spacing added to masterDelay after each scheduled group action.
     */
    internal var delayTime = 250

    //AMAZON ALEXA VARIABLES
    internal lateinit var countDownTimer: CountDownTimer
    /**
     * True from startTimer until onFinish runs or executeCommand cancels the timer. Because
     * executeCommand cancels only when this is true, it never reads the lateinit countDownTimer
     * before startTimer has first assigned it.
     */
    private var isTimerActive: Boolean = false
    /**
     * FIFO used by the one-by-one path; processCommands offers one item and drains it straight
     * away, so in the paths shown it holds at most one item at a time.
     */
    private var queue: Queue<MultiCustom> = ArrayDeque()
    /**
     * Buffer of device commands collected by executeCommand during the timer window;
     * processCommands reads it and then clears it.
     */
    internal var amazonList = ArrayList<MultiCustom>()

    /**
     * Acts only on non-null commands whose state is "PENDING" and whose name is not "_update";
     * everything else is logged and dropped. "batch_command" requests are unpacked from their
     * "commands" array and answered together after a delay. Any other name goes to executeCommand,
     * which adds it to the debounce buffer instead of running it immediately.
     */
    override fun onEventReceived(command: Command?) {
        Timber.d("ICommandHandlerReceived command: ${command?.commandId()}")
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Cloud","Info","6 : Notification is received in WELVEVIOCommandHandler for execute")
        // Stored before the null check, so a null command also overwrites the previous value.
        this.mCommand = command
        if (command != null) {
            if (command.state() == "PENDING" && command.name() != "_update"){
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info"," 7 : Executing the single command From PENDING_STATE and CLOUD_COMMAND_UPDATE")
                val commands: Array<Command>
                if (command.name() == "batch_command"){
                    // One response object for the whole batch; its result and state are filled in
                    // only inside the delayed post below.
                    val response = command.respond()
                    // The "commands" element must be a JSON array of Command objects; Gson throws
                    // if it is missing or malformed, and nothing below catches that.
                    commands = Gson().fromJson(command.request().get("commands"), Array<Command>::class.java)
                    // Returns either the all-device group name alone, or a mix of group names and
                    // single device names. The list is empty when the all-device check fails and
                    // no known group contains any of the batch's devices.
                    val deviceNames = checkForAllGroup(commands)

                    // Read by the delayed acknowledgement below to size its wait.
                    batchCommandCount = commands.size
                    // Restarting at 0 makes the first scheduled group action of this batch fire at
                    // once.
                    masterDelay = 0
                    if (deviceNames.size > 0){
                        // When the all-device group matches, that single group operation replaces
                        // every per-group or per-device one.
                        if (deviceNames.contains("SYLVANIA_ALL_DEVICE_GROUP")){
                            // Only the first command's request is applied to the target, so this
                            // path gives every device in the batch the settings of commands[0].
                            executeBatchCommandWithGroup(commands[0],"SYLVANIA_ALL_DEVICE_GROUP")
                        }else {
                            // Each name may be a group or a single device; both go through the
                            // same group method with the same template command and get successive
                            // masterDelay slots.
                            for (deviceName in deviceNames){
                                executeBatchCommandWithGroup(commands[0],deviceName)
                            }
                        }

                        // Each element is marked completed and echoes its own "data" request,
                        // without waiting for the scheduled mesh actions.
                        for (idx in commands.indices) {
                            commands[idx] = completeBatchCommands(commands[idx])
                        }

                        val result = JsonObject()
                        // The Handler is created on the calling thread's Looper; with 3 commands
                        // the combined response goes out after 300 ms.
                        Handler().postDelayed({
                            result.add("commands", Gson().toJsonTree(commands))
                            response?.response(Command.Response().result(result))
                            response?.state("completed")
                            onEventProcessed(response)
                        },(batchCommandCount * 100).toLong())
                    }else{
                        // Per-device path: each call starts its own delayed database lookup and
                        // returns an already completed response straight away.
                        for (idx in commands.indices) {
                            commands[idx] = executeBatchCommand(commands[idx])
                        }
                        val result = JsonObject()
                        // Same delay rule as the group branch: batchCommandCount * 100 ms.
                        Handler().postDelayed({
                            result.add("commands", Gson().toJsonTree(commands))
                            response?.response(Command.Response().result(result))
                            response?.state("completed")
                            onEventProcessed(response)
                        },(batchCommandCount * 100).toLong())
                    }
                } else {
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info"," 7 : Executing Command for single notification in executeCommand  " + command.request())
                    // Not executed right away: executeCommand looks the device up and adds it to
                    // amazonList for the timer-driven flush.
                    executeCommand(command)
                }
            }
        }
    }

    /**
     * Builds the completed response for one batch element by parsing its "data" object into
     * CRequest and serialising it back. With Gson's default settings, fields that CRequest does
     * not declare, and fields that are null, do not appear in the result. A missing "data" element
     * makes fromJson return null, and the cast to JsonObject then throws.
     */
    private fun completeBatchCommands (command: Command) : Command{
        val response = command.respond()
        val request : CRequest = Gson().fromJson(command.request().get("data"), CRequest::class.java)
        response?.response(Command.Response().result(Gson().toJsonTree(request) as JsonObject))
        response.state("completed")
        return response
    }

    //AMAZON ALEXA LISTING COMMANDS WITH GROUP WISE AND SINGLE WISE
    fun processCommands() {
        // Called from the timer's onFinish. The group path runs only when checkForAllGroupAlexa
        // returns more than one name. Example: three lamps that are all in the all-device group
        // give exactly one name, so they take the one-by-one queue path instead.
        if (amazonList.size>0) {
            val deviceNames = checkForAllGroupAlexa(amazonList)
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","11 Group : " + deviceNames.toString())

            if (deviceNames.size > 1) {
                for (deviceName in deviceNames) {
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","12 Executing Command for device from executeBatchCommandWithGroupAlexa() " + amazonList.toString())
                    // The first collected command is the template for every name, and the whole
                    // list is passed in, so each collected command is acknowledged inside that
                    // method once for every name in deviceNames.
                    executeBatchCommandWithGroupAlexa(amazonList[0].mDeviceCommand, deviceName, amazonList)
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Successfully Execute the command for device from executeBatchCommandWithGroupAlexa() : Final Step")
                }
                // Cleared only after every name has been processed, because the loop above reads
                // amazonList[0] on each pass.
                amazonList.clear()
            } else {
                for (i in amazonList){
                    // Offering an item and draining the queue straight away runs the commands
                    // strictly in collection order, with a 250 ms pause after each one.
                    queue.offer(i)
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","12 : Executing Command for device one by one " + i.mDeviceName + ": using processQueue() ")
                    processQueue()
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Successfully Execute the command for device from processQueue")
                }
                amazonList.clear()
            }
        }
    }

    //AMAZON ALEXA RESOLVE QUEUE COMMANDS DEVICE WISE COMMANDS
    private fun processQueue() {
        // Drains the queue in FIFO order. The 250 ms Thread.sleep after each command spaces
        // consecutive mesh commands apart and blocks the calling thread for that time.
        while (true) {
            if (queue.size > 0) {
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","12.1 : Executing the command for queue data :-  "+ queue.size + " ")
                val multiCustom = queue.remove()
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","12.2 : Executing command for device " + multiCustom.mDeviceName + "  and " + multiCustom.mDeviceCommand + " ")

                // mDeviceName is forced with !!, so an item whose device name is null throws here.
                executeQueueCommands(
                        multiCustom?.mDeviceName!!, multiCustom.mDeviceCommand, multiCustom.mDeviceEntity
                )
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Completed the single device command")
                // The sleep comes after the command has been dispatched, so the gap is counted
                // from sending, not from any mesh reply.
                Thread.sleep(250)
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Thread.sleep(250) is called for next command : Last step")
            } else {
                break
            }
        }
    }

    //GET PENDING COMMANDS FROM WELVEVIO AND STORE IN AMAZONLIST ARRAY AND CALLING COUNTTIMER FUNCTION
    private fun executeCommand(command: Command) {
        // Observable.just evaluates getDeviceInfo at once on the calling thread; subscribeOn
        // affects only the emission, and the consumer runs on the main thread because of
        // observeOn. Commands whose device is not in the table are logged and not buffered.
        val appDb = AppDatabase.getInstance()
        Observable.just(appDb.deviceDao.getDeviceInfo(command.deviceId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(Consumer { deviceList -> if (!deviceList.isEmpty()){
                    // Only the first matching row is used; it also keeps the stored brightness and
                    // colour temperature that delta commands are based on.
                    amazonList.add(MultiCustom(deviceList[0].deviceName, command, deviceList[0]))
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","8 : getting notification command and adding in the AmazonList Array " + deviceList[0].deviceName + " ")
                    // Debounce: every new command cancels the running window and starts a new one,
                    // so commands arriving at 0 s, 1.5 s and 3 s are all processed together at
                    // about 5 s.
                    if (isTimerActive){
                        countDownTimer.cancel()
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Cancelling the countDownTimer() function")
                        isTimerActive = false
                    }
                    startTimer()
                } else {
                    Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","8 : Notification command is empty!!!")
                }
                })
    }

    //COUNTDOWN TIMER FUNCTION WHICH PROCESSES THE COLLECTED COMMANDS
    private fun startTimer() {
        // The interval equals the total length, so onTick does nothing and onFinish fires once
        // about 2000 ms after start(). The timer is created on the calling thread's Looper, which
        // is the main thread when it is called from executeCommand's consumer.
        isTimerActive = true
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","9 Inside the countDownTimer function")
        countDownTimer =  object : CountDownTimer(2000, 2000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                // Cleared before processCommands runs, so a command that arrives later starts a
                // fresh timer rather than cancelling this finished one.
                isTimerActive = false
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Success","10  Inside the onTick method after 2 sec of interval to perform commands in mesh")
                processCommands()
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","After performing the processCommand() Mesh and WELVEVIO call")
                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","CounterTimer Function : onFinish() is called")
            }
        }.start()
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","In the end of the CountDownTimer functions")
    }

    //EXECUTE THE QUEUE COMMAND WHICH IS APPEND IN THE AMAZONLIST ARRAY DEVICE WISE ON/OFF, BRIGHTNESS, COLOR AND TEMPERATURE
    private fun executeQueueCommands(deviceName: String, command: Command, deviceEntity: DeviceEntity) {
        // Runs one buffered command on one device. It registers the listener, records the command
        // as pending and raises mIsCommandArrived so that a mesh reply can be used; each direct
        // set operation lowers the flag again. Every command except get_state is acknowledged at
        // the end, right after dispatch, without waiting for the mesh.
        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","12.3 : Executing the command : " + deviceName + "  " + command + "  " + deviceEntity + " ")
        // Created before dispatch; each branch attaches its own result, and a later attachment
        // replaces an earlier one.
        val response = command.respond()
        mMeshNavigator.setCommandStateListener(this)
        mIsCommandArrived = true
        pendingRequestCommand = command
        // Reset on every call, so only the current command decides whether the acknowledgement
        // below is skipped.
        mIsGETCommand = false
        when (command.name()) {
            "get_state" -> {
                // The flag from above stays true here, so the onOnOffState reply answers this
                // command instead of re-sending a switch command.
                mIsGETCommand = true
                mMeshNavigator.getOnOffState(deviceName)
            }
            "delta_state" -> {
                // brightness and temperature
                mCRequest = Gson().fromJson(command.request(), CRequest::class.java)
                // The delta values are offsets from the brightness and colour temperature stored
                // in the device row, not readings taken from the mesh.
                mIsDeltaCommand = true
                if (mCRequest.brightness != null) {
                    mIsCommandArrived = false
                    // Clamped to 1..100. Stored 40 plus 30 gives 70; 90 plus 30 gives 120, which
                    // becomes 100; 10 minus 20 gives -10, which becomes 1.
                    var finalBrightness = deviceEntity.deviceBrightness + mCRequest.brightness!!
                    finalBrightness = Math.min(100, Math.max(1, finalBrightness))
                    mCRequest.brightness = finalBrightness
                    // The response carries the final absolute brightness instead of the requested
                    // offset.
                    response?.response(Command.Response().result(Gson().toJsonTree(mCRequest) as JsonObject))
                    changeBrightness(deviceName, command.deviceId()!!, finalBrightness)
                }
                if (mCRequest.temperature != null) {
                    mIsCommandArrived = false
                    // The delta is a percentage of the stored value and is not clamped: stored
                    // 4000 with 10 gives 4400, and with -25 gives 3000; toInt drops any fraction.
                    val finalTemperature = (deviceEntity.deviceCct + (deviceEntity.deviceCct * ((mCRequest.temperature!!.toFloat()) / 100f))).toInt()
                    mCRequest.temperature = finalTemperature
                    // When both brightness and temperature deltas arrive, this result replaces the
                    // brightness one, although both changes are sent to the mesh.
                    response?.response(Command.Response().result(Gson().toJsonTree(mCRequest) as JsonObject))
                    changeTemperature(deviceName, command.deviceId()!!, finalTemperature)
                }
            }
            "update_state" -> {
                // on / off
                mCRequest = Gson().fromJson(command.request(), CRequest::class.java)
                // Unlike delta_state, the response echoes the request as received, before any mesh
                // action.
                response?.response(Command.Response().result(Gson().toJsonTree(mCRequest) as JsonObject))
                // Power true switches on, power false switches off, and a missing power value
                // skips both branches.
                when {
                    mCRequest.power != null && mCRequest.power == true -> {
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Info","13 : Reach to ON command for device for one by one")
                        mIsCommandArrived = false
                        val jsonObj = JsonObject()
                        jsonObj.addProperty("power", Constants.KEY_SWITCH_ON)
                        // The API update is sent before the mesh command, so the stored state
                        // changes even if the mesh operation later fails.
                        ApiFactory.getInstance().updateDeviceWithID(command.deviceId()!!, jsonObj)
                        mMeshNavigator.setOnOff(deviceName, Constants.KEY_SWITCH_ON, false, true)
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Info","15 : Perform ON/OFF command for device one by one --->  " + Constants.KEY_SWITCH_ON)
                    }
                    mCRequest.power != null -> {
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Info","13 : Reach to OFF command for device for one by one")
                        mIsCommandArrived = false
                        val jsonObj = JsonObject()
                        jsonObj.addProperty("power", Constants.KEY_SWITCH_OFF)
                        ApiFactory.getInstance().updateDeviceWithID(command.deviceId()!!, jsonObj)
                        mMeshNavigator.setOnOff(deviceName, Constants.KEY_SWITCH_OFF, false, true)
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Info","15 : Perform ON/OFF command for device one by one --->  " + Constants.KEY_SWITCH_OFF)
                    }
                }

                // color
                if ((mCRequest.hue != null) && (mCRequest.saturation != null) && (mCRequest.brightness != null)) {
                    // The colour branch needs hue, saturation and brightness together; changeColor
                    // halves the brightness to obtain HSL lightness.
                    mIsCommandArrived = false
                    changeColor(deviceName, command.deviceId()!!, mCRequest.hue!!, mCRequest.saturation!!, mCRequest.brightness!!)
                }
                // Brightness alone is applied only when no hue, saturation or temperature came
                // with it; brightness together with temperature is left to the temperature branch.
                if ((mCRequest.brightness != null) && (mCRequest.hue == null) && (mCRequest.saturation == null) && (mCRequest.temperature == null)) {
                    mIsCommandArrived = false
                    changeBrightness(deviceName, command.deviceId()!!, mCRequest.brightness!!)
                }
                // With hue alone or saturation alone, the current HSL is read so the missing
                // channels can come from the device; onHslState sends setHsl only when
                // requestDeviceName is set at that time.
                if ((mCRequest.hue != null) && (mCRequest.brightness == null) && (mCRequest.saturation == null)) {
                    mMeshNavigator.getHsl(deviceName)
                }
                if ((mCRequest.saturation != null) && (mCRequest.hue == null) && (mCRequest.brightness == null)) {
                    mMeshNavigator.getHsl(deviceName)
                }

                // cct
                if (mCRequest.temperature != null) {
                    // Applied as an absolute value here, unlike the percentage form used by
                    // delta_state.
                    mIsCommandArrived = false
                    changeTemperature(deviceName, command.deviceId()!!, mCRequest.temperature!!)
                }
            }
        }

        // get_state is answered later by onOnOffState; all other names are answered now, even when
        // none of the branches above matched.
        if (!mIsGETCommand) {
            response?.state("completed")
            onEventProcessed(response)
            Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Executing the Acknowledge command for one by one  " + response.name())
        }
    }

    //BATCHCOMMAND INDIVIDUAL WISE
    private fun executeBatchCommand(command: Command) : Command {
        // The device lookup, delayed by 100 ms, is handed to the closure with both the command and
        // its response object; the response is marked completed and returned before that
        // subscriber runs.
        val response = command.respond()
        val appDb = AppDatabase.getInstance()
        Observable.just(appDb.deviceDao.getDeviceInfo(command.deviceId()))
                .observeOn(AndroidSchedulers.mainThread()).delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(WelvevioMeshCommandHandlerExecuteBatchCommandClosure(this, command, response))
        response.state("completed")
        return response
    }

    //BATCH COMMANDS EXECUTED GROUP WISE
    private fun executeBatchCommandWithGroup(command: Command, deviceName: String) {
        // Empty names are ignored and only "update_state" is handled; its payload is read from the
        // command's "data" object. Each action is posted at the current masterDelay, which then
        // grows by delayTime, so power and colour in one request fire at d and d + 250 ms.
        if (deviceName.isNotEmpty()) {
            mMeshNavigator.setCommandStateListener(this)
            mIsCommandArrived = true
            when (command.name()) {
                "update_state" -> {
                    mCRequest = Gson().fromJson(command.request()["data"], CRequest::class.java)
                    // The delayed lambdas use this captured reference, so a later call that
                    // reassigns mCRequest before they run does not change what they send.
                    val request = mCRequest
                    when {
                        mCRequest.power != null && mCRequest.power == true -> {
                            // Cleared both now and inside the post, so a mesh reply that arrives
                            // in the meantime is not taken as the answer to this change.
                            mIsCommandArrived = false
                            Handler().postDelayed({
                                mIsCommandArrived = false
                                // Group mode: every member of the named group is looked up by name
                                // and updated through the API before the mesh switch is sent.
                                saveOnOffState(deviceName, Constants.KEY_SWITCH_ON, true)
                                mMeshNavigator.setOnOff(deviceName, Constants.KEY_SWITCH_ON, false, true)
                            },
                                    masterDelay.toLong())
                            masterDelay += delayTime
                        }
                        mCRequest.power != null -> {
                            mIsCommandArrived = false
                            Handler().postDelayed({
                                mIsCommandArrived = false
                                saveOnOffState(deviceName, Constants.KEY_SWITCH_OFF, true)
                                mMeshNavigator.setOnOff(deviceName, Constants.KEY_SWITCH_OFF, false, true)
                            },
                                    masterDelay.toLong())
                            masterDelay += delayTime
                        }
                    }

                    // All three colour channels schedule a single group colour change; hue or
                    // saturation alone only triggers an immediate HSL read.
                    if ((mCRequest.hue != null) && (mCRequest.saturation != null) && (mCRequest.brightness != null)) {
                        mIsCommandArrived = false
                        Handler().postDelayed({
                            changeColor(deviceName, command.deviceId()!!, request.hue!!, request.saturation!!, request.brightness!!, true)
                            requestDeviceName = null
                        }, masterDelay.toLong())
                        masterDelay += delayTime
                    }
                    // Brightness alone is scheduled only when no hue, saturation or temperature is
                    // present, the same rule as the single-device path.
                    if ((mCRequest.brightness != null) && (mCRequest.hue == null) && (mCRequest.saturation == null) && (mCRequest.temperature == null)) {
                        mIsCommandArrived = false
                        Handler().postDelayed({
                            changeBrightness(deviceName, command.deviceId()!!, request.brightness!!, true)
                            requestDeviceName = null
                        }, masterDelay.toLong())
                        masterDelay += delayTime
                    }
                    if ((mCRequest.hue != null) && (mCRequest.brightness == null) && (mCRequest.saturation == null)) {
                        mMeshNavigator.getHsl(deviceName)
                    }
                    if ((mCRequest.saturation != null) && (mCRequest.hue == null) && (mCRequest.brightness == null)) {
                        mMeshNavigator.getHsl(deviceName)
                    }

                    // cct
                    if (mCRequest.temperature != null) {
                        // Temperature is absolute here and gets its own delay slot after any
                        // power, colour or brightness slot already used by this request.
                        mIsCommandArrived = false
                        Handler().postDelayed({
                            changeTemperature(deviceName, command.deviceId()!!, request.temperature!!, true)
                            requestDeviceName = null
                        }, masterDelay.toLong())
                        masterDelay += delayTime
                    }
                }
            }
        }
    }

    //AMAZON ALEXA LISTING COMMANDS WITH GROUP WISE AND SINGLE WISE
    private fun executeBatchCommandWithGroupAlexa(command: Command, deviceName: String, commandList : ArrayList<MultiCustom>) {
        // Applies one collected command to a group or device name, then acknowledges every item in
        // commandList. delta_state runs immediately and uses the stored values of the first item's
        // device as the base for all targets; update_state is staggered by masterDelay. The
        // request is read from the command body itself, without the "data" wrapper used for
        // batches.
        if (deviceName.isNotEmpty()) {
            mMeshNavigator.setCommandStateListener(this)
            mIsCommandArrived = true
            when (command.name()) {
                "delta_state" -> {
                    mCRequest = Gson().fromJson(command.request(), CRequest::class.java)
                    mIsDeltaCommand = true
                    if (mCRequest.brightness != null) {
                        mIsCommandArrived = false
                        // Example: the first item's stored brightness is 60 and the delta is -70,
                        // which gives -10, clamped to 1, and that value is sent to the whole
                        // group.
                        var finalBrightness = commandList[0].mDeviceEntity.deviceBrightness + mCRequest.brightness!!
                        finalBrightness = Math.min(100, Math.max(1, finalBrightness))
                        mCRequest.brightness = finalBrightness
                        changeBrightness(deviceName, command.deviceId()!!, finalBrightness, true)
                    }
                    if (mCRequest.temperature != null) {
                        mIsCommandArrived = false
                        // Example: a stored colour temperature of 5000 and a delta of -20 give
                        // 4000, applied to the group without clamping.
                        val finalTemperature = (commandList[0].mDeviceEntity.deviceCct + (commandList[0].mDeviceEntity.deviceCct * ((mCRequest.temperature!!.toFloat()) / 100f))).toInt()
                        mCRequest.temperature = finalTemperature
                        changeTemperature(deviceName, command.deviceId()!!, finalTemperature, true)
                    }
                    // Every collected command is answered with the same mCRequest, which now holds
                    // the computed absolute values rather than each item's own request.
                    for (j in commandList) {
                        val singleDevice = j.mDeviceCommand.respond()
                        singleDevice?.response(Command.Response().result(Gson().toJsonTree(mCRequest) as JsonObject))
                        singleDevice?.state("completed")
                        onEventProcessed(singleDevice)
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","Executing the Acknowledge command for executeBatchCommandWithGroupAlexa " + singleDevice.name())
                    }
                }
                "update_state" -> {
                    mCRequest = Gson().fromJson(command.request(), CRequest::class.java)
                    val request = mCRequest
                    when {
                        mCRequest.power != null && mCRequest.power == true -> {
                            Handler().postDelayed({
                                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","13 Reaching to the ON command block")
                                mIsCommandArrived = false
                                // Unlike the batch group method, power is saved with
                                // isGroupCommand false, so the name is converted straight to a
                                // device ID and group members are not updated one by one.
                                saveOnOffState(deviceName, Constants.KEY_SWITCH_ON, false)
                                mMeshNavigator.setOnOff(deviceName, Constants.KEY_SWITCH_ON, true, true)
                                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Info","15 After performing ON/OFF command to the device --->  " + Constants.KEY_SWITCH_ON)
                            },
                                    masterDelay.toLong())
                            masterDelay += delayTime
                        }
                        mCRequest.power != null -> {
                            Handler().postDelayed({
                                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"App","Info","13 Reaching to the OFF command block")
                                mIsCommandArrived = false
                                saveOnOffState(deviceName, Constants.KEY_SWITCH_OFF, false)
                                mMeshNavigator.setOnOff(deviceName, Constants.KEY_SWITCH_OFF, true, true)
                                Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Mesh","Info","15 After performing ON/OFF command to the device --->  " + Constants.KEY_SWITCH_OFF)
                            }, masterDelay.toLong())
                            masterDelay += delayTime
                        }
                    }

                    // The same staggered colour, brightness, HSL-read and temperature rules as
                    // executeBatchCommandWithGroup, but without the "data" wrapper.
                    if ((mCRequest.hue != null) && (mCRequest.saturation != null) && (mCRequest.brightness != null)) {
                        mIsCommandArrived = false
                        Handler().postDelayed({
                            changeColor(deviceName, command.deviceId()!!, request.hue!!, request.saturation!!, request.brightness!!, true)
                            requestDeviceName = null
                        }, masterDelay.toLong())
                        masterDelay += delayTime
                    }
                    if ((mCRequest.brightness != null) && (mCRequest.hue == null) && (mCRequest.saturation == null) && (mCRequest.temperature == null)) {
                        mIsCommandArrived = false
                        Handler().postDelayed({
                            changeBrightness(deviceName, command.deviceId()!!, request.brightness!!, true)
                            requestDeviceName = null
                        }, masterDelay.toLong())
                        masterDelay += delayTime
                    }
                    if ((mCRequest.hue != null) && (mCRequest.brightness == null) && (mCRequest.saturation == null)) {
                        mMeshNavigator.getHsl(deviceName)
                    }
                    if ((mCRequest.saturation != null) && (mCRequest.hue == null) && (mCRequest.brightness == null)) {
                        mMeshNavigator.getHsl(deviceName)
                    }

                    // cct
                    if (mCRequest.temperature != null) {
                        mIsCommandArrived = false
                        Handler().postDelayed({
                            changeTemperature(deviceName, command.deviceId()!!, request.temperature!!, true)
                            requestDeviceName = null
                        }, masterDelay.toLong())
                        masterDelay += delayTime
                    }
                    // update_state acknowledgements echo each item's own request, not the shared
                    // template, and are sent before the delayed mesh actions run.
                    for (i in commandList) {
                        val singleDevice = i.mDeviceCommand.respond()
                        val request = Gson().fromJson(i.mDeviceCommand.request(), CRequest::class.java)
                        singleDevice?.response(Command.Response().result(Gson().toJsonTree(request) as JsonObject))
                        singleDevice?.state("completed")
                        onEventProcessed(singleDevice)
                        Utility.storeLogToTextFile(Utility.getTimeFromSystem(),"Cloud","Success","Executing the Acknowledge command for executeBatchCommandWithGroupAlexa" + singleDevice.name())
                    }
                }
            }
        }
    }

    /**
     * Handles a reply only once per raised flag. For a pending get_state it answers the command
     * with power set from the reply; otherwise it re-sends the switch command for mCRequest.power,
     * where true means on and false or null means off.
     */
    override fun onOnOffState(componentName: String?, onOff: Byte) {
        Log.e("TAG", "onOnOffState callback in handler")
        Timber.i("onOnOffState received - Component Name : $componentName onOff : $onOff")
        if (mIsCommandArrived) {
            mIsCommandArrived = false
            if (mIsGETCommand) {
                // Only a reported value of exactly 1 counts as on; any other byte is reported as
                // off.
                val isOn = onOff.toInt() == 1
                val pendingResponse = pendingRequestCommand?.respond()
                mPendingCRequest = Gson().fromJson(pendingRequestCommand?.request(), CRequest::class.java)
                mPendingCRequest.power = isOn
                pendingResponse?.response(Command.Response().result(Gson().toJsonTree(mPendingCRequest) as JsonObject))
                pendingResponse?.state("completed")
                onEventProcessed(pendingResponse)
            } else {
                if (mCRequest.power == true) {
                    mMeshNavigator.setOnOff(componentName, Constants.KEY_SWITCH_ON, true, true)
                } else {
                    mMeshNavigator.setOnOff(componentName, Constants.KEY_SWITCH_OFF, true, true)
                }
            }
        }
    }

    /**
     * Merges the requested channels with the reported ones: requested hue and saturation replace
     * the reported values, while lightness is always the reported value with 0 mapped to 50.
     * Example: only hue 120 requested and the reply says lightness 0, hue 10, saturation 80, which
     * gives setHsl(120, 80, 50). The API update and setHsl are sent only when requestDeviceName is
     * set, and then pendingRequestCommand must be non-null because its deviceId is forced with !!.
     */
    override fun onHslState(componentName: String?, lightness: Short, hue: Short, saturation: Short) {
        if (::mCRequest.isInitialized && mIsCommandArrived) {
            mIsCommandArrived = false
            Timber.i("CR Hue : ${mCRequest.hue} - $hue " +
                    "CR sat : ${mCRequest.saturation} - $saturation")
            var isHue = false
            var finalHue = 0.toShort()
            var isSaturation = false
            var finalSaturation = 0.toShort()
            var isLightness = false
            var finalLightness = 0.toShort()
            if (mCRequest.hue != null) {
                isHue = true
                finalHue = mCRequest.hue!!.toShort()
            }
            if (mCRequest.saturation != null) {
                isSaturation = true
                finalSaturation = mCRequest.saturation!!.toShort()
            }
            if (mCRequest.brightness != null) {
                isLightness = true
                finalLightness = checkLightnessZero(lightness.toInt()).toShort()
            }
            if (requestDeviceName != null) {
                val jsonObject = JsonObject()
                jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                jsonObject.addProperty("hue", if (isHue) finalHue.toInt() else hue.toInt())
                jsonObject.addProperty("lastColorMode", "HUE")
                ApiFactory.getInstance().updateDeviceWithID(pendingRequestCommand?.deviceId()!!, jsonObject)
                mMeshNavigator.setHsl(
                        requestDeviceName, if (isHue) finalHue.toInt() else hue.toInt(),
                        if (isSaturation) finalSaturation.toInt() else saturation.toInt(),
                        if (isLightness) finalLightness.toInt() else checkLightnessZero(lightness.toInt()), true, true
                )
                requestDeviceName = null
            }
        }
    }

    /**
     * Treats requested temperature and brightness as percentage changes of the present values
     * unless mIsUpdateCommand is true. In the percentage case the pending command is answered here
     * with the new temperature. The API update and setCTL are sent only when requestDeviceName is
     * set, and they always report power on with the TEMPERATURE colour mode.
     */
    override fun onCtlState(deviceName: String?, presentLightness: Short, presentTemperature: Short, targetLightness: Short, targetTemperature: Short, remainingTime: Int) {
        Timber.i("presentLightness : ${presentLightness} - presentTemperature $presentTemperature " +
                "targetLightness : $targetLightness - targetTemperature $targetTemperature " +
                "remainingTime $remainingTime")
        if (::mCRequest.isInitialized && mIsCommandArrived) {
            mIsCommandArrived = false
            var isTemperature = false
            var finalTemperature = 0.toShort()

            if (mIsUpdateCommand) {
                if (mCRequest.temperature != null) {
                    isTemperature = true
                    finalTemperature = mCRequest.temperature!!.toShort()
                }
            } else {
                if (mCRequest.temperature != null) {
                    isTemperature = true
                    // Example: present temperature 3000 with a request of 20 gives 3000 + 600 =
                    // 3600; the Float result is truncated to Int and then to Short.
                    finalTemperature = (presentTemperature + (presentTemperature * (mCRequest.temperature!!.toFloat() / 100))).toInt().toShort()
                    val pendingResponse = pendingRequestCommand?.respond()
                    mPendingCRequest = Gson().fromJson(pendingRequestCommand?.request(), CRequest::class.java)
                    mPendingCRequest.temperature = finalTemperature.toInt()
                    pendingResponse?.response(Command.Response().result(Gson().toJsonTree(mPendingCRequest) as JsonObject))
                    pendingResponse?.state("completed")
                    onEventProcessed(pendingResponse)
                }
            }
            var isBrightness = false
            var finalBrightness = 0.toShort()
            if (mCRequest.brightness != null) {
                isBrightness = true
                // Present lightness 0 is first mapped to 50, so 0 with a request of 20 gives 50 +
                // 10 = 60, and 40 with 25 gives 50.
                finalBrightness = (checkLightnessZero(presentLightness.toInt()) + (checkLightnessZero(presentLightness.toInt()) * (mCRequest.brightness!!.toFloat() / 100))).toInt().toShort()
            }

            if (requestDeviceName != null) {
                val jsonObject = JsonObject()
                jsonObject.addProperty("temperature", finalTemperature)
                jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                jsonObject.addProperty("lastColorMode", "TEMPERATURE")
                ApiFactory.getInstance().updateDeviceWithID(pendingRequestCommand?.deviceId()!!, jsonObject)
                mMeshNavigator.setCTL(
                        requestDeviceName,
                        if (isTemperature) finalTemperature.toInt() else presentTemperature.toInt(),
                        if (isBrightness) finalBrightness.toInt() else checkLightnessZero(presentLightness.toInt()), true, true
                )
                requestDeviceName = null
            }
        }
    }

    /**
     * Acts only if the pending command still reports state "PENDING". delta_state doubles the
     * present lightness before adding the offset and answers the pending command; update_state
     * uses the requested brightness as is. The API update and changeBrightness are sent only when
     * requestDeviceName is set, and fall back to the present lightness when no brightness was
     * requested.
     */
    override fun onLightnessState(deviceName: String?, target: Short, present: Short, remainingTime: Int) {
        Timber.i("presentLightness : ${present} remainingTime $remainingTime")
        if (::mCRequest.isInitialized && mIsCommandArrived) {
            mIsCommandArrived = false
            var isBrightness = false
            var finalLighness = 0.toShort()
            if ((pendingRequestCommand?.state() == "PENDING")) {
                if (mCRequest.brightness != null) {
                    isBrightness = true
                    when (pendingRequestCommand?.name()) {
                        "delta_state" -> {
                            // Example: present 30 and offset 10 give 30 * 2 + 10 = 70; the result
                            // is not clamped, so present 60 and offset 10 give 130.
                            finalLighness = (present * 2 + (mCRequest.brightness!!)).toShort()
                            val pendingResponse = pendingRequestCommand?.respond()
                            mPendingCRequest = Gson().fromJson(pendingRequestCommand?.request(), CRequest::class.java)
                            mPendingCRequest.brightness = finalLighness.toInt()
                            pendingResponse?.response(Command.Response().result(Gson().toJsonTree(mPendingCRequest) as JsonObject)
                            )
                            pendingResponse?.state("completed")
                            onEventProcessed(pendingResponse)
                        }
                        "update_state" -> {
                            finalLighness = mCRequest.brightness!!.toShort()
                        }
                    }
                }

                if (requestDeviceName != null) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    jsonObject.addProperty("brightness", finalLighness)
                    ApiFactory.getInstance().updateDeviceWithID(pendingRequestCommand?.deviceId()!!, jsonObject)
                    mMeshNavigator.changeBrightness(requestDeviceName, (if (isBrightness) finalLighness else present), true, true)
                    requestDeviceName = null
                }
            }
        }
    }

    /**
     * Only values from 1 to 100 are stored, but the mesh always gets the value: 0 is sent to the
     * device without being saved. deviceId is not used; saving looks the ID up from the name.
     */
    internal fun changeBrightness(deviceName: String, deviceId: String, brightness: Int, isGroupCommand: Boolean = false) {
        if (1 <= brightness && 100 >= brightness) {
            saveBrightnessValue(deviceName, brightness, isGroupCommand)
        }
        mMeshNavigator.changeBrightness(deviceName, brightness.toShort(), false,true)
    }

    /**
     * The mesh CTL command always uses lightness 50, while the save step records brightness 100 in
     * both the database and the API.
     */
    internal fun changeTemperature(deviceName: String, deviceId: String, temperature: Int, isGroupCommand: Boolean = false) {
        saveTemperatureValue(deviceName, temperature, isGroupCommand)
        mMeshNavigator.setCTL(deviceName, temperature, 50, false, true)
    }

    /**
     * HSL lightness is half the brightness after 0 is mapped to 50: 80 gives 40, 99 gives 49 by
     * integer division, and 0 gives 25; the saved brightness is the value before halving.
     */
    internal fun changeColor(deviceName: String, deviceId: String, hue: Int, saturation: Int, brightness: Int, isGroupCommand: Boolean = false) {
        saveHueValue(deviceName, hue, saturation, brightness,isGroupCommand)
        mMeshNavigator.setHsl(deviceName, hue, saturation, (checkLightnessZero(brightness)/ 2), false, true)
    }

    /**
     * Chooses the all-device group when its members supporting the request type number exactly as
     * many as the commands and every command's device is a member. Otherwise, for each known
     * group, the group name is added when its supported-member count equals the number of commands
     * aimed at its members; if not, those devices' names are added. A device in several groups can
     * appear more than once, and devices in no group are absent.
     */
    private fun checkForAllGroup(commands: Array<Command>) : ArrayList<String> {
        val groupNames: List<String>? = mMeshNavigator.getAllGroups()
        // The type comes from the first command only and is used for every group comparison.
        val type = getCommandsType(commands)
        val singleDeviceNames = ArrayList<String>()
        val allDevicesInGroup = mMeshNavigator.getGroupComponent("SYLVANIA_ALL_DEVICE_GROUP")

        if (countOfCommandSupportedDevices(allDevicesInGroup, type) == commands.size &&
                checkAllDeviceExistingGroup(
                        mMeshNavigator.getGroupComponent("SYLVANIA_ALL_DEVICE_GROUP"), commands
                )
        ) {
            singleDeviceNames.add("SYLVANIA_ALL_DEVICE_GROUP")
            return singleDeviceNames
        }

        if (groupNames != null) {
            for (groupName in groupNames) {
                val deviceInGroup = mMeshNavigator.getGroupComponent(groupName)
                val commandsInGroup = getCommandsInGroup(deviceInGroup, commands)
                if (commandsInGroup.size > 0) {
                    val countOfCommand = countOfCommandSupportedDevices(mMeshNavigator.getGroupComponent(groupName), type)
                    if (countOfCommand == commandsInGroup.size) {
                        singleDeviceNames.add(groupName)
                        continue
                    }
                }

                for (singleCommand in commandsInGroup) {
                    singleDeviceNames.add(Utility.getNameFromDeviceID(singleCommand.deviceId()))
                }
            }
        }
        return singleDeviceNames
    }

    /**
     * Same selection rules as checkForAllGroup, applied to the buffered items and their command
     * bodies without the "data" wrapper.
     */
    private fun checkForAllGroupAlexa(commands: ArrayList<MultiCustom>) : ArrayList<String> {
        val groupNames: List<String>? = mMeshNavigator.getAllGroups()
        val type = getCommandsTypeAlexa(commands)
        val singleDeviceNames = ArrayList<String>()
        val allDevicesInGroup = mMeshNavigator.getGroupComponent("SYLVANIA_ALL_DEVICE_GROUP")

        if (countOfCommandSupportedDevices(allDevicesInGroup, type) == commands.size &&
                checkAllDeviceExistingGroupAlexa(
                        mMeshNavigator.getGroupComponent("SYLVANIA_ALL_DEVICE_GROUP"), commands
                )
        ) {
            singleDeviceNames.add("SYLVANIA_ALL_DEVICE_GROUP")
            return singleDeviceNames
        }

        if (groupNames != null) {
            for (groupName in groupNames) {
                val deviceInGroup = mMeshNavigator.getGroupComponent(groupName)
                val commandsInGroup = getCommandsInGroupAlexa(deviceInGroup, commands)
                if (commandsInGroup.size > 0) {
                    val countOfCommand = countOfCommandSupportedDevices(mMeshNavigator.getGroupComponent(groupName), type)
                    if (countOfCommand == commandsInGroup.size) {
                        singleDeviceNames.add(groupName)
                        continue
                    }
                }

                for (i in commandsInGroup) {
                    singleDeviceNames.add(Utility.getNameFromDeviceID(i.mDeviceCommand.deviceId()))
                }
            }
        }
        return singleDeviceNames
    }

    /**
     * True when every command's device name is among the group's components; an empty command
     * array returns true.
     */
    private fun checkAllDeviceExistingGroup(componentsNames: Array<String>, commands: Array<Command>) : Boolean {
        for (idx in commands.indices) {
            val name = Utility.getNameFromDeviceID(commands[idx].deviceId())
            if (!componentsNames.contains(name)) {
                return false
            }
        }
        return true
    }

    /**
     * Keeps the commands' original order; duplicates in the input stay duplicated.
     */
    private fun getCommandsInGroup(devicesInGroup: Array<String>, commands: Array<Command>) : ArrayList<Command> {
        val commandsInGroup = ArrayList<Command>()
        for (i in commands.indices) {
            val name = Utility.getNameFromDeviceID(commands[i].deviceId())
            if (devicesInGroup.contains(name)) {
                commandsInGroup.add(commands[i])
            }
        }
        return commandsInGroup
    }

    private fun getCommandsInGroupAlexa(devicesInGroup: Array<String>, commands: ArrayList<MultiCustom>) : ArrayList<MultiCustom> {
        val commandsInGroup = ArrayList<MultiCustom>()
        for (i in commands.indices) {
            val name = Utility.getNameFromDeviceID(commands[i].mDeviceCommand.deviceId())
            if (devicesInGroup.contains(name)) {
                commandsInGroup.add(commands[i])
            }
        }
        return commandsInGroup
    }

    private fun checkAllDeviceExistingGroupAlexa(componentsNames: Array<String>, commands: ArrayList<MultiCustom>) : Boolean {
        for (idx in commands.indices){
            val name = Utility.getNameFromDeviceID(commands[idx].mDeviceCommand.deviceId())
            if (!componentsNames.contains(name)){
                return false
            }
        }
        return true
    }

    // type is one of the component type codes returned by getCommandsType (8, 5 or 3)
    private fun countOfCommandSupportedDevices(devicesInGroup: Array<String>, type: Int) : Int {
        // For type 5, members whose component type is 5 or 8 are counted; for type 8, only members
        // of type 8; for any other type, every member counts. Example: a group whose members have
        // types 8, 5 and 3 gives 2 for type 5, 1 for type 8 and 3 for type 3.
        return when (type) {
            5 -> {
                var count = 0
                for (i in devicesInGroup) {
                    if (mMeshNavigator.getComponentType(i).toInt() == 5 ||
                            mMeshNavigator.getComponentType(i).toInt() == 8) {
                        count++
                    }
                }
                count
            }
            8 -> {
                var count = 0
                for (idx in devicesInGroup) {
                    if (mMeshNavigator.getComponentType(idx).toInt() == 8) {
                        count++
                    }
                }
                count
            }
            else -> {
                devicesInGroup.size
            }
        }
    }

    /**
     * The array must not be empty, since commands[0] throws otherwise; only its "data" request
     * decides. A full hue, saturation and brightness triple or any temperature gives 8, brightness
     * without those gives 5, and everything else, including power-only requests, gives 3.
     */
    private fun getCommandsType(commands: Array<Command>) : Int {
        val command = commands[0]
        val request = Gson().fromJson(command.request()["data"], CRequest::class.java)

        return if ((request.hue != null && request.saturation != null && request.brightness != null) || request.temperature != null) {
            8
        } else if (request.brightness != null) {
            5
        } else {
            3
        }
    }

    /**
     * Same classification as getCommandsType, read from the first buffered item's command body.
     */
    private fun getCommandsTypeAlexa(commands: ArrayList<MultiCustom>) : Int {
        val command = commands[0]
        val request = Gson().fromJson(command.mDeviceCommand.request(), CRequest::class.java)

        return if ((request.hue != null && request.saturation != null && request.brightness != null) || request.temperature != null) {
            8
        } else if (request.brightness != null) {
            5
        } else {
            3
        }
    }

    /**
     * In group mode every member is updated separately; in both modes a name whose looked-up ID is
     * empty is skipped. Only the API is updated, not the local table.
     */
    private fun saveOnOffState(componentName: String, powerState: Boolean, isGroupCommand: Boolean ) {
        if (isGroupCommand) {
            val devices = mMeshNavigator.getGroupComponent(componentName)
            if (devices.isNotEmpty()){
                for (i in devices) {
                    val deviceID = Utility.getDeviceIDFromName(i)
                    if (deviceID.length > 0) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("power", powerState)
                        ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
                    }
                }
            }
        }
        else {
            val deviceId = Utility.getDeviceIDFromName(componentName)
            if (deviceId.length > 0){
                val jsonObject = JsonObject()
                jsonObject.addProperty("power", powerState)
                ApiFactory.getInstance().updateDeviceWithID(deviceId, jsonObject)
            }
        }
    }

    /**
     * In group mode each member with a non-empty ID is updated in the table and through the API;
     * after that, in either mode, the ID looked up from componentName itself is updated as well. A
     * null brightness throws at the !!.
     */
    private fun saveBrightnessValue(componentName: String, brightness: Int?, isGroupCommand: Boolean ) {
        if (isGroupCommand) {
            val devices = mMeshNavigator.getGroupComponent(componentName)
            for (i in devices) {
                val deviceID = Utility.getDeviceIDFromName(i)
                if (deviceID.length > 0) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    jsonObject.addProperty("brightness", brightness)
                    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceID, brightness!!)
                    ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
                }
            }
        }

        val deviceID = Utility.getDeviceIDFromName(componentName)
        val jsonObject = JsonObject()
        jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
        jsonObject.addProperty("brightness", brightness)
        AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceID, brightness!!)
        ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
    }

    /**
     * Hue, saturation and brightness go to the API with colour mode HUE, but only brightness is
     * written to the local table. A null brightness throws at the !!.
     */
    private fun saveHueValue(componentName: String, hue: Int?, saturation: Int?, brightness: Int?, isGroupCommand: Boolean) {
        if (isGroupCommand) {
            val devices = mMeshNavigator.getGroupComponent(componentName)
            for (i in devices) {
                val deviceID = Utility.getDeviceIDFromName(i)
                if (deviceID.length > 0) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    jsonObject.addProperty("hue", hue)
                    jsonObject.addProperty("brightness", brightness)
                    jsonObject.addProperty("saturation", saturation)
                    jsonObject.addProperty("lastColorMode", "HUE")
                    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceID, brightness!!)
                    ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
                }
            }
        } else {
            val deviceID = Utility.getDeviceIDFromName(componentName)
            val jsonObject = JsonObject()
            jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jsonObject.addProperty("hue", hue)
            jsonObject.addProperty("brightness", brightness)
            jsonObject.addProperty("saturation", saturation)
            jsonObject.addProperty("lastColorMode", "HUE")
            AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceID, brightness!!)
            ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
        }
    }

    /**
     * Temperature changes also set brightness to 100 in the local table and in the API payload,
     * with colour mode TEMPERATURE.
     */
    private fun saveTemperatureValue(componentName: String, temperature: Int?, isGroupCommand: Boolean) {
        if (isGroupCommand) {
            val devices = mMeshNavigator.getGroupComponent(componentName)
            for (i in devices) {
                val deviceID = Utility.getDeviceIDFromName(i)
                if (deviceID.length > 0) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    jsonObject.addProperty("temperature", temperature)
                    jsonObject.addProperty("brightness", 100)
                    jsonObject.addProperty("lastColorMode", "TEMPERATURE")
                    AppDatabase.getInstance().deviceDao.updateGroupTemperature(deviceID, temperature!!)
                    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceID, 100)
                    ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
                }
            }
        } else {
            val deviceID = Utility.getDeviceIDFromName(componentName)
            val jsonObject = JsonObject()
            jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jsonObject.addProperty("temperature", temperature)
            jsonObject.addProperty("brightness", 100)
            jsonObject.addProperty("lastColorMode", "TEMPERATURE")
            AppDatabase.getInstance().deviceDao.updateGroupTemperature(deviceID, temperature!!)
            AppDatabase.getInstance().deviceDao.updateGroupBrigtness(deviceID, 100)
            ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
        }
    }

    /**
     * Sends only power on and saturation to the API; nothing is written to the local table.
     */
    private fun saveSaturationValue(componentName: String, saturation: Int?, isGroupCommand: Boolean) {
        if (isGroupCommand) {
            val devices = mMeshNavigator.getGroupComponent(componentName)
            for (i in devices) {
                val deviceID = Utility.getDeviceIDFromName(i)
                if (deviceID.length > 0) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
                    jsonObject.addProperty("saturation", saturation)
                    ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
                }
            }
        } else {
            val deviceID = Utility.getDeviceIDFromName(componentName)
            val jsonObject = JsonObject()
            jsonObject.addProperty("power", Constants.KEY_SWITCH_ON)
            jsonObject.addProperty("saturation", saturation)
            ApiFactory.getInstance().updateDeviceWithID(deviceID, jsonObject)
        }
    }

    // a lightness of zero falls back to 50
    private fun checkLightnessZero(lightness: Int) : Int {
        // Only an exact 0 is replaced; negative values and values above 100 are returned
        // unchanged.
        return if (lightness == 0) 50 else lightness
    }
}
