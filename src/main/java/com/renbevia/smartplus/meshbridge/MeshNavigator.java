/*
 * Wraps a mesh controller behind one object that the app calls for network setup, provisioning,
 * groups, lighting commands, connection and over-the-air upgrades, and it also receives the
 * controller's callbacks because it implements the controller callback interface. Each command
 * first checks that the controller exists, clamps or rescales its input, and forwards the call;
 * the command returns a failure value when the controller is missing and passes certain error
 * codes to handleMeshNetwork. That method reopens the network and sets a flag, so the later
 * network-opened callback starts a connection attempt. A repeating Timer drives automatic
 * reconnection, and the proxy indicator state is kept in one field and pushed to a delegate. The
 * class keeps one registered listener of each kind and forwards each controller callback to the
 * matching listener.
 */
package com.renbevia.smartplus.meshbridge;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import android.util.Log;
import android.widget.Toast;

import com.cypress.le.mesh.meshframework.IMeshControllerCallback;
import com.cypress.le.mesh.meshframework.MeshController;
import com.cypress.le.mesh.meshframework.MeshService;
import com.renbevia.smartplus.R;
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState;
import com.renbevia.smartplus.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Call initialiseController after construction; until then every command returns its failure value
 * (false, null, 1 or COMMAND_FAILURE) and sends nothing.
 */
public class MeshNavigator implements IMeshControllerCallback {

    /**
     * Node configuration passed to setDeviceConfig in provisionDevice; the TTL of 0x3F is 63 hops.
     */
    private static final boolean DEFAULT_IS_RELAY = true;
    private static final boolean DEFAULT_IS_GATT_PROXY = true;
    private static final boolean DEFAULT_IS_FRIEND = true;
    private static final int DEFAULT_NET_XMIT_COUNT = 3;
    private static final int DEFAULT_NET_XMIT_INTERVAL = 100;
    public static final int DEFAULT_PUBLISH_PERIOD = 0;
    private static final int DEFAULT_TTL = 0x3F;
    private static final boolean DEFAULT_SEND_NET_BECON = true;
    private static final int DEFAULT_RELAY_XMIT_COUNT = 3;
    private static final int DEFAULT_RELAY_XMIT_INTERVAL = 100;
    /**
     * Publication settings passed to setPublicationConfig in provisionDevice before each provision
     * call.
     */
    private static final int DEFAULT_PUBLISH_CREDENTIAL_FLAG = 0;
    private static final int DEFAULT_PUBLISH_TTL = 0x3F;
    private static final int DEFAULT_RETRANSMIT_COUNT = 0;
    private static final int DEFAULT_RETRANSMIT_INTERVAL = 500;

    /**
     * Provisioning states compared against the state byte in onProvisionComplete; only the failed
     * value triggers extra handling here.
     */
    public static final int MESH_CLIENT_PROVISION_STATUS_FAILED = 0;
    public static final int MESH_CLIENT_PROVISION_STATUS_STARTED = 2;
    public static final int MESH_CLIENT_PROVISION_STATUS_IN_PROGRESS = 3;
    public static final int MESH_CLIENT_PROVISION_STATUS_CONNECTING = 4;
    public static final int MESH_CLIENT_PROVISION_STATUS_SUCCESS = 5;
    public static final int MESH_CLIENT_PROVISION_STATUS_INTERMEDIATE = 6;
    public static final int DEVICE_TYPE_UNKNOWN = 0;
    private static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTED = 1;
    /**
     * Controller result codes. COMMAND_FAILURE and INVALID_STATE share the value 0x01, so the
     * checks that skip INVALID_STATE also skip the failure code.
     */
    private final int COMMAND_FAILURE = 0x01;
    private final int COMMAND_SUCCESS = 0x00;
    private final int SERVICE_STARTED = 0x01;
    private final int NETWORK_CLOSED = 0x04;
    private final int INVALID_ARGUMENT = 0x08;
    private final int INVALID_STATE = 0x01;
    private final int MESH_DB_ERROR = 0x07;

    /**
     * Receives showErrorMassage whenever a lighting or on/off command returns an error code that
     * is not skipped.
     */
    private ISetOnOFFCallBack mSetOnOffCallBAck;


    private Context mContext;
    /**
     * Auto-reconnect timer, replaced on every restart; it is read by the timer task, which cancels
     * it once no connect attempt is made.
     */
    private Timer mTimer;
    private int mTestingRoomCreation = 1;
    private MeshController mMeshController;
    private OnDeviceListener mCallback;
    private ICommandStateCallback iCommandStateCallback;
    private OnDeviceStateListener mDeviceStateCallback;

    /**
     * Set when an export returns null, so the next connected event fires onDatabaseChanged and the
     * export can be retried.
     */
    private boolean mTryExportAfterConnected;
    private OnGroupListener mGroupListener;
    private OtaUpgradeListener mOtaCallback;
    private DatabaseChangeListener mDatabaseChangeCallback;
    private IServiceStatusChangeListener mIServiceStatusChangeListener;
    private ProxyStatusDelegate mStatusDelegate;
    /**
     * Stays null until setDefaultProxyStatus or a connection callback assigns it, which is why the
     * delegate accepts a nullable state.
     */
    private NetworkIndicatorState mCurrentState;
    private OnConnectionStatusChangeListener mNetworkStatusChange;
    private OnNetworkOpenListener mOnNetworkOpenListener;
    private SharedPreferences mSharedPref;

    /**
     * Once handleMeshNetwork sets this, every later network-opened callback also attempts a
     * connection; nothing in this class clears it.
     */
    private boolean mIsOpenNetworkForReconnection;

    /**
     * These two values is for deciding when to stop the timer for auto connection
     */
    private boolean mIsTimerStarted;
    /**
     * Together with mIsTimerStarted, lets connectNetwork start a new timer only on the first call
     * or after the running one was cancelled.
     */
    private boolean mIsTimerCancelled;
    private Toast mToast;

    private String mNetworkName;
    private String mProvisionerName;
    private String mRoomName;

    /**
     * The default room name is read from resources here and used later when openNetwork is asked
     * to create a default room.
     */
    public MeshNavigator(Context context, String networkName, String provisionerName) {
        mContext = context;
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mNetworkName = networkName;
        mProvisionerName = provisionerName;
        mRoomName = mContext.getString(R.string.default_room_name);
        Timber.d("MeshNavigator NetworkName=" + mNetworkName);
    }

    public void initialiseController() {
        mMeshController = MeshController.initialize(mContext, this);
    }

    public void setGroupListener(OnGroupListener listener) {
        mGroupListener = listener;
    }

    public void unRegisterGroupListener() {
        mGroupListener = null;
    }

    public void setDeviceListener(OnDeviceListener listener) {
        mCallback = listener;
    }

    public void unRegisterDeviceListener() {
        mCallback = null;
    }

    public void setOtaUpgradeListener(OtaUpgradeListener listener) {
        mOtaCallback = listener;
    }

    public void unRegisterOTAUpgradeListener() {
        mOtaCallback = null;
    }

    public void setDatabaseChangeCallback(DatabaseChangeListener listener) {
        mDatabaseChangeCallback = listener;
    }
    public void unRegisterDatabaseChangeCallback() {
        mDatabaseChangeCallback = null;
    }

    public void setDeviceStatusListener(OnDeviceStateListener callbacks) {
        mDeviceStateCallback = callbacks;
    }

    public void unRegisterDeviceStatusListener() {
        mDeviceStateCallback = null;
    }

    public void setCommandStateListener(ICommandStateCallback callbacks) {
        iCommandStateCallback = callbacks;
    }

    public void unRegisterSetOnOffCallback() {
        mSetOnOffCallBAck = null;
    }

    public void setOnOffCallback(ISetOnOFFCallBack callBAck) {
        this.mSetOnOffCallBAck = callBAck;
    }

    public void setServiceListener(IServiceStatusChangeListener serviceStatusChangeListener) {
        mIServiceStatusChangeListener = serviceStatusChangeListener;
    }

    public void setProxyStatusDelegate(ProxyStatusDelegate statusDelegate) {
        mStatusDelegate = statusDelegate;
    }

    public void removeProxyStatusDelegate(ProxyStatusDelegate statusDelegate) {
    }

    public void setNetworkConnectionChange(OnConnectionStatusChangeListener listener) {
        mNetworkStatusChange = listener;
    }

    public void setOnNetworkOpenListener(OnNetworkOpenListener listener) {
        mOnNetworkOpenListener = listener;
    }

    /**
     * Returns true as soon as it finds a group with one or more components, and false when
     * getAllGroups returns null or every group is empty. The counter starts again at zero for each
     * group.
     */
    private boolean isProxyPresent() {

        boolean isPresent = false;

        List<String> groups = getAllGroups();
        if (groups != null) {
            for (String groupName : groups) {

                String[] tempGroupComponents = getGroupComponent(groupName);
                if (tempGroupComponents != null && tempGroupComponents.length > 0) {
                    int proxyCount = 0;
                    proxyCount = proxyCount + tempGroupComponents.length;
                    isPresent = (proxyCount > 0);

                    break;
                }
            }

            return isPresent;
        }
        return false;
    }


    /**
     * Flattens the components of every group from getAllGroups into one list. It never returns
     * null, and a component that appears in two groups is added twice because nothing removes
     * duplicates.
     */
    public List<String> getAllDevices() {
        List<String> tempAllDevices = getAllGroups();

        List<String> allDevices = new ArrayList<>();
        if(tempAllDevices!=null) {
            for (String groupName : tempAllDevices) {
                String[] tempGroupComponents = getGroupComponent(groupName);

                if (tempGroupComponents != null && tempGroupComponents.length > 0) {
                    allDevices.addAll(Arrays.asList(tempGroupComponents));
                }
            }
        }
        return allDevices;
    }

    /**
     * Returns null when the controller is not initialised; otherwise it returns whatever the
     * controller returns.
     */
    public String[] getAllNetwork() {
        if (checkController()) {
            return mMeshController.getAllNetworks();
        }
        return null;
    }


    public String getNetworkName() {
        return mNetworkName;
    }


    /**
     * A null name is ignored. The new name is written to preferences synchronously with commit,
     * but the network that is already open is not reopened.
     */
    public void setNetworkName(String name) {
        if (name != null) {
            mNetworkName = name;
            mSharedPref.edit().putString("NETWORK_NAME", mNetworkName).commit();
        }
    }



    /**
     * Opens the network with the stored provisioner and network names. A default room is created
     * only when the open succeeds and createDefaultRoom is true, and the group listener hears
     * about it only if the room was created.
     */
    public int openNetwork(boolean createDefaultRoom) {

        int openNetworkResult;
        if(checkController()){
            openNetworkResult =  mMeshController.openNetwork(mProvisionerName, mNetworkName);
        } else{
            openNetworkResult = COMMAND_FAILURE;
        }

        if(openNetworkResult == COMMAND_SUCCESS) {
            if(createDefaultRoom){
                int roomResult = mMeshController.createGroup(mRoomName,mNetworkName);
                if(roomResult == COMMAND_SUCCESS){
                    if(mGroupListener != null)
                        mGroupListener.onGroupAdded(mRoomName);
                }
            }
        }
        return openNetworkResult;
    }

    /**
     * Chooses the indicator state from two checks: a proxy exists and the network is connected
     * gives CONNECTED_TO_PROXY, a proxy exists without a connection gives
     * UNABLE_TO_CONNECT_TO_PROXY, and no components at all gives NO_PROXY_EXISTS. It does not
     * notify the delegate; call sendProxyStatus afterwards.
     */
    public void setDefaultProxyStatus() {
        final boolean isProxyPresent = isProxyPresent();
        if (isProxyPresent && isConnectedToNetwork()) {
            mCurrentState = NetworkIndicatorState.CONNECTED_TO_PROXY;
        } else {
            if (isProxyPresent) {
                mCurrentState = NetworkIndicatorState.UNABLE_TO_CONNECT_TO_PROXY;
            } else {
                mCurrentState = NetworkIndicatorState.NO_PROXY_EXISTS;
            }
        }
    }

    public int createNetwork() {
        if (checkController()) {
            return mMeshController.createNetwork(mProvisionerName, mNetworkName);
        }
        return COMMAND_FAILURE;
    }

    /**
     * Merges the groups of the current network with the groups under the shared all-device group,
     * then removes the shared group's own name. It returns null when the current network has no
     * groups, even if the shared group has some.
     */
    public List<String> getAllGroups() {

        if (checkController()) {
            String[] allGroups = mMeshController.getAllGroups(mNetworkName);
            String[] deviceGroups = mMeshController.getAllGroups("SYLVANIA_ALL_DEVICE_GROUP");
            // Copies into a new ArrayList because the fixed-size list from Arrays.asList would not
            // allow the addAll and remove calls that follow.
            ArrayList<String> combineGroupNAme = new ArrayList(allGroups != null ? Arrays.asList(allGroups) : new ArrayList<String>());
            if (deviceGroups != null)
                combineGroupNAme.addAll(new ArrayList(Arrays.asList(deviceGroups)));
            // ArrayList.remove(Object) removes only the first matching entry.
            combineGroupNAme.remove("SYLVANIA_ALL_DEVICE_GROUP");
            if (allGroups != null && allGroups.length != 0) {
                return combineGroupNAme;
            }
        }
        return null;
    }

    /**
     * Lists only the groups under the shared all-device group. When isIncludeDeviceGroup is false,
     * one copy of the shared group's own name is removed, and null is returned when the controller
     * reports no subgroups.
     */
    public List<String> getAllGroups(boolean isIncludeDeviceGroup) {

        if (checkController()) {
            String[] deviceGroups = mMeshController.getAllGroups("SYLVANIA_ALL_DEVICE_GROUP");
            ArrayList<String> combineGroupNAme = new ArrayList(deviceGroups != null ? Arrays.asList(deviceGroups) : new ArrayList<String>());
            if(!isIncludeDeviceGroup)
                combineGroupNAme.remove("SYLVANIA_ALL_DEVICE_GROUP");

            if (deviceGroups != null && deviceGroups.length != 0) {
                return combineGroupNAme;
            }
        }
        return null;
    }

    @Override
    public void onDeviceFound(UUID uuidData, String meshUUid) {
    }

    /**
     * The raw state is always forwarded; a failed state (0) also triggers deviceProvisionFailed,
     * so a listener gets two calls for one failure.
     */
    @Override
    public void onProvisionComplete(UUID uuidData, byte state) {
        Timber.i("onProvisionComplete :: status :: %s", state);
        if (mCallback != null) {
            mCallback.onProvisionComplete(uuidData,state);

            if (state == MESH_CLIENT_PROVISION_STATUS_FAILED) {
                mCallback.deviceProvisionFailed();
            }
        }
    }

    public void onProvisionCancelled() {
    }

    /**
     * Forwards on/off reports, including replies to setOnOff and getOnOffState, to the
     * command-state listener.
     */
    @Override
    public void onOnOffStateChanged(String meshUUid, byte state) {
        Timber.i("ON/OFF state changed --- Component Name: " + meshUUid + " byte: " + state);
        if (iCommandStateCallback != null) {
            iCommandStateCallback.onOnOffState(meshUUid, state);
        }
    }

    @Override
    public void onLevelStateChanged(String meshUUid, short level) {
        Timber.i("onLevelStateChanged componentName : " + meshUUid + " level: " + level);
    }

    @Override
    public void onSensorStatusCb(String deviceName, final int opCode, final byte[] data) {
    }

    @Override
    public void onHslStateChanged(String deviceName, final short lightness, final short hue, final short saturation) {
        Timber.i("onHslStateChanged componentName : " + deviceName);
        if(iCommandStateCallback != null) {
            iCommandStateCallback.onHslState(deviceName, lightness, hue, saturation);
        }
    }

    /**
     * Only the started status (0x01) reaches the service listener; every other status is dropped
     * here.
     */
    @Override
    public void onMeshServiceStatusChanged(final int status) {
        if (status == SERVICE_STARTED) {
            if(mIServiceStatusChangeListener != null) {
                mIServiceStatusChangeListener.onServiceStatusChange(status);
            }
        }
    }

    @Override
    public void onCtlStateChanged(String deviceName, final short lightness, final short temperature, final short dtLightness, final short dtTemperature, final int transitionTime) {

        Timber.i("onCtlStateChanged deviceName : " + deviceName + " presentLightness: " + lightness);
        if(iCommandStateCallback != null) {
            iCommandStateCallback.onCtlState(deviceName, lightness, temperature, dtLightness, dtTemperature, transitionTime);
        }
    }

    /**
     * Each lightness report goes to both the device-state listener and the command-state listener
     * when each is registered.
     */
    @Override
    public void onLightnessStateChanged(String deviceName, final short presentLightness, final short signedPresentLightnessm, final int transitionTime) {
        Timber.i("onLightnessStateChanged deviceName : " + deviceName + " target: " + presentLightness);
        if(mDeviceStateCallback != null) {
            mDeviceStateCallback.onLightnessStateChanged(deviceName, presentLightness, signedPresentLightnessm, transitionTime);
        }
        if (iCommandStateCallback != null) {
            iCommandStateCallback.onLightnessState(deviceName, presentLightness, signedPresentLightnessm, transitionTime);
        }
    }

    /**
     * Only a disconnected status (0) is passed on, and only to the OTA listener.
     */
    @Override
    public void onNodeConnectionStateChanged(final byte status, String deviceName) {
        Timber.i("onNodeConnectionStateChanged status : " + status + " componentName: " + deviceName);
        Log.e("TAG MESH Navigator", "meshClientNodeConnectStateCb status " + status + " componentName " + deviceName);
        if(new Byte(status).intValue()==CONNECTION_STATE_DISCONNECTED) {
            if (mOtaCallback != null)
                mOtaCallback.onOTADeviceNotConnected(status);
        }
    }

    @Override
    public void onOTAUpgradeStatus(byte status, int state) {
        // OTA upgrade process current status.
        if(mOtaCallback != null) {
            mOtaCallback.onOtaUpgradeStatus(status, state);
        }
    }

    /**
     * The connected branch updates the indicator, notifies listeners, and delivers at most one
     * pending database-changed call. The disconnected branch updates the indicator, tells the OTA
     * listener, and starts auto-reconnect. Any other state byte is ignored.
     */
    @Override
    public void onNetworkConnectionStatusChanged(byte connectionType, byte connectionState) {
        Timber.i("onNetworkConnectionStatusChanged status : " + connectionState + " transport: " + connectionType);
        switch (connectionState) {
            case CONNECTION_STATE_CONNECTED:
                mCurrentState = NetworkIndicatorState.CONNECTED_TO_PROXY;
                sendProxyStatus();
                if (mNetworkStatusChange != null) {
                    mNetworkStatusChange.onNetworkConnectionChange(connectionState);
                }
                // The pending flag is cleared only when a database listener is registered, so
                // without one the retry waits for a later connected event.
                if(mTryExportAfterConnected){
                    if(mDatabaseChangeCallback != null) {
                        mTryExportAfterConnected = false;
                        mDatabaseChangeCallback.onDatabaseChanged();
                    }
                }
                break;
            case CONNECTION_STATE_DISCONNECTED:
                mCurrentState = NetworkIndicatorState.UNABLE_TO_CONNECT_TO_PROXY;
                sendProxyStatus();
                if(mOtaCallback != null) {
                    mOtaCallback.onOTADeviceNotConnected(connectionState);
                }
                // Does nothing if a reconnect timer is already running and has not been cancelled.
                connectNetwork();
                break;

        }
    }

    @Override
    public void onReceivedProxyPktFromCore(byte[] data, int length) {

        Timber.i("onReceivedProxyPktFromCore data : " + data + " length: " + length);
    }

    /**
     * The open listener always hears the status; the connect attempt follows only after
     * handleMeshNetwork has asked for a reopen.
     */
    @Override
    public void onNetworkOpenedCallback(byte Status) {
        Timber.i("onNetworkOpenedCallback status : " + Status);
        if(mOnNetworkOpenListener != null){
            mOnNetworkOpenListener.onNetworkOpened(Status);
        }
        if(mIsOpenNetworkForReconnection) {
            connectToMeshNetwork();
        }
    }

    @Override
    public void onDatabaseChanged(String meshName) {
        Timber.i("onDatabaseChanged meshName : " + meshName);
        if(mDatabaseChangeCallback != null)
            mDatabaseChangeCallback.onDatabaseChanged();
    }

    @Override
    public void onComponentInfoStatus(byte status, String producttId, String componantInfo) {
        Timber.i("onComponentInfoStatus status : " + status + " componentName: " + producttId + " componentInfo: " + componantInfo);
    }

    /*

        APIs starts from here see IMeshControllerCallback for all callbacks
     */

    public void getComponentInfo(String meshUUid) {
        // An error code goes through handleMeshNetwork, so an invalid-argument or closed-network
        // result reopens the network and then reconnects.
        if (checkController()) {
            int res = mMeshController.getComponentInfo(meshUUid);
            if (res != COMMAND_SUCCESS) {
                handleMeshNetwork(res);
            }

        }

    }


    /**
     * Pushes the cached indicator state to the delegate, which may receive null if no state has
     * been set yet.
     */
    public void sendProxyStatus() {
        if (mStatusDelegate != null)
            mStatusDelegate.onProxyStatus(mCurrentState);
    }

    public NetworkIndicatorState getCurrentProxyState() {
        return mCurrentState;
    }

    /**
     * Scans the running services for one whose class name matches MeshService; no filter beyond
     * the class name is applied.
     */
    public boolean isMeshServiceRunning() {

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MeshService.class.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps to the 1..50 range that the HSL and CTL commands use; for example, 0 becomes 1 and 73
     * becomes 50.
     */
    int checkLigtness(int temp)
    {
        if(temp > 50)         temp = 50;
        else if(temp < 1)     temp = 1;
        return temp;
    }

    /**
     * Sets device and publication configuration before every provision call, so each newly
     * provisioned node gets the defaults above. The uuid may be null and is passed to the
     * controller as it is.
     */
    public void provisionDevice( String deviceName,  @Nullable UUID uuid,  String meshName) {
        if (checkController()) {
            mMeshController.setDeviceConfig(null, DEFAULT_IS_RELAY, DEFAULT_IS_GATT_PROXY, DEFAULT_SEND_NET_BECON, DEFAULT_IS_FRIEND, DEFAULT_NET_XMIT_COUNT, DEFAULT_NET_XMIT_INTERVAL, DEFAULT_TTL, DEFAULT_RELAY_XMIT_COUNT, DEFAULT_RELAY_XMIT_INTERVAL);
            mMeshController.setPublicationConfig(DEFAULT_PUBLISH_CREDENTIAL_FLAG, DEFAULT_PUBLISH_PERIOD, DEFAULT_RETRANSMIT_INTERVAL, DEFAULT_PUBLISH_TTL);
            // Any nonzero result counts as a failure: the device listener is told, and the code is
            // passed to handleMeshNetwork.
            final byte ProvisionDevice = mMeshController.provision(meshName, deviceName, uuid, (byte) 10);
            if (ProvisionDevice != 0x00) {
                if (mCallback != null) {
                    mCallback.deviceProvisionFailed();
                }
                handleMeshNetwork(ProvisionDevice);
            }

        }

    }


    /**
     * Reopens the network for reconnection when the result is an invalid argument or a closed network.
     *
     * @param res result code of a mesh controller call
     */
    public void handleMeshNetwork(int res) {
        // Other codes are left to the caller. Passing false means a reconnect never creates
        // another default room.
        if (res == INVALID_ARGUMENT || res == NETWORK_CLOSED) {
            mIsOpenNetworkForReconnection = true;
            openNetwork(false);
        }
    }

    /**
     * Returns null when the controller is missing; otherwise it returns the controller's component
     * array for the group, which callers check for null and empty.
     */
    public String[] getGroupComponent(String grpName) {
        if (checkController()) {
            return mMeshController.getGroupComponents(grpName);
        }
        return null;
    }


    /*
    * @Paremeters
    * meshUuid = String deviceName
    *
    * */
    public void setOnOff(String meshUuid, boolean onoffState, boolean acknowledge, boolean withTransition) {
        // byRet starts at COMMAND_SUCCESS, so when there is no controller no error message is
        // shown.
        int byRet = 0;
        if (checkController()) {
            // With a transition the controller is given 250 as the transition argument; without
            // one it is given 0.
            if (withTransition) {
                byRet = mMeshController.onoffSet(meshUuid, onoffState, acknowledge, 250, (short) 0);
            } else {
                byRet = mMeshController.onoffSet(meshUuid, onoffState, acknowledge, 0, (short) 0);
            }

        }
        if (byRet != COMMAND_SUCCESS) {
            showMessage();
        }
    }

    /**
     * @param roomName Room name to be created
     * @return whether the room was created
     */
    public boolean addNewGroup(@NotNull String roomName) {
        if (checkController()) {
            int res;
            // The shared all-device group is created with an empty parent, and every other room is
            // created under that shared group.
            if ("SYLVANIA_ALL_DEVICE_GROUP".equals(roomName)) {
                res = mMeshController.createGroup(roomName, "");
            } else {
                res = mMeshController.createGroup(roomName, "SYLVANIA_ALL_DEVICE_GROUP");
            }
            if (res != COMMAND_SUCCESS) {
                Timber.d("Room Addition Failure");
                handleMeshNetwork(res);
            } else {
                Timber.d("Room Addition Success");
            }
            return res == COMMAND_SUCCESS ? true : false;
        }
        return false;
    }

    /**
     * Unlike addNewGroup, a failure here is not passed to handleMeshNetwork, so no reopen happens.
     */
    public boolean deleteGroup(String group_uuid) {
        if (checkController()) {
            int res;
            res = mMeshController.deleteGroup(group_uuid);
            if (res == COMMAND_SUCCESS) {
                return true;
            } else return false;
        } else return false;
    }

    /**
     * Returns true only for a zero result; failures are not passed on for reconnection.
     */
    public boolean renameComponent(@NotNull String meshUuid, @NotNull String name) {
        if (checkController()) {
            int res = mMeshController.rename(meshUuid, name);

            return res == COMMAND_SUCCESS ? true : false;

        }
        return false;
    }


    /* Parameters
        * @meshUuid - String deviceName
        * @progress - brightness percentage
        * @boolean - acknowledge
        * @boolean - isAnimated (slowly change the brightness)
    * */
    public void changeBrightness(String meshUuid, final short progress, boolean acknowledge, boolean withTransition) {
        // Maps a 1..100 percentage to the controller's 1..50 scale, for example 80 to 40, 150 to
        // 100 to 50, and -5 to 1 to 0 to 1.
        short mProgress = progress;
        int byRet = 0;
        if (progress < 1) {
            mProgress = 1;
        }

        if (progress > 100) {
            mProgress = 100;
        }

        // Scaling by 0.5 and casting truncates, so 1 becomes 0 and odd inputs round down (41
        // becomes 20); the check below raises 0 back to 1.
        mProgress = (short) ((short) (0.5f * ((short) mProgress)));


        if(mProgress < 1){
            mProgress = 1;
        }

        if (checkController()) {
            if (withTransition) {
                byRet = mMeshController.lightnessSet(meshUuid, mProgress, acknowledge, 250, (short) 0);
            } else {
                byRet = mMeshController.lightnessSet(meshUuid, mProgress, acknowledge, 0, (short) 0);
            }
        }

        // INVALID_STATE (0x01) is skipped, and because COMMAND_FAILURE has the same value, only
        // other error codes reach the error callback.
        if (byRet != COMMAND_SUCCESS) {
            if (byRet != INVALID_STATE) {
                showMessage();
            }
        }

    }

    /**
     * Applies the same 1..50 mapping as changeBrightness but ignores the result and shows no error
     * message.
     */
    public void changePresetBrightness(String meshUuid, final short progress, boolean acknowledge, boolean withTransition) {
        short mProgress = progress;
        if (progress < 1) {
            mProgress = 1;
        }

        if (progress > 100) {
            mProgress = 100;
        }

        mProgress = (short) ((short) (0.5f * ((short) mProgress)));


        if(mProgress < 1){
            mProgress = 1;
        }

        if (checkController()) {
            if (withTransition) {
                mMeshController.lightnessSet(meshUuid, mProgress, acknowledge, 250, (short) 0);
            } else {
                mMeshController.lightnessSet(meshUuid, mProgress, acknowledge, 0, (short) 0);
            }
        }
    }

    /**
     * Only sends the request; the value arrives later through onLightnessStateChanged.
     */
    public void getBrightness(String meshUuid) {
        if (checkController()) {
            mMeshController.lightnessGet(meshUuid);
        }
    }

    /**
     * Found devices would arrive through onDeviceFound, but its override here forwards nothing to
     * the device listener.
     */
    public void startScanningMeshDevices() {
        if (checkController()) {
            mMeshController.scanMeshDevices(true);
        }
    }

    public void stopScanningMeshDevices() {
        if (checkController()) {
            mMeshController.scanMeshDevices(false);
        }
    }


    /**
     * Takes the hue from an ARGB colour and passes saturation through unchanged, then halves
     * lightness with rounding up, for example 100 to 101 to 50, 99 to 100 to 50, and 0 to 1 to 0
     * to 1.
     */
    public void setHslColor(String meshUuid, int color, int saturation, int lightness, boolean acknowledge, boolean withTransition) {

        float[] hsl = new float[3];
        // colorToHSL returns a hue in degrees from 0 up to 360, and the int cast drops the
        // fraction, so 359.7 becomes 359.
        ColorUtils.colorToHSL(color, hsl);
        int hue = (int) hsl[0];
        lightness = lightness + 1;
        lightness = lightness / 2;
        if(lightness > 50) {
            lightness = 50;
        }

        if(lightness < 1){
            lightness = 1;
        }

        // setHsl clamps lightness again through checkLigtness, so both clamps use the same 1..50
        // limits.
        setHsl(meshUuid, hue, saturation, lightness, acknowledge, withTransition);
    }

    /**
     * Expects lightness already on the 1..50 scale; values outside it are clamped rather than
     * rejected. Hue and saturation are cast to short without any range check.
     */
    public void setHsl(String meshUuid, int hue, int saturation, int lightnessp, boolean acknowledge, boolean withTransition) {

        int byRet = 0;
        if (checkController()) {
            if (withTransition) {
                byRet = mMeshController.hslSet(meshUuid, (short) checkLigtness(lightnessp), (short) hue, (short) saturation, acknowledge, 250, (short) 0);
            } else {
                byRet = mMeshController.hslSet(meshUuid, (short)checkLigtness(lightnessp), (short) hue, (short) saturation, acknowledge, 0, (short) 0);
            }
        }
        // Error reporting follows the same rule as changeBrightness: success and the 0x01 code
        // stay silent.
        if (byRet != COMMAND_SUCCESS) {
            if (byRet != INVALID_STATE) {
                showMessage();
            }
        }

    }

    /**
     * Does the same as setHsl but ignores the result, so a failure shows no error message.
     */
    public void setHslPreset(String meshUuid, int hue, int saturation, int lightnessp, boolean acknowledge, boolean withTransition) {

        if (checkController()) {
            if (withTransition) {
                mMeshController.hslSet(meshUuid, (short) checkLigtness(lightnessp), (short) hue, (short) saturation, acknowledge, 250, (short) 0);
            } else {
                mMeshController.hslSet(meshUuid, (short) checkLigtness(lightnessp), (short) hue, (short) saturation, acknowledge, 0, (short) 0);
            }
        }
    }


    /**
     * Always sends acknowledged and with the 250 transition.
     */
    public void setHslColororPreset(String meshUuid, int hue, int saturation, int lightnessp) {

        setHslPreset(meshUuid, hue, saturation, lightnessp, true, true);
    }

    /**
     * Shared error path for the command methods; it does nothing when no on/off callback is
     * registered.
     */
    private void showMessage() {
        if (mSetOnOffCallBAck != null) {
            mSetOnOffCallBAck.showErrorMassage();
        }

    }

    /**
     * Returns the controller's result code, or 1 when there is no controller. The HSL values come
     * later through onHslStateChanged.
     */
    public int getHsl(String meshUuid) {

        if (checkController()) {
            return mMeshController.hslGet(meshUuid);
        }
        return 1;// msg : command failed

    }

    /**
     * Applies the same halving as setHslColor, for example 60 to 61 to 30, and passes the
     * temperature through unchanged.
     */
    public void setCCTColor(String meshUuid, int temperature, int lightness, boolean acknowledge, boolean withTransition) {

        lightness = lightness + 1;
        lightness = lightness / 2;
        if(lightness > 50) lightness = 50;
        if(lightness < 1) lightness  = 1;
        setCTL(meshUuid, temperature, lightness, acknowledge, withTransition);

    }

    /**
     * The third ctlSet argument is always 0. Unlike setHsl, the error check sits inside the
     * controller check, though the outcome is the same because byRet starts at success.
     */
    public void setCTL(String meshUuid, int temperature, int lightness, boolean acknowledge, boolean withTransition) {

        int byRet = 0;
        if (checkController()) {
            if (withTransition) {
                byRet = mMeshController.ctlSet(meshUuid, (short)checkLigtness(lightness), (short) temperature, (short) 0, acknowledge, 250, (short) 0);
            } else {
                byRet = mMeshController.ctlSet(meshUuid, (short)checkLigtness(lightness), (short) temperature, (short) 0, acknowledge, 0, (short) 0);
            }
            if(byRet != COMMAND_SUCCESS) {
                if(byRet != INVALID_STATE) {
                    showMessage();
                }
            }
        }

    }

    /**
     * The reply arrives through onCtlStateChanged.
     */
    public void getCTL(String meshUuid) {

        if (checkController()) {
            mMeshController.ctlGet(meshUuid);
        }
    }

    public void closeNetwork() {

        if (checkController()) {
            mMeshController.closeNetwork();
        }
    }

    /**
     * Starts the reconnect timer with no delay and a 7000 ms period, but only if none has started
     * or the last one was cancelled; repeated calls while a timer runs do nothing. purge only
     * clears cancelled tasks and does not stop the old timer.
     */
    public void connectNetwork()
    {
        if (!mIsTimerStarted || mIsTimerCancelled) {
            mIsTimerStarted = true;
            mIsTimerCancelled = false;
            if (mTimer != null)
                mTimer.purge();
            mTimer = new Timer();
            mTimer.schedule(new AutoConnectAfter30SecTask(), 0, 7000L);
        }

    }

    /**
     * Unlike connectNetwork, this always cancels the current timer before starting a new one, so
     * only one reconnect timer runs after it.
     */
    public void forceConnectNetwork()
    {
        mIsTimerStarted = true;
        mIsTimerCancelled = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        mTimer.schedule(new AutoConnectAfter30SecTask(), 0, 7000L);
    }

    /**
     * Runs every 7000 ms. While the add-device screen is active it skips the attempt but keeps
     * repeating; once connectToMeshNetwork makes no attempt, it stops itself.
     */
    class AutoConnectAfter30SecTask extends TimerTask {
        @Override
        public void run() {
            Timber.d("Auto Connect Executed");
            if (!Constants.Companion.getOnAddDeviceScreen()) {
                // A false result means there is no controller or the network is already connected;
                // the timer is cancelled, marked so connectNetwork can restart it, and the
                // indicator is pushed.
                if(!connectToMeshNetwork()){
                    mTimer.cancel();
                    mIsTimerCancelled = true;
                    sendProxyStatus();
                }
            }
        }
    }

    /**
     * Returns true whenever a connect call was made, even if it failed, so the timer keeps
     * retrying on errors and stops only when no attempt is needed.
     */
    private boolean connectToMeshNetwork() {
        if(checkController() && !mMeshController.isConnectedToNetwork()) {
            byte transport = 0x07;
            Timber.d("Connect Network");
            final byte nwkState = mMeshController.connectNetwork((byte) transport);
            // Widens the result byte to an int so it can be compared with the int result codes; a
            // negative byte stays negative.
            int res = new Byte(nwkState).intValue();
            Timber.d("res "+res);
            // Invalid-argument and closed-network results reopen the network, and the open
            // callback then calls this method again.
            if(res != COMMAND_SUCCESS) {
                handleMeshNetwork(res);
            }
            return true;
        }
        return false;
    }



    /**
     * Marks the timer as cancelled even when none exists, so the next connectNetwork always starts
     * a new timer.
     */
    public void stopAutoConnect() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mIsTimerCancelled = true;
    }

    /**
     * Computes and pushes the current indicator state before any connect attempt, so the UI
     * updates at once.
     */
    public void connectToNetwork(boolean isForceConnect) {
        setDefaultProxyStatus();
        sendProxyStatus();

        if(isForceConnect){
            forceConnectNetwork();
        }
        else {
            connectNetwork();
        }

    }


    /**
     * Asks the controller directly and does not use the cached indicator state.
     */
    public boolean isConnectedToNetwork() {
        if (checkController()) {
            return mMeshController.isConnectedToNetwork();
        }
        return false;
    }


    /**
     * Returns null when there is no controller.
     */
    public String getCurrentNetwork() {

        if (checkController()) {
            return mMeshController.getCurrentNetwork();
        }
        return null;
    }

    /**
     * The controller reports success as 0; any other value gives false.
     */
    public boolean resetDevice(@NotNull String meshUuid) {
        if (checkController()) {
            return mMeshController.resetDevice(meshUuid) == 0 ? true : false;

        }
        return false;
    }


    /**
     * Guard used by almost every method, so nothing reaches the controller before
     * initialiseController or if initialisation returned null.
     */
    private boolean checkController() {
        return mMeshController == null ? false : true;
    }


    public void disconnectNetwork() {
        Timber.i("disconnectNetwork");
        if (checkController()) {
            mMeshController.disconnectNetwork();
        }
    }

    /**
     * The controller reference is kept afterwards, so checkController still passes after this
     * call.
     */
    public void unInitialize() {
        if (checkController()) {
            mMeshController.unInitialize();
        }
    }

    /**
     * Returns the controller's status byte, or 1 without a controller; componentType is not passed
     * to the controller.
     */
    public byte connectComponent(String meshUUid, byte componentType, byte onlineState) {
        Timber.d("connectComponent");
        if (checkController())
            return mMeshController.connectComponent(meshUUid, onlineState);
        return 1;
    }

    /**
     * Registers the firmware path before starting, because the start call uses the files set here.
     * Progress arrives through onOTAUpgradeStatus.
     */
    public int startOtaUpgrade(String meshUuid, String firmwarePath) {
        Timber.d("otaUpgrade");
        if (checkController()) {
            mMeshController.setOTAFiles(firmwarePath, null);
            return mMeshController.startOtaUpgrade(meshUuid, (byte) 0x03);
        }
        return 1;
    }

    /**
     * Returns 1 without a controller; otherwise it returns the controller's result.
     */
    public int stopOtaUpgrade() {
        Log.d("TAG", "otaUpgrade");
        if (checkController()) {
            return mMeshController.stopOtaUpgrade();
        }
        return 1;
    }

    /*Tracking*/

    public void startTracking() {
        // Both tracking calls are silent no-ops when the controller is missing.
        if (checkController())
            mMeshController.startTracking();
    }

    public void stopTracking() {
        if (checkController())
            mMeshController.stopTracking();
    }

    /**
     * The import result is not checked; changes are expected to come back through
     * onDatabaseChanged.
     */
    public void importNetworkFile(String networkFilePath) {
        if(checkController()) {
            mMeshController.importNetwork(mProvisionerName, networkFilePath);
        }
    }

    /**
     * Returns the exported database text for the current network name, or null when there is no
     * controller or the export fails.
     */
    public String exportNetworkFile() {

        String networkDB =null;
        if(checkController()) {
            networkDB =   mMeshController.exportNetwork(mNetworkName);
        }
        // A null export sets the retry flag, which the next connected callback consumes by calling
        // onDatabaseChanged.
        if(networkDB == null){
            mTryExportAfterConnected = true;
        }

       return networkDB;
    }

    /**
     * The reply arrives through onOnOffStateChanged.
     */
    public void getOnOffState(String meshUuid) {
        if (checkController())
            mMeshController.onoffGet(meshUuid);
    }

    /**
     * Returns 0x01 when there is no controller; callers cannot tell this apart from a real type of
     * the same value.
     */
    public byte getComponentType(String componentName) {
        if (checkController())
            return mMeshController.getComponentType(componentName);
        return 0x01;
    }

    /**
     * Success is a zero result from the controller; the old group identifier is passed along so
     * the component can be taken out of it.
     */
    public boolean moveComponentToGroup(String meshUuid, String groupUuid, String oldGRouUuid) {
        if (checkController()) {
            return mMeshController.moveComponentToGroup(meshUuid, groupUuid, oldGRouUuid) == 0 ? true : false;
        }
        return false;
    }

    /**
     * This is the same OTA listener call that the disconnect paths use, so the listener can get it
     * from several sources.
     */
    @Override
    public void onOTADeviceNotConnected(byte status) {
        if (mOtaCallback != null) {
            mOtaCallback.onOTADeviceNotConnected(status);
        }
    }


    @Override
    public void onDfuStatus(byte status, int progress, int state) {

    }

    /**
     * Passes the device and its two characteristics to the OTA listener in the order the
     * controller supplies them.
     */
    @Override
    public void onGetLightVersionNumber(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic, BluetoothGattCharacteristic bluetoothGattCharacteristic1) {
        if (mOtaCallback != null) {
            mOtaCallback.onDeviceVersionRecived(bluetoothDevice, bluetoothGattCharacteristic, bluetoothGattCharacteristic1);
        }
    }


    /**
     * Notified on controller database changes and, once per failed export, when the network
     * connects.
     */
    public interface DatabaseChangeListener {
        void onDatabaseChanged();
    }

    /**
     * deviceProvisionFailed can arrive both from onProvisionComplete and from provisionDevice when
     * the provision call itself fails.
     */
    public interface OnDeviceListener {
        void onDeviceFound(UUID uuidData, String meshUUid);
        void deviceProvisionFailed();
        void onProvisionComplete(UUID uuidData, byte state);
    }

    /**
     * onOtaUpgradeStatus receives the controller's status byte and state int in that order.
     */
    public  interface  OtaUpgradeListener{
        void onOTADeviceNotConnected(byte status);
        void onDeviceVersionRecived(BluetoothDevice bluetoothDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic, BluetoothGattCharacteristic bluetoothGattCharacteristic1);
        void onOtaUpgradeStatus(byte state, int progress);
    }

    public interface OnGroupListener {
        void onGroupAdded(String roomName);
    }

    /**
     * Receives the cached indicator state, which may be null before any state has been computed.
     */
    public interface ProxyStatusDelegate {
        void onProxyStatus(@Nullable NetworkIndicatorState state);
    }

    public interface  OnConnectionStatusChangeListener{
        public void onNetworkConnectionChange(int connectionState);
    }

    public interface OnNetworkOpenListener {
        void onNetworkOpened(int status);
    }

    /**
     * Receives the same lightness reports that the command-state listener also gets.
     */
    public interface OnDeviceStateListener {
        void onLightnessStateChanged(String deviceName, short lightness, short signedPresentLightnessm, int transitionTime);
    }

    /**
     * Called only from showMessage, for command errors other than 0x01.
     */
    public interface ISetOnOFFCallBack {
        void showErrorMassage();
    }
}
