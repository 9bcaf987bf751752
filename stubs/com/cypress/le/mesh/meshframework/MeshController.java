// Stand-in for the Cypress BLE mesh SDK's controller (com.cypress.le.mesh.meshframework.MeshController):
// the calls this project makes, worked on the in-memory lights and network databases of SimulatedMesh.
// A call returns 0 when accepted, else an error code (1 invalid state, 2 not connected, 3 not found,
// 7 network database, 8 invalid arguments); results come later through IMeshControllerCallback on the
// main thread, to every part of the app that initialised the controller: network opened, proxy connected (1) / lost (0), provisioning
// stages (2 started, 3 in progress, 6 intermediate, 4 connecting, 5 success, 0 failed), database changed, one status
// per answering node for get-commands (and for acknowledged sets), node OTA (0 connected,
// 1 disconnected, 2 in progress, 3 completed: the node then runs the image, whose first three bytes are its
// version). Lightness is 1..50, hue 0..360, saturation 0..100,
// colour temperature in Kelvin.
package com.cypress.le.mesh.meshframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeshController {
    static final byte SUCCESS = 0;
    static final byte INVALID_STATE = 1;
    static final byte NOT_CONNECTED = 2;
    static final byte NOT_FOUND = 3;
    static final byte NETWORK_DB = 7;
    static final byte INVALID_ARGS = 8;

    private static final byte TRANSPORT = 7;
    private static final UUID GATT_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final UUID GATT_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    private static MeshController sInstance;

    private interface Delivery {
        void to(IMeshControllerCallback callback);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mOtaSteps = new ArrayList<>();
    // one callback per part of the app that initialised the controller (the mesh engine, the older MeshNavigator)
    private final List<IMeshControllerCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private String mOpen;
    private boolean mConnected;
    private boolean mScanning;
    private String mConnectedComponent;
    private String mOtaFile;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static MeshController initialize(Context context, IMeshControllerCallback callback) {
        synchronized (SimulatedMesh.class) {
            if (sInstance == null) sInstance = new MeshController();
            // a new instance of the same part replaces the one before it
            sInstance.mCallbacks.removeIf(c -> c.getClass() == callback.getClass());
            sInstance.mCallbacks.add(callback);
        }
        SimulatedMesh.loadFromProperty();
        context.bindService(new Intent(context, MeshService.class), sInstance.mServiceConnection, Context.BIND_AUTO_CREATE);
        sInstance.mHandler.post(() -> callback.onMeshServiceStatusChanged(1));
        return sInstance;
    }

    public void unInitialize() {
        mCallbacks.clear();
    }

    // region networks

    public int createNetwork(String provisioner, String network) {
        synchronized (SimulatedMesh.class) {
            if (network == null || network.isEmpty() || SimulatedMesh.networks.containsKey(network)) return INVALID_ARGS;
            SimulatedMesh.networks.put(network, new SimulatedMesh.Network(network, provisioner));
            switchTo(network);
            return SUCCESS;
        }
    }

    public int openNetwork(String provisioner, String network) {
        synchronized (SimulatedMesh.class) {
            if (!SimulatedMesh.networks.containsKey(network)) return NOT_FOUND;
            switchTo(network);
            post(50, cb -> cb.onNetworkOpenedCallback(SUCCESS));
            return SUCCESS;
        }
    }

    public int closeNetwork() {
        synchronized (SimulatedMesh.class) {
            switchTo(null);
            return SUCCESS;
        }
    }

    public int deleteNetwork(String provisioner, String network) {
        synchronized (SimulatedMesh.class) {
            if (!SimulatedMesh.networks.containsKey(network)) return NOT_FOUND;
            if (network.equals(mOpen)) switchTo(null);
            SimulatedMesh.networks.remove(network);
            return SUCCESS;
        }
    }

    public String[] getAllNetworks() {
        synchronized (SimulatedMesh.class) {
            return SimulatedMesh.networks.keySet().toArray(new String[0]);
        }
    }

    /** The open network's name, "" when none is open. */
    public String getCurrentNetwork() {
        return mOpen == null ? "" : mOpen;
    }

    public String importNetwork(String provisioner, String json) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network network;
            try {
                network = fromJson(new JSONObject(json), provisioner);
            } catch (JSONException e) {
                post(50, cb -> cb.onNetworkOpenedCallback(NETWORK_DB));
                return null;
            }
            SimulatedMesh.networks.put(network.name, network);
            switchTo(network.name);
            post(50, cb -> cb.onNetworkOpenedCallback(SUCCESS));
            return network.name;
        }
    }

    public String exportNetwork(String network) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = SimulatedMesh.networks.get(network);
            if (n == null) return null;
            try {
                return toJson(n).toString();
            } catch (JSONException e) {
                return null;
            }
        }
    }

    // endregion

    // region proxy connection

    public byte connectNetwork(byte transport) {
        synchronized (SimulatedMesh.class) {
            final String network = mOpen;
            if (network == null) return INVALID_STATE;
            if (mConnected) {
                post(50, cb -> cb.onNetworkConnectionStatusChanged(TRANSPORT, (byte) 1));
                return SUCCESS;
            }
            mHandler.postDelayed(() -> {
                boolean found;
                synchronized (SimulatedMesh.class) {
                    if (!network.equals(mOpen) || mConnected) return;
                    found = SimulatedMesh.networks.get(network).hasReachableNode();
                    mConnected = found;
                }
                deliver(cb -> cb.onNetworkConnectionStatusChanged(TRANSPORT, (byte) (found ? 1 : 0)));
            }, 300);
            return SUCCESS;
        }
    }

    public byte disconnectNetwork() {
        synchronized (SimulatedMesh.class) {
            dropProxy();
            return SUCCESS;
        }
    }

    public boolean isConnectedToNetwork() {
        return mConnected;
    }

    // endregion

    // region groups and nodes

    public String[] getAllGroups(String parent) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            List<String> out = new ArrayList<>();
            if (n != null) {
                String key = parentKey(n, parent);
                for (Map.Entry<String, String> g : n.groups.entrySet()) {
                    if (g.getValue().equals(key)) out.add(g.getKey());
                }
            }
            return out.toArray(new String[0]);
        }
    }

    public String[] getGroupComponents(String group) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            if (n == null || !n.groups.containsKey(group)) return new String[0];
            return n.members(group).toArray(new String[0]);
        }
    }

    public int createGroup(String name, String parent) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            if (n == null) return INVALID_STATE;
            if (name == null || name.isEmpty() || n.nameInUse(name)) return INVALID_ARGS;
            String key = parentKey(n, parent);
            if (!key.isEmpty() && !n.groups.containsKey(key)) return NOT_FOUND;
            n.addGroup(name, key);
            databaseChanged(n);
            return SUCCESS;
        }
    }

    public int deleteGroup(String name) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            if (n == null) return INVALID_STATE;
            if (!n.groups.containsKey(name)) return NOT_FOUND;
            if (!n.members(name).isEmpty() || n.groups.containsValue(name)) return INVALID_STATE;
            n.groups.remove(name);
            n.groupAddresses.remove(name);
            databaseChanged(n);
            return SUCCESS;
        }
    }

    public int rename(String oldName, String newName) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            if (n == null) return INVALID_STATE;
            if (newName == null || newName.isEmpty() || n.nameInUse(newName)) return INVALID_ARGS;
            if (n.nodes.containsKey(oldName)) {
                SimulatedMesh.Light l = n.nodes.remove(oldName);
                l.name = newName;
                n.nodes.put(newName, l);
            } else if (n.groups.containsKey(oldName)) {
                String parent = n.groups.remove(oldName);
                Integer address = n.groupAddresses.remove(oldName);
                n.groups.put(newName, parent);
                n.groupAddresses.put(newName, address);
                for (Map.Entry<String, String> g : n.groups.entrySet()) {
                    if (g.getValue().equals(oldName)) g.setValue(newName);
                }
                for (SimulatedMesh.Light l : n.nodes.values()) {
                    if (oldName.equals(l.group)) l.group = newName;
                }
            } else {
                return NOT_FOUND;
            }
            databaseChanged(n);
            return SUCCESS;
        }
    }

    public int moveComponentToGroup(String component, String from, String to) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            if (n == null) return INVALID_STATE;
            SimulatedMesh.Light l = n.nodes.get(component);
            if (l == null || !n.groups.containsKey(to)) return NOT_FOUND;
            if (!mConnected || !l.reachable) return NOT_CONNECTED;
            l.group = to;
            databaseChanged(n);
            return SUCCESS;
        }
    }

    public int resetDevice(String name) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            if (n == null) return INVALID_STATE;
            SimulatedMesh.Light l = n.nodes.get(name);
            if (l == null) return NOT_FOUND;
            // a node out of range never gets the reset message: it stays, and nothing answers
            if (!l.reachable) return SUCCESS;
            n.nodes.remove(name);
            l.network = null;
            l.name = null;
            l.group = null;
            databaseChanged(n);
            if (!n.hasReachableNode()) dropProxy();
            return SUCCESS;
        }
    }

    public byte getComponentType(String name) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            SimulatedMesh.Light l = n == null ? null : n.nodes.get(name);
            return (byte) (l == null ? 0 : l.componentType);
        }
    }

    public int getComponentInfo(String name) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            final SimulatedMesh.Light l = n == null ? null : n.nodes.get(name);
            if (l == null) return NOT_FOUND;
            final String info = l.advertisedName + " type " + l.componentType + " version " + version(l);
            post(50, cb -> cb.onComponentInfoStatus(SUCCESS, name, info));
            return SUCCESS;
        }
    }

    // endregion

    // region scan and provisioning

    public boolean scanMeshDevices(boolean start) {
        synchronized (SimulatedMesh.class) {
            mScanning = start;
            if (start) {
                int i = 1;
                for (SimulatedMesh.Light l : SimulatedMesh.lights.values()) {
                    if (l.network == null && l.reachable) announce(l, 100L * i++);
                }
            }
            return true;
        }
    }

    public int setDeviceConfig(String name, boolean isGattProxy, boolean isFriend, boolean isRelay,
                               boolean sendNetBeacon, int relayXmitCount, int relayXmitInterval,
                               int defaultTtl, int netXmitCount, int netXmitInterval) {
        return SUCCESS;
    }

    public int setPublicationConfig(int publishCredentialFlag, int publishRetransmitCount,
                                    int publishRetransmitInterval, int publishTtl) {
        return SUCCESS;
    }

    public byte provision(String deviceName, String groupName, UUID uuid, byte identifyDuration) {
        synchronized (SimulatedMesh.class) {
            final SimulatedMesh.Network n = open();
            if (n == null) return INVALID_STATE;
            if (!n.groups.containsKey(groupName)) return NOT_FOUND;
            if (deviceName == null || deviceName.isEmpty() || n.nameInUse(deviceName)) return INVALID_ARGS;
            final SimulatedMesh.Light l = SimulatedMesh.lights.get(uuid);
            post(100, cb -> cb.onProvisionComplete(uuid, (byte) 2));
            if (l == null || l.network != null || !l.reachable) {
                post(400, cb -> cb.onProvisionComplete(uuid, (byte) 0));
                return SUCCESS;
            }
            post(200, cb -> cb.onProvisionComplete(uuid, (byte) 3));
            post(300, cb -> cb.onProvisionComplete(uuid, (byte) 6));
            post(500, cb -> cb.onProvisionComplete(uuid, (byte) 4));
            mHandler.postDelayed(() -> {
                boolean added;
                synchronized (SimulatedMesh.class) {
                    added = n == open() && l.network == null && !n.nameInUse(deviceName) && n.groups.containsKey(groupName);
                    if (added) {
                        l.network = n.name;
                        l.name = deviceName;
                        l.group = groupName;
                        l.address = n.nextAddress++;
                        n.nodes.put(deviceName, l);
                    }
                }
                deliver(cb -> cb.onProvisionComplete(uuid, (byte) (added ? 5 : 0)));
                if (!added) return;
                databaseChanged(n);
                // the new node is the proxy the controller stays connected through
                mHandler.postDelayed(() -> {
                    synchronized (SimulatedMesh.class) {
                        if (n != open() || mConnected) return;
                        mConnected = true;
                    }
                    deliver(cb -> cb.onNetworkConnectionStatusChanged(TRANSPORT, (byte) 1));
                }, 1600);
            }, 700);
            return SUCCESS;
        }
    }

    // endregion

    // region light control

    public int onoffSet(String name, boolean on, boolean acknowledge, int transitionTime, short delay) {
        // This stub ignores transitionTime and delay and stores the new state at once. In
        // Bluetooth mesh, a Generic OnOff Set carries both values to the node, which waits for the
        // delay and then moves to the target state over the transition time. The lightness, HSL
        // and CTL sets below ignore them in the same way, and ctlSet also drops deltaUv, which a
        // Light CTL Set carries to the node.
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (!l.hasOnOff()) continue;
                l.on = on;
                if (acknowledge) answerOnOff(l, i++);
            }
            return SUCCESS;
        }
    }

    public int onoffGet(String name) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (l.hasOnOff()) answerOnOff(l, i++);
            }
            return SUCCESS;
        }
    }

    public int lightnessSet(String name, int lightness, boolean acknowledge, int transitionTime, short delay) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (!l.hasLightness()) continue;
                setLightness(l, lightness);
                if (acknowledge) answerLightness(l, i++);
            }
            return SUCCESS;
        }
    }

    public int lightnessGet(String name) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (l.hasLightness()) answerLightness(l, i++);
            }
            return SUCCESS;
        }
    }

    public int hslSet(String name, int lightness, int hue, int saturation, boolean acknowledge,
                      int transitionTime, short delay) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (l.componentType != 7) continue;
                l.hue = hue;
                l.saturation = saturation;
                setLightness(l, lightness);
                if (acknowledge) answerHsl(l, i++);
            }
            return SUCCESS;
        }
    }

    public int hslGet(String name) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (l.componentType == 7) answerHsl(l, i++);
            }
            return SUCCESS;
        }
    }

    public int ctlSet(String name, int lightness, short temperature, short deltaUv, boolean acknowledge,
                      int transitionTime, short delay) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (l.componentType != 8) continue;
                l.temperature = temperature;
                setLightness(l, lightness);
                if (acknowledge) answerCtl(l, i++);
            }
            return SUCCESS;
        }
    }

    public int ctlGet(String name) {
        synchronized (SimulatedMesh.class) {
            List<SimulatedMesh.Light> targets = new ArrayList<>();
            int ret = targets(name, targets);
            if (ret != SUCCESS) return ret;
            int i = 0;
            for (SimulatedMesh.Light l : targets) {
                if (l.componentType == 8) answerCtl(l, i++);
            }
            return SUCCESS;
        }
    }

    /** Slider drag mode of the real SDK (throttled unacknowledged sets); every set is applied here. */
    public void startTracking() {
    }

    public void stopTracking() {
    }

    // endregion

    // region node OTA

    public byte connectComponent(String name, byte scanDuration) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            final SimulatedMesh.Light l = n == null ? null : n.nodes.get(name);
            if (l == null || !l.reachable) {
                post(200, cb -> cb.onOTADeviceNotConnected((byte) 2));
                return l == null ? NOT_FOUND : SUCCESS;
            }
            mConnectedComponent = name;
            final BluetoothDevice device = device(l);
            final BluetoothGattCharacteristic nameChar = new BluetoothGattCharacteristic(GATT_DEVICE_NAME,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            byte[] ascii = l.advertisedName.getBytes(StandardCharsets.US_ASCII);
            byte[] terminated = new byte[ascii.length + 1];
            System.arraycopy(ascii, 0, terminated, 0, ascii.length);
            nameChar.setValue(terminated);
            final BluetoothGattCharacteristic versionChar = new BluetoothGattCharacteristic(GATT_FIRMWARE_REVISION,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            versionChar.setValue(l.firmwareVersion.clone());
            post(200, cb -> cb.onGetLightVersionNumber(device, nameChar, versionChar));
            return SUCCESS;
        }
    }

    public void setOTAFiles(String firmwarePath, String metadataPath) {
        mOtaFile = firmwarePath;
    }

    public int startOtaUpgrade(String name, byte method) {
        synchronized (SimulatedMesh.class) {
            SimulatedMesh.Network n = open();
            SimulatedMesh.Light l = n == null ? null : n.nodes.get(name);
            if (l == null) return NOT_FOUND;
            if (mOtaFile == null || !new File(mOtaFile).isFile()) return INVALID_ARGS;
            if (!name.equals(mConnectedComponent) || !l.reachable) return NOT_CONNECTED;
            cancelOta();
            byte[] image;
            try {
                image = Files.readAllBytes(new File(mOtaFile).toPath());
            } catch (IOException e) {
                return INVALID_ARGS;
            }
            // the node runs the image once written: its version is the image's first three bytes
            final byte[] version = Arrays.copyOf(image, Math.min(3, image.length));
            int steps = (int) Math.max(1, Math.min(10, image.length / 16 + 1));
            otaStep(100, (byte) 0, 0, null);
            for (int i = 1; i < steps; i++) otaStep(100 + 100L * i, (byte) 2, i * 100 / steps, null);
            otaStep(100 + 100L * steps, (byte) 3, 100, () -> l.firmwareVersion = version);
            return SUCCESS;
        }
    }

    public int stopOtaUpgrade() {
        synchronized (SimulatedMesh.class) {
            cancelOta();
            return SUCCESS;
        }
    }

    // endregion

    // region world events (SimulatedMesh)

    static String openNetworkName() {
        return sInstance == null ? null : sInstance.mOpen;
    }

    static void lightAdded(SimulatedMesh.Light light) {
        if (sInstance != null && sInstance.mScanning) sInstance.announce(light, 100);
    }

    static void reachabilityChanged(SimulatedMesh.Light light) {
        MeshController c = sInstance;
        if (c == null) return;
        if (light.network == null && light.reachable && c.mScanning) c.announce(light, 100);
        SimulatedMesh.Network n = c.open();
        if (n != null && light.network != null && light.network.equals(n.name) && !n.hasReachableNode()) c.dropProxy();
    }

    static void resetSession() {
        MeshController c = sInstance;
        if (c == null) return;
        c.mHandler.removeCallbacksAndMessages(null);
        c.mOtaSteps.clear();
        c.mOpen = null;
        c.mConnected = false;
        c.mScanning = false;
        c.mConnectedComponent = null;
        c.mOtaFile = null;
    }

    // endregion

    // region helpers

    private SimulatedMesh.Network open() {
        return mOpen == null ? null : SimulatedMesh.networks.get(mOpen);
    }

    private void switchTo(String network) {
        dropProxy();
        mOpen = network;
        mConnectedComponent = null;
    }

    private void dropProxy() {
        if (!mConnected) return;
        mConnected = false;
        post(50, cb -> cb.onNetworkConnectionStatusChanged(TRANSPORT, (byte) 0));
    }

    private static String parentKey(SimulatedMesh.Network n, String parent) {
        return parent == null || parent.equals(n.name) ? "" : parent;
    }

    private int targets(String name, List<SimulatedMesh.Light> out) {
        SimulatedMesh.Network n = open();
        if (n == null) return INVALID_STATE;
        if (!mConnected) return NOT_CONNECTED;
        List<SimulatedMesh.Light> all = n.targets(name);
        if (all == null) return NOT_FOUND;
        for (SimulatedMesh.Light l : all) {
            if (l.reachable) out.add(l);
        }
        return SUCCESS;
    }

    private static void setLightness(SimulatedMesh.Light l, int lightness) {
        if (lightness > 0) l.lightness = lightness;
        l.on = lightness > 0;
    }

    private void answerOnOff(SimulatedMesh.Light l, int order) {
        final String name = l.name;
        final byte state = (byte) (l.on ? 1 : 0);
        post(50L * (order + 1), cb -> cb.onOnOffStateChanged(name, state));
    }

    private void answerLightness(SimulatedMesh.Light l, int order) {
        final String name = l.name;
        final short present = (short) (l.on ? l.lightness : 0);
        post(50L * (order + 1), cb -> cb.onLightnessStateChanged(name, present, present, 0));
    }

    private void answerHsl(SimulatedMesh.Light l, int order) {
        final String name = l.name;
        final short lightness = (short) (l.on ? l.lightness : 0);
        final short hue = (short) l.hue;
        final short saturation = (short) l.saturation;
        post(50L * (order + 1), cb -> cb.onHslStateChanged(name, lightness, hue, saturation));
    }

    private void answerCtl(SimulatedMesh.Light l, int order) {
        final String name = l.name;
        final short lightness = (short) (l.on ? l.lightness : 0);
        final short temperature = (short) l.temperature;
        post(50L * (order + 1), cb -> cb.onCtlStateChanged(name, lightness, temperature, lightness, temperature, 0));
    }

    private void announce(SimulatedMesh.Light l, long delay) {
        final UUID uuid = l.uuid;
        final String name = l.advertisedName;
        mHandler.postDelayed(() -> {
            synchronized (SimulatedMesh.class) {
                if (!mScanning || l.network != null || !l.reachable) return;
            }
            deliver(cb -> cb.onDeviceFound(uuid, name));
        }, delay);
    }

    private void databaseChanged(SimulatedMesh.Network n) {
        final String name = n.name;
        post(100, cb -> cb.onDatabaseChanged(name));
    }

    private void otaStep(long delay, byte status, int percent, Runnable done) {
        Runnable step = new Runnable() {
            @Override
            public void run() {
                synchronized (SimulatedMesh.class) {
                    if (!mOtaSteps.remove(this)) return;
                    if (done != null) done.run();
                }
                deliver(cb -> cb.onOTAUpgradeStatus(status, percent));
            }
        };
        mOtaSteps.add(step);
        mHandler.postDelayed(step, delay);
    }

    private void cancelOta() {
        for (Runnable r : mOtaSteps) mHandler.removeCallbacks(r);
        mOtaSteps.clear();
    }

    private static BluetoothDevice device(SimulatedMesh.Light l) {
        long bits = l.uuid.getLeastSignificantBits();
        StringBuilder mac = new StringBuilder();
        for (int i = 5; i >= 0; i--) {
            int b = (int) (bits >>> (8 * i)) & 0xFF;
            if (i == 5) b = (b & 0xFE) | 0x02;
            mac.append(String.format(Locale.US, "%02X", b));
            if (i > 0) mac.append(':');
        }
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toString());
    }

    private static String version(SimulatedMesh.Light l) {
        StringBuilder s = new StringBuilder();
        for (byte b : l.firmwareVersion) {
            if (s.length() > 0) s.append('.');
            s.append(b);
        }
        return s.toString();
    }

    private void post(long delay, Delivery delivery) {
        mHandler.postDelayed(() -> deliver(delivery), delay);
    }

    private void deliver(Delivery delivery) {
        for (IMeshControllerCallback callback : mCallbacks) delivery.to(callback);
    }

    // endregion

    // region network JSON

    private static JSONObject toJson(SimulatedMesh.Network n) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("meshName", n.name);
        o.put("ivIndex", n.ivIndex);
        o.put("provisioners", new JSONArray().put(new JSONObject().put("provisionerName", n.provisioner)));
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, String> g : n.groups.entrySet()) {
            groups.put(new JSONObject()
                    .put("name", g.getKey())
                    .put("address", String.format(Locale.US, "%04X", n.groupAddresses.get(g.getKey())))
                    .put("parent", g.getValue()));
        }
        o.put("groups", groups);
        JSONArray nodes = new JSONArray();
        for (SimulatedMesh.Light l : n.nodes.values()) {
            nodes.put(new JSONObject()
                    .put("UUID", l.uuid.toString().replace("-", "").toUpperCase(Locale.US))
                    .put("name", l.name)
                    .put("unicastAddress", String.format(Locale.US, "%04X", l.address))
                    .put("group", l.group)
                    .put("componentType", l.componentType)
                    .put("deviceName", l.advertisedName));
        }
        o.put("nodes", nodes);
        return o;
    }

    private static SimulatedMesh.Network fromJson(JSONObject o, String provisioner) throws JSONException {
        JSONArray provisioners = o.optJSONArray("provisioners");
        String prov = provisioners != null && provisioners.length() > 0
                ? provisioners.getJSONObject(0).optString("provisionerName", provisioner) : provisioner;
        SimulatedMesh.Network n = new SimulatedMesh.Network(o.getString("meshName"), prov);
        n.ivIndex = o.optInt("ivIndex");
        JSONArray groups = o.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            n.groups.put(g.getString("name"), g.optString("parent"));
            int address = Integer.parseInt(g.getString("address"), 16);
            n.groupAddresses.put(g.getString("name"), address);
            n.nextGroupAddress = Math.max(n.nextGroupAddress, address + 1);
        }
        JSONArray nodes = o.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject j = nodes.getJSONObject(i);
            String hex = j.getString("UUID").replace("-", "");
            UUID uuid = new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16),
                    Long.parseUnsignedLong(hex.substring(16), 16));
            SimulatedMesh.Light l = SimulatedMesh.lights.get(uuid);
            if (l == null) {
                l = new SimulatedMesh.Light(uuid, j.optString("deviceName", j.getString("name")), j.getInt("componentType"));
                SimulatedMesh.lights.put(uuid, l);
            }
            l.network = n.name;
            l.name = j.getString("name");
            l.group = j.getString("group");
            l.address = Integer.parseInt(j.getString("unicastAddress"), 16);
            n.nodes.put(l.name, l);
            n.nextAddress = Math.max(n.nextAddress, l.address + 1);
        }
        return n;
    }

    // endregion
}
