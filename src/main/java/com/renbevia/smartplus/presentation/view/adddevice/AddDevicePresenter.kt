/*
 * Runs the add-device screen. It passes scan, provision, rename and on/off requests from the view
 * to the mesh interactor, and sends the interactor's callbacks (device found, provision complete
 * or failed) back to the view. The init block makes this presenter the callback of all three
 * interactors, so results come in through methods here rather than as return values. setView must
 * run before any callback or cloud response reaches mView. Firmware queries run on the IO
 * scheduler, deliver on the main thread and cache the raw response in mDevicesData, which device
 * creation and getDeviceSpecificURL later parse.
 */
package com.renbevia.smartplus.presentation.view.adddevice

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.Handler
import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import com.google.gson.JsonObject
import com.renbevia.smartplus.data.repository.ApiService
import com.renbevia.smartplus.domain.intractor.adddevice.AddDeviceMeshInteractor
import com.renbevia.smartplus.domain.intractor.adddevice.AddDeviceUpdateDeviceIDInteractor
import com.renbevia.smartplus.domain.intractor.adddevice.CreateDeviceInteractor
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.Constants
import com.renbevia.smartplus.utils.DownloadTask
import com.renbevia.smartplus.utils.Utility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import javax.inject.Inject
import timber.log.Timber

class AddDevicePresenter @Inject constructor(
    private val client: ApiService,
    private val createDeviceInteractor: CreateDeviceInteractor,
    private val addDeviceUpdateDeviceIDInteractor: AddDeviceUpdateDeviceIDInteractor,
    private val addDeviceMeshInteractor: AddDeviceMeshInteractor
) : AddDeviceContract.Presenter, CreateDeviceInteractor.CreateDeviceInteractorCallBack,
    AddDeviceUpdateDeviceIDInteractor.AddDeviceUpdateDeviceIDInteractorCallBack,
    AddDeviceMeshInteractor.AddMeshDeviceProvisionCallBack {
    /**
     * Filled in by field injection after construction, so downloadFirmwareFile works only once
     * injection has completed.
     */
    @Inject
    lateinit var downloadTask: DownloadTask
    /**
     * Disposable for handling the responses passed from multiple requests
     */
    private var mDisposable: Disposable? = null

    /**
     * Being lateinit, any access before setView throws UninitializedPropertyAccessException,
     * including from interactor callbacks or cloud responses that arrive early.
     */
    private lateinit var mView: AddDeviceContract.View
    /**
     * Raw response of the last successful firmware query. It stays empty until one succeeds, and a
     * failed query leaves the previous value in place.
     */
    private var mDevicesData: String = ""

    override fun setView(view: AddDeviceContract.View) {
        this.mView = view
    }

    /**
     * Gets the names of all the components in the provided group
     */
    fun getComponents(groupName: String?): Array<String> {
        // The interactor builds the list; this method only logs its size and returns it unchanged.
        val components = addDeviceMeshInteractor.getGroupComponent(groupName)
        Timber.d("size of components array = %d", components.size)
        return components
    }


    override fun onViewVisible() {

    }

    override fun onViewCreated() {
        // Paired with onViewDestroyed, so the command-state listener is attached only while the
        // view exists.
        addDeviceMeshInteractor.setUpCommandStateListener()
    }

    override fun onViewDestroyed() {
        addDeviceMeshInteractor.removeCommandStateListener()
    }


    /**
     * Store the provisioned device in local database
     * */
    override fun addProvisionedDeviceToDatabase(deviceName: String) {
        // The single name fills both deviceName and deviceModel, and the firmware version starts
        // at the fixed value "0.0.1". The insert is called directly with no scheduler switch, so
        // it runs on the caller's thread.
        val provisionedDevice = ProvisionedDeviceEntity()
        provisionedDevice.deviceName = deviceName
        provisionedDevice.deviceModel = deviceName
        provisionedDevice.firmwareVersion = "0.0.1"
        AppDatabase.getInstance().provisionedDeviceDao.insertDevice(provisionedDevice)
    }

    override fun onProvisionDevice(groupName: String?, uuid: UUID?, deviceName: String?) {
        addDeviceMeshInteractor.provisionDevice(groupName, uuid, deviceName)

    }

    override fun onCreateDeviceSuccess() {
        Timber.d("Device Create Success")
    }

    override fun onCreateDeviceFailure() {
        Timber.d("Device Create Failure")
    }

    /**
     * Cancel the ongoing provisioning
     */
    override fun onProvisionCancelled() {
        addDeviceMeshInteractor.onProvisionCancelled()
    }

    override fun onCreateDevice(deviceName: String, physicalId: String) {
        val customObject = JsonObject()
        // Only the text before the first dash becomes the display name, e.g. "Bulb-A1B2" gives
        // "Bulb". A name without a dash is kept whole, while the full name is stored as
        // deviceMeshName.
        customObject.addProperty("name", deviceName.split("-")[0])
        customObject.addProperty("deviceMeshName", deviceName)
        // Starting state sent to the cloud: on, full brightness and saturation, hue 0, colour
        // temperature 2700.
        customObject.addProperty("power", true)
        customObject.addProperty("brightness", 100)
        customObject.addProperty("saturation", 100)
        customObject.addProperty("hue", 0)
        customObject.addProperty("temperature", 2700)
        // The device type id is looked up by deviceName in the cached firmware response, so it
        // depends on a firmware query having succeeded earlier. physicalId is the current time in
        // milliseconds as text.
        val device = Device()
            .devicetypeId(Utility.getDeviceTypeIdFromResponse(mDevicesData, deviceName))
            .physicalId(System.currentTimeMillis().toString())
            .custom(customObject)
        // The outcome arrives later in onCreateDeviceSuccess or onCreateDeviceFailure, which only
        // log it.
        createDeviceInteractor.createDevice(device)
        // Runs right after the create request is issued and does not wait for the cloud result.
        mView.exportMeshNetwork()
    }

    override fun onUpdateDeviceWithIDSuccess() {
        Timber.d("Success")
    }

    override fun onUpdateDeviceWithIDFailure() {
        Timber.d("Failure")
    }

    override fun updateDeviceNameInCloud(oldName: String, newName: String, meshName: String) {
        // The id is resolved from the old name. If it comes back empty, neither the cloud request
        // nor the local database update happens.
        val deviceID = Utility.getDeviceIDFromName(oldName)
        if (deviceID.isNotEmpty()) {
            val properties = JsonObject()
            properties.addProperty("name", newName)
            properties.addProperty("deviceMeshName", meshName)
            addDeviceUpdateDeviceIDInteractor.updateDeviceWithID(deviceID, properties)
            // The local group name is updated as soon as the cloud request is issued, whatever
            // that request's outcome.
            AppDatabase.getInstance().deviceDao.updateGroupName(deviceID, meshName)
        }
    }

    /**
     * Start downloading OTA file from the cloud
     */
    @SuppressLint("CheckResult")
    override fun downloadFirmwareFile(
        device: BluetoothDevice, firmwareUrl: String,
        typeOfFirmwareUrl: String
    ) {
        Timber.d("Download firmware Url:$firmwareUrl")
        // Status codes sent to the view: 1 while downloading, 2 once progress reaches 100, 3 on
        // error. A 0%/status-1 update goes out before subscribing so the view can show the start
        // at once.
        var downloadCompleteStatus = 1
        mView.sendProgressUpdateToActivity(0, downloadCompleteStatus, downloadTask.getFirmware())
        // Each emitted progress value is forwarded. Exactly 100 gives status 2 and any other value
        // gives status 1; an error reports progress 0 with status 3. No scheduler is set here, so
        // these callbacks run on whatever thread the observable emits on.
        downloadTask.createObservable(firmwareUrl, device.name, typeOfFirmwareUrl).subscribe(
            { progress ->
                if (progress == 100) {
                    downloadCompleteStatus = 2
                    mView.sendProgressUpdateToActivity(
                        progress, downloadCompleteStatus,
                        downloadTask.getFirmware()
                    )
                } else {
                    downloadCompleteStatus = 1
                    mView.sendProgressUpdateToActivity(
                        progress, downloadCompleteStatus,
                        downloadTask.getFirmware()
                    )
                }
            },
            {
                downloadCompleteStatus = 3
                mView.sendProgressUpdateToActivity(0, downloadCompleteStatus, downloadTask.getFirmware())
            })
    }

    override fun startScanningDevices() {
        addDeviceMeshInteractor.disconnectNetwork()
        // Start scanning shortly after disconnecting from the network
        val handler = Handler()
        // Handler() with no arguments binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        handler.postDelayed({ addDeviceMeshInteractor.startScanningMeshDevices() }, 500)
    }

    override fun connectToNetwork() {
        addDeviceMeshInteractor.forceConnectNetwork()
    }

    override fun stopScanning() {
        addDeviceMeshInteractor.stopScanningMeshDevices()
    }

    override fun deviceFound(uuid: UUID, name: String) {
        // Called by the mesh interactor for each device its scan reports, and passed straight to
        // the view.
        mView.onDeviceFound(uuid, name)
    }

    /**
     * Cloud services
     */
    override fun getOtaFileUrl(type: String, device: BluetoothDevice?) {
        // Each call overwrites mDisposable, so it refers only to the most recent firmware query.
        mDisposable = client.checkFirmwareUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                setCloudDevicesData(result)
                // The URL is picked from the response by device name, and a null device passes a
                // null name. On error the view still gets exactly one onOtaUrlFound, with an empty
                // URL.
                val url = Utility.getFirmwareUrlFromResponse(result, device?.name)
                mView.onOtaUrlFound(url, type, device)
                Timber.e("Data  --- > $result")
            },
                { e ->
                    Timber.d("Error= ${e.localizedMessage}")
                    mView.onOtaUrlFound("", type, device)
                })
    }

    /**
     * Cloud services
     */
    override fun getOtaFileUrlForGoogle(type: String, device: BluetoothDevice?) {
        // Same flow as getOtaFileUrl against the Google endpoint, except both outcomes are also
        // appended to the text log file.
        mDisposable = client.checkFirmwareUpdateForGoogle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                setCloudDevicesData(result)
                val url = Utility.getFirmwareUrlFromResponse(result, device?.name)
                mView.onOtaUrlFound(url, type, device)
                Timber.e("Data  --- > $result")
                Utility.storeLogToTextFile(
                    Utility.getTimeFromSystem(),
                    "Cloud",
                    "Success",
                    "GoogleHomeKit screen : OTA Url API Success $result"
                )
            },
                { e ->
                    Timber.d("Error= ${e.localizedMessage}")
                    mView.onOtaUrlFound("", type, device)

                    Utility.storeLogToTextFile(
                        Utility.getTimeFromSystem(),
                        "Cloud",
                        "Success",
                        "GoogleHomeKit screen : OTA Url API Success ${e.localizedMessage}"
                    )
                })
    }

    /**
     * Cloud services
     */
    override fun getOtaFileUrlForAppleHomeKit(type: String, device: BluetoothDevice?) {
        // Same flow as getOtaFileUrl against the Apple HomeKit endpoint.
        mDisposable = client.checkFirmwareUpdateForAppleHomeKit()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                setCloudDevicesData(result)
                val url = Utility.getFirmwareUrlFromResponse(result, device?.name)
                mView.onOtaUrlFound(url, type, device)
                Timber.e("Data  --- > $result")
            },
                { e ->
                    Timber.d("Error= ${e.localizedMessage}")
                    mView.onOtaUrlFound("", type, device)
                })
    }

    override fun getOtaFileUrlForAlexaFirmware(type: String, device: BluetoothDevice?) {
        // Calls the same endpoint as getOtaFileUrl and handles the result the same way.
        mDisposable = client.checkFirmwareUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                setCloudDevicesData(result)
                val url = Utility.getFirmwareUrlFromResponse(result, device?.name)
                mView.onOtaUrlFound(url, type, device)
                Timber.e("Data  --- > $result")
            },
                { e ->
                    Timber.d("Error= ${e.localizedMessage}")
                    mView.onOtaUrlFound("", type, device)
                })
    }

    override fun onDeviceProvisionFailed() {
        mView.deviceProvisionFailed()
    }

    override fun provisionComplete(uuid: UUID, status: Byte) {
        // The status byte from the interactor reaches the view unchanged.
        mView.onProvisionComplete(uuid, status)
    }

    private fun setCloudDevicesData(result: String) {
        // Called only from successful query callbacks, which run on the main thread.
        mDevicesData = result
    }

    override fun getCloudDevicesData(): String {
        return mDevicesData
    }

    override fun renameComponent(oldName: String, newName: String): Boolean {
        return addDeviceMeshInteractor.renameComponent(oldName, newName)
    }

    override fun changeDeviceNameInDatabase(mNodeName: String, reNameDevice: String) {
        // Every stored row with the old name is renamed and saved one at a time. If no row
        // matches, nothing is written.
        val devices = AppDatabase.getInstance().provisionedDeviceDao.getDevicesFromName(mNodeName)
        for (device in devices) {
            device.deviceName = reNameDevice
            AppDatabase.getInstance().provisionedDeviceDao.updateProvisionedDevice(device)
        }
    }

    override fun testComponentByBlinking(mNodeName: String?) {
        val handler = Handler()
        // Six toggles 500 ms apart: off at 500, on at 1000, ending on at 3000, so the node blinks
        // three times and is left on.
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF) }, 500)
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_ON) }, 1000)
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF) }, 1500)
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_ON) }, 2000)
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF) }, 2500)
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_ON) }, 3000)
    }

    override fun testSwitchComponent(mNodeName: String?) {
        val handler = Handler()
        // Turns the node on at 500 ms and off at 1250 ms, leaving it off.
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_ON) }, 500)
        handler.postDelayed({ addDeviceMeshInteractor.setOnOff(mNodeName, Constants.KEY_SWITCH_OFF) }, 1250)
    }

    override fun setOnOffComponent(mNodeName: String?, state: Boolean) {
        addDeviceMeshInteractor.setOnOff(mNodeName, state)
    }

    override fun getDeviceSpecificURL(device: BluetoothDevice): String {
        // Parses the cached response without a new network call, so the result reflects only the
        // last successful query.
        return  Utility.getFirmwareUrlFromResponse(mDevicesData, device.name)
    }

    init {
        mDevicesData = ""
        // From construction on, results from all three interactors are delivered to the callback
        // methods of this presenter.
        createDeviceInteractor.callback = this
        addDeviceUpdateDeviceIDInteractor.callback = this
        addDeviceMeshInteractor.callback = this
    }
}
