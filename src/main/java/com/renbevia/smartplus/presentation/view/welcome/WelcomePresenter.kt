package com.renbevia.smartplus.presentation.view.welcome

import android.os.Handler

import co.welvevio.thincloud.tcsdk.thincloud.models.Device
import co.welvevio.thincloud.tcsdk.thincloud.models.User

import com.google.gson.JsonObject
import com.renbevia.smartplus.data.repository.ApiService
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeCreateDeviceInteractor
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeDeleteDeviceInteractor
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeGetDeviceInteractor
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeGetNetworkFileInteractor
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeGetUserInteractor
import com.renbevia.smartplus.domain.intractor.welcome.WelcomePutNetworkFileInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.utils.Utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.SimpleDateFormat

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

import timber.log.Timber

class WelcomePresenter @Inject constructor(

    private val meshNavigator: MeshNavigator,
    private val client: ApiService,
    private val welcomeGetDeviceInteractor: WelcomeGetDeviceInteractor,
    private val welcomeGetUserInteractor: WelcomeGetUserInteractor,
    private val welcomeDeleteDeviceInteractor: WelcomeDeleteDeviceInteractor,
    private val welcomeCreateDeviceInteractor: WelcomeCreateDeviceInteractor,
    private val welcomePutNetworkFileInteractor: WelcomePutNetworkFileInteractor,
    private val welcomeGetNetworkFileInteractor: WelcomeGetNetworkFileInteractor
) : WelcomeContract.Presenter,
    MeshNavigator.OnNetworkOpenListener,
    WelcomeGetDeviceInteractor.WelcomeGetDeviceInteractorCallback,
    WelcomeGetUserInteractor.WelcomeGetUserInteractorCallback,
    WelcomeDeleteDeviceInteractor.WelcomeDeleteDeviceInteractorCallback,
    WelcomeCreateDeviceInteractor.WelcomeCreateDeviceInteractorCallback,
    WelcomePutNetworkFileInteractor.WelcomePutNetworkFileInteractorCallback,
    WelcomeGetNetworkFileInteractor.WelcomeGetNetworkFileInteractorCallback {

    private lateinit var mView: WelcomeContract.View
    private val mHandler = Handler()
    private var mDevicesData = ""
    private var mCloudDevices: List<Device>? = null

    private var isDeviceFetchedFromThinCloud: Boolean = false
    private var isDeviceSynchedFromThinCloud: Boolean = false
    private var isMeshOpened: Boolean = false
    private var isNetworkCreatedNow: Boolean = false
    private var isNetworkImported: Boolean = false
    private var mDisposable: Disposable? = null

    private var isNetworkAvailableInUser = false
    private var networkInUser = ""


    init {
        welcomeGetDeviceInteractor.callback = this
        welcomeGetUserInteractor.callback = this
        welcomeDeleteDeviceInteractor.callback = this
        welcomeCreateDeviceInteractor.callback = this
        welcomePutNetworkFileInteractor.callback = this
        welcomeGetNetworkFileInteractor.callback = this
    }

    override fun setView(view: WelcomeContract.View) {
        mView = view
    }

    override fun initialiseNetworkCreation() {
        checkNetwork()
    }

    override fun removeCallbacks() {
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onViewDestroyed() {
        mView.releaseResources()
    }

    override fun onViewStopped() {
    }

    override fun onViewCreated() {
        mView.onInitialising()
    }

    private fun checkNetwork() {
        mHandler.postDelayed({
            mView.onFetchingNetwork()
            welcomeGetDeviceInteractor.getDevice()
            welcomeGetUserInteractor.getUser()
        }, 100)
    }

    private fun connectToNetwork(isSameNetworkVersion: Boolean) {
        if (meshNavigator.isConnectedToNetwork()) {
            isMeshOpened = true
            if (!isDeviceSynchedFromThinCloud) syncCloudDevicesWithNetwork(mCloudDevices)
            Handler().postDelayed({
                mView.connectedToNetwork(true)
            }, 1000)
        } else {
            if (!isNetworkImported)
                meshNavigator.openNetwork(isSameNetworkVersion)
        }
    }

    private fun createNetwork() {
        mHandler.postDelayed({
            mView.onCreatingNetwork()
            isNetworkCreatedNow = true
            meshNavigator.createNetwork()
        }, 500)

        mHandler.postDelayed({
            mView.onCreateNetworkSuccess()
            //Connect mesh network
            connectToNetwork(false)
        }, 3000)
    }

    private fun updateUserNameInLocalDatabase(user: Response<User>?) {

        val userName = user?.body()?.name()?.split("\$\$")
        val userId = user?.body()?.userId()

        val userDbDao = AppDatabase.getInstance().userDao
        val usersList = userDbDao.users
        if (usersList.isNotEmpty()) {
            for (entity in usersList) {
                if (userName?.get(0).isNullOrBlank().not())
                    entity.firstName = (userName?.get(0))
                if ((userName?.size ?: 0) >= 2) {
                    if (userName?.get(1).isNullOrBlank().not())
                        entity.lastName = (userName?.get(1))
                }
                entity.userId = (userId)
                AppDatabase.getInstance().userDao.updateUser(entity)
            }
        }
    }

    /**
     * Insert devices into local room database that are checked in cloud
     */
    private fun insertDevices(devices: List<Device>?) {
        val deviceDbDao = AppDatabase.getInstance().deviceDao
        val deviceDbList = deviceDbDao.devices
        var flag: Boolean
        devices?.forEach { device ->
            flag = false
            for (elementDB in deviceDbList) {
                if (device.deviceId() == elementDB.deviceId) {
                    AppDatabase.getInstance().deviceDao.updateGroupBrigtness(
                        elementDB.deviceId,
                        device.custom()["brightness"]!!.asInt
                    )
                    AppDatabase.getInstance().deviceDao.updateGroupTemperature(
                        elementDB.deviceId,
                        device.custom()["temperature"]!!.asInt
                    )
                    flag = true
                    break
                }
            }
            if (!flag) {
                val deviceEntity = DeviceEntity()
                deviceEntity.deviceId = (device.deviceId())
                deviceEntity.physicalId = (device.physicalId())
                deviceEntity.deviceTypeId = (device.devicetypeId())
                deviceEntity.deviceName = (device.custom()["deviceMeshName"]?.asString)
                deviceEntity.deviceHue = (device.custom()["hue"]!!.asInt)
                deviceEntity.deviceBrightness = (device.custom()["brightness"]!!.asInt)
                deviceEntity.deviceSaturation = (device.custom()["saturation"]!!.asInt)
                deviceEntity.deviceCct = (device.custom()["temperature"]!!.asInt)
                Timber.d("Inserting Device ${deviceEntity.deviceName}")
                AppDatabase.getInstance().deviceDao.insertDevice(deviceEntity)
            }
        }

    }

    private fun insertExistedGroupsInDatabase() {
        val groupList = meshNavigator.getAllGroups(true)
        val deviceDbDao = AppDatabase.getInstance().deviceDao
        val deviceDbList = deviceDbDao.devices
        var flag: Boolean
        if (groupList == null || !groupList.contains("SYLVANIA_ALL_DEVICE_GROUP")) {
            meshNavigator.addNewGroup("SYLVANIA_ALL_DEVICE_GROUP")
        }
        groupList?.forEach { group ->
            flag = false
            deviceDbList.forEach { element ->
                if (group == element.deviceId) {
                    flag = true
                    return@forEach
                }
            }
            if (!flag) {
                val deviceEntity = DeviceEntity()
                deviceEntity.deviceId = (group.toString())
                deviceEntity.physicalId = ("")
                deviceEntity.deviceName = (group.toString())
                deviceEntity.deviceHue = (0)
                deviceEntity.deviceBrightness = (100)
                deviceEntity.deviceSaturation = (100)
                deviceEntity.deviceCct = (2700)
                Timber.d("Inserting Device ${deviceEntity.deviceName}")
                AppDatabase.getInstance().deviceDao.insertDevice(deviceEntity)
            }
        }
    }

    /**
     * Sync existed network with cloud
     */
    private fun syncCloudDevicesWithNetwork(cloudDevices: List<Device>?) {
        if (!isMeshOpened || !isDeviceFetchedFromThinCloud) return
        isDeviceSynchedFromThinCloud = true
        val meshDevices = meshNavigator.getAllDevices()
        val deviceCloudListToDelete: MutableList<String> = ArrayList()
        val deviceListToDeleteFromCloud = arrayListOf<Device>()
        val deviceListToAddInCloud = arrayListOf<String>()
        cloudDevices?.let {
            meshDevices?.let { deviceListToAddInCloud.addAll(it) }
            for (device: Device in it) {
                var deviceName = ""
                if (device.custom().has("deviceMeshName")) {
                    deviceName = device.custom()["deviceMeshName"]!!.asString
                } else {
                    deviceName = device.custom()["name"]!!.asString
                    if (isMeshGroup(device)) {
                        deviceCloudListToDelete.add(device.deviceId())
                        continue
                    }
                }
                if (deviceListToAddInCloud == null) {
                    welcomeDeleteDeviceInteractor.deleteDevice(device.deviceId())
                } else {
                    if (deviceListToAddInCloud.contains(deviceName)) {
                        deviceListToAddInCloud.remove(deviceName)
                        deviceListToDeleteFromCloud.add(device)
                    } else {
                        if (checkWhichDeviceToDelete(deviceListToDeleteFromCloud, device)) {
                            deviceCloudListToDelete.add(device.deviceId())
                        } else {
                            val sameDeleteDevice =
                                getSimilarDeviceFromList(deviceListToDeleteFromCloud, device)
                            deviceCloudListToDelete.add(sameDeleteDevice!!.deviceId())
                            deviceListToDeleteFromCloud.remove(sameDeleteDevice)
                            deviceListToDeleteFromCloud.add(device)
                        }
                    }
                }
            }
        }
        if (deviceListToAddInCloud.size > 0) {
            getDeviceTypeOfEveryModelAndAddToCloud(deviceListToAddInCloud)
        }
        for (device in deviceCloudListToDelete) {
            welcomeDeleteDeviceInteractor.deleteDevice(device)
        }


    }

    private fun isMeshGroup(device: Device): Boolean {
        return device.devicetypeId() == "virtual-light-group"
    }

    private fun meshNameOf(device: Device): String {
        return if (device.custom().has("deviceMeshName"))
            device.custom()["deviceMeshName"]!!.asString
        else
            device.custom()["name"]!!.asString
    }


    private fun getSimilarDeviceFromList(
        oldDevices: MutableList<Device>,
        device: Device
    ): Device? {
        for (oldDevice: Device in oldDevices) {
            if (meshNameOf(oldDevice) == meshNameOf(device))
                return oldDevice
        }
        return null
    }

    private fun checkWhichDeviceToDelete(
        oldDevices: MutableList<Device>,
        device: Device
    ): Boolean {
        for (oldDevice: Device in oldDevices) {
            if (meshNameOf(oldDevice) == meshNameOf(device)) {
                val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val oldDate = dateFormatter.parse(oldDevice.createdAt())
                val newDate = dateFormatter.parse(device.createdAt())
                if (oldDate.time > newDate.time)
                    return false
                else
                    return true
            }
        }
        return true
    }

    private fun getDeviceTypeOfEveryModelAndAddToCloud(deviceToAdd: ArrayList<String>) {
        mDisposable = client.checkFirmwareUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                mDevicesData = response
                for (deviceName in deviceToAdd)
                    addMissingDevice(deviceName)
            }, deviceTypeErrorHandler)
    }


    private val deviceTypeErrorHandler: Consumer<Throwable>
        get() = Consumer { t ->
            if (t is HttpException) {
                val responseBody = t.response()?.errorBody()
                try {
                    if (responseBody != null)
                        Timber.i(responseBody.string())
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            }
        }

    private fun addMissingDevice(deviceName: String) {

        val jsonObject = JsonObject()
        jsonObject.addProperty("name", deviceName.split("-")[0])
        jsonObject.addProperty("deviceMeshName", deviceName)
        jsonObject.addProperty("power", true)
        jsonObject.addProperty("brightness", 100)
        jsonObject.addProperty("saturation", 100)
        jsonObject.addProperty("hue", 0)
        jsonObject.addProperty("temperature", 2700)
        val device = Device()
            .devicetypeId(Utility.getDeviceTypeIdFromComponentType(meshNavigator.getComponentType(deviceName).toInt()))
            .physicalId(System.currentTimeMillis().toString())
            .custom(jsonObject)
        welcomeCreateDeviceInteractor.createDevice(device)
    }

    //MeshNavigator
    override fun onNetworkOpened(status: Int) {
        insertExistedGroupsInDatabase()
        isMeshOpened = true
        if (!isDeviceSynchedFromThinCloud) syncCloudDevicesWithNetwork(mCloudDevices)
        if (!isNetworkCreatedNow) {
            mView.connectingToNetwork()
            mHandler.postDelayed({
                meshNavigator.connectToNetwork(false)
            }, 1000)
            mHandler.postDelayed({
                mView.connectedToNetwork(false)
            }, 5000)
        } else {
            mView.connectedToNetwork(false)
        }
    }

    //Get Devices
    override fun onGetDeviceSuccess(deviceBody: List<Device>?) {
        Timber.i("Get Devices : $deviceBody")
        mCloudDevices = deviceBody
        isDeviceFetchedFromThinCloud = true
        if (!isDeviceSynchedFromThinCloud) syncCloudDevicesWithNetwork(mCloudDevices)
        insertDevices(deviceBody)
    }

    override fun onGetDeviceFailure(errorCode: Int, errorMessage: String) {
        Timber.i("Get Devices Error : $errorCode errorMessage $errorMessage")
    }

    //Get User
    override fun onGetUserSuccess(user: Response<User>?) {
        mView.onCheckingNetwork()
        updateUserNameInLocalDatabase(user)

        val networkJsonName = user?.body()?.custom()?.networkJsonName()
        meshNavigator.setNetworkName(networkJsonName)
        meshNavigator.setOnNetworkOpenListener(this)

        val localNetworkVersion = mView.getLocalNetworkVersion()
        val checkForNetwork =
            Utility.checkForNetwork(user?.body() as User, localNetworkVersion)
        val userNetworkVersion = user?.body()?.custom()?.networkJsonVersion()
        val networkJson = user?.body()?.custom()?.networkJson()
        if (networkJson != null) {
            isNetworkAvailableInUser = true
            networkInUser = Utility.convertBase64ToNetwork( user?.body()?.custom()?.networkJson())

        }
        if (checkForNetwork || isNetworkAvailableInUser) {
            welcomeGetNetworkFileInteractor.getNetworkFile("meshNetwork")
            mView.setLocalNetworkVersion(userNetworkVersion)
        } else {
            userNetworkVersion?.let {
                if (it < localNetworkVersion) {
                    mView.exportMeshNetwork(false , isNetworkAvailableInUser)
                }
            }
        }

        mHandler.postDelayed({
            //If no network on local then create new
            val networkList = meshNavigator.getAllNetwork()
            if (null == networkList || networkList.isEmpty()) {
                mView.onNetworkPresent(false)
                createNetwork()
            } else {
                mView.onNetworkPresent(true)
                Timber.i("NetworkList :: ${networkList?.size}")
                connectToNetwork(false)
            }

        }, 1000)

    }

    override fun onGetUserFailure(errorCode: Int, errorMessage: String) {
        Timber.i("Get User Error : $errorCode errorMessage $errorMessage")
        mView.onUserAuthException()
    }

    //Delete Device
    override fun onDeleteDeviceSuccess() {
        Timber.d("Delete additional device success")
    }

    override fun onDeleteDeviceFailure() {
        Timber.d("Delete additional device failed")
    }

    //Create Device
    override fun onCreateDeviceSuccess() {
        Timber.d("Adding missing device success")
    }

    override fun onCreateDeviceFailure() {
        Timber.d("Adding missing device failed")
    }

    //Put Network
    override fun onPutNetworkSuccess() {
        welcomeGetNetworkFileInteractor.getNetworkFile("meshNetwork")
    }

    override fun onPutNetworkFailure(errorCode: Int, errorMessage: String) {
        Timber.i("Put Network file Error : $errorCode errorMessage $errorMessage")
    }

    //Get Network
    override fun onGetNetworkSuccess(response: String?) {
        meshNavigator.importNetworkFile(response)
        isNetworkImported = true
        mView.exportMeshNetwork(false , isNetworkAvailableInUser)
    }

    override fun onGetNetworkFailure(errorCode: Int, errorMessage: String) {
        if (isNetworkAvailableInUser && errorCode == 404){
            welcomePutNetworkFileInteractor.putNetworkFile("meshNetwork", networkInUser)
        }
        Timber.i("Get Network file Error : $errorCode errorMessage $errorMessage")
    }


}
