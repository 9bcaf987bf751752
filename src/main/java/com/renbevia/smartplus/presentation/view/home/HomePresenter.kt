/*
 * Presenter for the home screen: it lists mesh groups, adds groups, counts devices and sends
 * on/off commands to groups. Each on/off click goes straight to the mesh through
 * HomeMeshInteractor, but saving the power state to the server is delayed by a two-second
 * CountDownTimer, so quick repeated clicks on one group save only the last state. The saved state
 * goes per device through HomeUpdateDeviceWithIDInteractor, whose results come back to this class
 * as its callback. setView must be called before any method that touches mView, and mListRooms
 * only holds the groups read at the last refresh.
 */
package com.renbevia.smartplus.presentation.view.home

import android.os.CountDownTimer
import android.os.SystemClock

import co.welvevio.thincloud.tcsdk.thincloud.models.Device

import com.google.gson.JsonObject
import com.renbevia.smartplus.api.ICreateDeviceCallback
import com.renbevia.smartplus.data.repository.ApiService
import com.renbevia.smartplus.domain.intractor.home.HomeMeshInteractor
import com.renbevia.smartplus.domain.intractor.home.HomeUpdateDeviceWithIDInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.room.AppDatabase
import com.renbevia.smartplus.room.DeviceEntity
import com.renbevia.smartplus.room.ProvisionedDeviceEntity
import com.renbevia.smartplus.utils.Utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.Response

import timber.log.Timber

class HomePresenter @Inject constructor(
    private val client: ApiService,
    private val homeUpdateDeviceWithIDInteractor: HomeUpdateDeviceWithIDInteractor,
    private val homeMeshInteractor: HomeMeshInteractor
) : HomeContract.Presenter, MeshNavigator.OnGroupListener,
    ICreateDeviceCallback,
    HomeUpdateDeviceWithIDInteractor.HomeUpdateDeviceWithIDInteractorCallback {
    /**
     * Field-injected, so it is usable only after injection has finished, not inside init.
     */
    @Inject
    lateinit var mMeshNavigator: MeshNavigator

    /**
     * Cache of group names from the last getGroupData call; isNameAlreadyUsed checks against it.
     */
    private var mListRooms: ArrayList<String> = ArrayList()
    private lateinit var mView: HomeContract.View
    private var mDisposable: Disposable? = null
    private var mLastClickTime: Long = 0
    private var oldGroupName: String? = null
    private var oldGroupState = false
    /**
     * Only touched while isTimerActive is true, which guarantees startTimer has already set it.
     */
    private lateinit var countDownTimer: CountDownTimer
    private var isTimerActive = false

    init {
        // Registers this presenter so the update results reach onUpdateDeviceWithIDSuccess and
        // onUpdateDeviceWithIDFailure.
        homeUpdateDeviceWithIDInteractor.callback = this
    }

    override fun onOnOffButtonClicked(group: String, state: Boolean) {
        // Switching groups saves at once instead of waiting. If group A has a pending save and B
        // is clicked, A's last state is saved now and B's state is saved with no timer.
        if (oldGroupName != null && oldGroupName != group) {
            if (isTimerActive) {
                countDownTimer.cancel()
                isTimerActive = false
                saveOnOffState(oldGroupName, oldGroupState)
            }
            saveOnOffState(group, state)
        } else if (isTimerActive) {
            countDownTimer.cancel()
            isTimerActive = false
            startTimer(group, state)
        } else {
            startTimer(group, state)
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        oldGroupName = group
        oldGroupState = state
        // The mesh command goes out on every click; only the server save is debounced.
        homeMeshInteractor.setOnOff(group, state, false, true)
    }

    // Saves the on/off state once two seconds pass without another click on the same group
    private fun startTimer(groupName: String, state: Boolean) {
        isTimerActive = true
        // Sets a 2000 ms countdown with 1 ms ticks; the ticks only log.
        countDownTimer = object : CountDownTimer(2000, 1) {
            override fun onTick(l: Long) {
                Timber.d("countDownTimer --> $l")
            }

            override fun onFinish() {
                isTimerActive = false
                saveOnOffState(groupName, state)
            }
        }.start()
    }

    fun saveOnOffState(groupName: String?, state: Boolean) {
        // Throws if groupName is null. The only nullable caller passes oldGroupName, which is
        // non-null inside that branch.
        val groupComponent = homeMeshInteractor.getGroupComponent(groupName!!)
        if (groupComponent.isNotEmpty()) {
            for (device in groupComponent) {
                val id = Utility.getDeviceIDFromName(device)
                // Devices whose name yields an empty ID are skipped, so they get no server update.
                if (id.isNotEmpty()) {
                    val properties = JsonObject()
                    properties.addProperty("power", state)
                    homeUpdateDeviceWithIDInteractor.updateDeviceWithID(id, properties)
                }
            }
        }
    }

    override fun onViewCreated() {
        mMeshNavigator.setGroupListener(this)
    }

    override fun onViewDestroyed() {
        mMeshNavigator.unRegisterGroupListener()
    }

    override fun onViewVisible() {
        mMeshNavigator.sendProxyStatus()
        // Clearing first is required because getGroupData appends to mListRooms; without it every
        // visit would duplicate the rooms.
        mListRooms.clear()
        val list = getGroupData()
        // A null group list is treated like an empty one, so the empty state is shown.
        if (list == null)
            mView.toggleComponentVisibility(true)
        else
            mView.toggleComponentVisibility(list.isEmpty())
    }

    override fun setView(view: HomeContract.View) {
        mView = view
    }

    fun checkApplicationVersion() {
        mDisposable = client.checkFirmwareUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Parses the JSON string built by dummyJsonForVersionUpdate. optInt and optBoolean
                // accept the string values "1" and "true", giving 1 and true.
                val o = JSONObject(dummyJsonForVersionUpdate())
                val versionApp = o.optJSONObject("app_data").optInt("versionapp")
                val compulsory = o.optJSONObject("app_data").optBoolean("compulsory")
                mView.showUpdateAvailableForVersion(compulsory, versionApp)
            }, {

            })
    }

    override fun onGroupAdded(grpName: String) {
    }

    override fun onGroupDeleted() {
        mView.exportMeshNetwork()
        mListRooms.clear()
        getGroupData()
    }

    /**
     * Appends to mListRooms rather than replacing it, so callers clear it first. It returns the
     * raw interactor result, which may be null, while the view always gets a non-null list.
     */
    private fun getGroupData(): List<String>? {
        val deviceGroups = homeMeshInteractor.getAllGroups()
        if (deviceGroups != null) {
            mListRooms.addAll(deviceGroups)
        }
        mView.onGroupDataAvailable(mListRooms)
        return deviceGroups
    }

    /**
     * Case-insensitive match, so "Kitchen" and "kitchen" clash. It only sees rooms loaded by the
     * last refresh.
     */
    fun isNameAlreadyUsed(name: String): Boolean {
        var contains = false
        for (i in 0 until mListRooms.size) {
            Timber.d("room name = " + mListRooms[i] + "current room name=" + name)
            if (mListRooms[i].lowercase() == name.lowercase()) {
                Timber.d("room name found")
                contains = true
            }
        }
        return contains
    }

    override fun createDeviceSuccess(response: Response<Device>?) {
        Timber.i("Device Created : ${response?.body()}")
    }

    override fun createDeviceFailure(
        errorCode: Int,
        errorMessage: String
    ) {
        Timber.i("Device creation Error : $errorCode : errorMessage : $errorMessage")
    }

    override fun addNewGroup(groupName: String): Boolean {
        // The local database row and mesh export happen only if the mesh accepted the group.
        val add = homeMeshInteractor.addNewGroup(groupName)
        if (add) {
            val deviceEntity = DeviceEntity()
            // The group name doubles as the row's deviceId. The colour fields get defaults: hue 0,
            // brightness and saturation 100, CCT 3000.
            deviceEntity.deviceId = groupName
            deviceEntity.physicalId = ""

            deviceEntity.deviceName = groupName
            deviceEntity.deviceHue = 0
            deviceEntity.deviceBrightness = 100
            deviceEntity.deviceSaturation = 100
            deviceEntity.deviceCct = 3000
            AppDatabase.getInstance().deviceDao.insertDevice(deviceEntity)
            mView.exportMeshNetwork()
        }

        return add
    }

    override fun getDeviceCount(groupName: String): Int {
        return homeMeshInteractor.getGroupComponent(groupName).size
    }

    override fun saveAllProvisionedDevicesToDatabaseIfNotPresent() {
        val allDevices = homeMeshInteractor.getAllDevices()
        val db = AppDatabase.getInstance()
        // Saved devices are read once before the loop, and each mesh device name is compared
        // against this snapshot by deviceName.
        val savedDevices = db.provisionedDeviceDao.allProvisionedDevices

        if (allDevices != null && allDevices.isNotEmpty()) {
            for (name in allDevices) {
                var isSaved = false
                if (savedDevices != null && savedDevices.isNotEmpty()) {
                    for (deviceEntity in savedDevices) {
                        if (deviceEntity.deviceName == name) {
                            isSaved = true
                            break
                        }
                    }
                }
                // Only the name is stored for a newly found device; other fields keep their
                // defaults.
                if (!isSaved) {
                    val deviceEntity = ProvisionedDeviceEntity()
                    deviceEntity.deviceName = name
                    AppDatabase.getInstance().provisionedDeviceDao.insertDevice(deviceEntity)
                }
            }
        }
    }

    override fun getDeviceCountInAccount(): Int {
        // Assumes getAllDevices returns non-null; a null result throws here.
        return homeMeshInteractor.getAllDevices()!!.size
    }

    override fun onUpdateDeviceWithIDSuccess() {
        Timber.d("Success")
    }

    override fun onUpdateDeviceWithIDFailure() {
        Timber.d("Failure")
    }

    private fun dummyJsonForVersionUpdate(): String {
        val json = "{\n" +
                "  \"bulb\": [\n" +
                "    {\n" +
                "      \"SYLVANIA A19 C\": {\n" +
                "        \"fwFile\": \"https://firmware.example/firmware/ble/dv/MLG.bin\",\n" +
                "        \"version\": \"10.1.19\"\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"SYLVANIA A19 C\": {\n" +
                "        \"fwFile\": \"https://firmware.example/firmware/ble/dv/MLG.bin\",\n" +
                "        \"version\": \"10.1.19\"\n" +
                "      }\n" +
                "    }\n" +
                "  ],\n" +
                "  \"app_data\": {\n" +
                "    \"compulsory\": \"true\",\n" +
                "    \"versionapp\": \"1\"\n" +
                "  }\n" +
                "}"
        return json
    }

}
