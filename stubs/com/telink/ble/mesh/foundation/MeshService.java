// Stand-in for the Telink BLE mesh SDK's MeshService, not served by any registry. It simulates the
// phone's radio in memory against the lights of SimulatedAir: scanning for unprovisioned lights,
// provisioning and binding one over a GATT link, keeping a proxy link to a node of the network,
// delivering mesh messages to the nodes that listen to their address and handing their status
// messages back as events, and reading or updating one device over a direct GATT link.
// Every event reaches the EventHandler given to init() on the main looper, after a simulated delay.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telink.ble.mesh.core.ble.GattRequest;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ReliableMessageProcessEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.simulation.SimulatedAir;
import com.telink.ble.mesh.simulation.SimulatedLight;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshService {
    private static final MeshService INSTANCE = new MeshService();

    private static final long RADIO_DELAY = 30;
    private static final long LINK_DELAY = 300;
    private static final long SCAN_INTERVAL = 100;
    private static final long RELIABLE_TIMEOUT = 1280;
    private static final long RECONNECT_INTERVAL = 3000;
    private static final long OTA_STEP = 200;

    // tokens of the pending work, so that each kind can be cancelled on its own
    private static final Object SCAN = new Object();
    private static final Object LINK = new Object();
    private static final Object CONNECT = new Object();
    private static final Object MESSAGE = new Object();

    private Handler handler;
    private EventHandler eventHandler;
    private MeshConfiguration configuration;
    private SimulatedLight proxy;
    private SimulatedLight gattDevice;
    private boolean autoConnect;
    private MeshMessage reliable;
    private int rspCount;
    private final Runnable reliableTimeout = this::finishReliable;

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EventHandler eventHandler) {
        clear();
        handler = new Handler(Looper.getMainLooper());
        this.eventHandler = eventHandler;
    }

    public void clear() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        proxy = null;
        gattDevice = null;
        autoConnect = false;
        reliable = null;
        configuration = null;
        eventHandler = null;
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        idle(true);
        this.configuration = configuration;
    }

    public void startScan(long timeout) {
        cancel(SCAN);
        int i = 0;
        for (SimulatedLight light : SimulatedAir.lights()) {
            if (!light.inRange || light.isProvisioned()) continue;
            AdvertisingDevice device = new AdvertisingDevice(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(light.macAddress), -50, light.advertisement());
            post(SCAN, ++i * SCAN_INTERVAL, () -> onEvent(new ScanEvent(this, ScanEvent.EVENT_TYPE_DEVICE_FOUND, device)));
        }
        post(SCAN, timeout, () -> onEvent(new ScanEvent(this, ScanEvent.EVENT_TYPE_SCAN_TIMEOUT, null)));
    }

    public void stopScan() {
        cancel(SCAN);
    }

    /** links to the unprovisioned device and gives it the network key and its unicast address */
    public void startProvisioning(byte[] deviceUUID, int unicastAddress) {
        cancel(SCAN);
        cancel(CONNECT);
        post(LINK, LINK_DELAY, () -> {
            SimulatedLight light = null;
            for (SimulatedLight l : SimulatedAir.lights()) {
                if (l.inRange && !l.isProvisioned() && Arrays.equals(l.uuid, deviceUUID)) light = l;
            }
            if (light == null || configuration == null) {
                onEvent(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, deviceUUID, unicastAddress, null, "device not found"));
                return;
            }
            dropProxy();
            gattDevice = light;
            light.provision(configuration.networkKey, unicastAddress);
            byte[] deviceKey = new byte[16];
            new SecureRandom().nextBytes(deviceKey);
            onEvent(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, deviceUUID, unicastAddress, deviceKey, "provision success"));
        });
    }

    /** gives the application key to the node just provisioned; its link then serves as the proxy link */
    public void startBinding(int meshAddress) {
        post(LINK, LINK_DELAY, () -> {
            SimulatedLight light = gattDevice;
            if (light == null || !light.inRange || light.getUnicastAddress() != meshAddress) {
                onEvent(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_FAIL, meshAddress, null, null));
                return;
            }
            light.appKeyBound = true;
            gattDevice = null;
            proxy = light;
            onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_LOGIN, meshAddress));
            onEvent(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_SUCCESS, meshAddress, new ArrayList<>(light.models), light.bleName));
        });
    }

    /** keeps a proxy link to some node of the network, retrying while none is in range; when linked
     * already, reports the login again */
    public void autoConnect() {
        autoConnect = true;
        if (proxy == null) {
            connectProxy();
        } else {
            int address = proxy.getUnicastAddress();
            post(CONNECT, RADIO_DELAY, () -> onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_LOGIN, address)));
        }
    }

    private void connectProxy() {
        cancel(CONNECT);
        post(CONNECT, LINK_DELAY, () -> {
            if (!autoConnect || proxy != null || gattDevice != null) return;
            for (SimulatedLight light : SimulatedAir.lights()) {
                if (configuration != null && light.inNetwork(configuration.networkKey) && light.appKeyBound) {
                    proxy = light;
                    onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_LOGIN, light.getUnicastAddress()));
                    return;
                }
            }
            onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED, 0));
            post(CONNECT, RECONNECT_INTERVAL, this::connectProxy);
        });
    }

    /** stops scanning, provisioning, auto connecting and any GATT work; drops the proxy link if asked */
    public void idle(boolean disconnect) {
        cancel(SCAN);
        cancel(LINK);
        cancel(CONNECT);
        autoConnect = false;
        gattDevice = null;
        if (disconnect) dropProxy();
    }

    public boolean isProxyLogin() {
        return proxy != null;
    }

    public int getDirectConnectedNodeAddress() {
        return proxy == null ? 0 : proxy.getUnicastAddress();
    }

    /** false when there is no proxy link, or when an acknowledged message is still waiting for answers */
    public boolean sendMeshMessage(MeshMessage message) {
        if (handler == null || configuration == null || proxy == null) return false;
        if (!proxy.inNetwork(configuration.networkKey)) {
            linkLost();
            return false;
        }
        if (message.isReliable() && reliable != null) return false;
        if (message.isReliable()) {
            reliable = message;
            rspCount = 0;
            handler.postDelayed(reliableTimeout, message.getResponseMax() > 0 ? RELIABLE_TIMEOUT : RADIO_DELAY);
        }
        int hop = 0;
        for (SimulatedLight light : SimulatedAir.lights()) {
            if (!light.inNetwork(configuration.networkKey) || !light.listensTo(message.getDestinationAddress())) continue;
            StatusMessage status = light.handle(message);
            int src = light.getUnicastAddress();
            post(MESSAGE, ++hop * RADIO_DELAY, () -> {
                if (status != null && reliable == message) {
                    rspCount++;
                    onEvent(new StatusNotificationEvent(this, src, message.getResponseOpcode(), status));
                    if (rspCount >= message.getResponseMax()) finishReliable();
                }
                if (message instanceof NodeResetMessage) {
                    light.reset();
                    if (proxy == light) linkLost();
                }
            });
        }
        return true;
    }

    private void finishReliable() {
        handler.removeCallbacks(reliableTimeout);
        MeshMessage message = reliable;
        if (message == null) return;
        reliable = null;
        onEvent(new ReliableMessageProcessEvent(this, message.getOpcode(), message.getDestinationAddress(), message.getResponseMax(), rspCount));
    }

    /** direct GATT link to one device in range, provisioned or not, found by its device UUID */
    public void connectDevice(byte[] deviceUUID) {
        idle(true);
        post(LINK, LINK_DELAY, () -> {
            for (SimulatedLight light : SimulatedAir.lights()) {
                if (light.inRange && Arrays.equals(light.uuid, deviceUUID)) {
                    gattDevice = light;
                    onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_GATT_CONNECTED, light.getUnicastAddress()));
                    return;
                }
            }
            onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_GATT_CONNECT_FAIL, 0));
        });
    }

    /** reads a characteristic of the device linked by GATT (or else of the proxy node) */
    public boolean sendGattRequest(GattRequest request) {
        if (handler == null) return false;
        SimulatedLight light = gattDevice != null ? gattDevice : proxy;
        post(LINK, RADIO_DELAY, () -> {
            if (light == null || !light.inRange) {
                request.callback.error(request, "device not connected");
            } else if (GattRequest.CHARACTERISTIC_FIRMWARE_VERSION.equals(request.characteristicUUID)) {
                request.callback.success(request, light.firmwareVersion.clone());
            } else {
                request.callback.error(request, "characteristic not found");
            }
        });
        return true;
    }

    /** writes a firmware image to the device linked by GATT; its version becomes the image's first
     * four bytes. Reports GattOtaEvent progress every 10 %, then success or failure. */
    public boolean startGattOta(byte[] firmware) {
        SimulatedLight light = gattDevice;
        if (light == null) return false;
        post(LINK, OTA_STEP, () -> otaStep(light, firmware, 0));
        return true;
    }

    public void stopGattOta() {
        cancel(LINK);
        gattDevice = null;
    }

    private void otaStep(SimulatedLight light, byte[] firmware, int percent) {
        if (gattDevice != light || !light.inRange) {
            gattDevice = null;
            onEvent(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_FAIL, percent, "device disconnected"));
        } else if (percent < 100) {
            onEvent(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_PROGRESS, percent, null));
            post(LINK, OTA_STEP, () -> otaStep(light, firmware, percent + 10));
        } else {
            light.firmwareVersion = Arrays.copyOf(firmware, Math.min(4, firmware.length));
            gattDevice = null;
            onEvent(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, 100, "ota success"));
        }
    }

    private void linkLost() {
        dropProxy();
        if (autoConnect) connectProxy();
    }

    private void dropProxy() {
        if (proxy == null) return;
        int address = proxy.getUnicastAddress();
        proxy = null;
        onEvent(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED, address));
    }

    private void post(Object token, long delay, Runnable task) {
        handler.postAtTime(task, token, SystemClock.uptimeMillis() + delay);
    }

    private void cancel(Object token) {
        if (handler != null) handler.removeCallbacksAndMessages(token);
    }

    private void onEvent(Event<String> event) {
        if (eventHandler != null) eventHandler.onEventHandle(event);
    }
}
