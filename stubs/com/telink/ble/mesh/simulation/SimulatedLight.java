// Part of the Telink BLE mesh SDK stand-in: one simulated Telink light in radio range. It advertises
// while unprovisioned, joins a network when provisioned, keeps its group subscriptions and its light
// state in Bluetooth SIG mesh units (lightness, hue, saturation 0..65535, temperature in Kelvin) and
// answers the mesh messages sent to its unicast address or to a group it listens to.
package com.telink.ble.mesh.simulation;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.config.KeyRefreshPhaseGetMessage;
import com.telink.ble.mesh.core.message.config.KeyRefreshPhaseStatusMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.firmware.FirmwareInfoGetMessage;
import com.telink.ble.mesh.core.message.firmware.FirmwareInfoStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlGetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlSetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlStatusMessage;
import com.telink.ble.mesh.core.message.lighting.HslGetMessage;
import com.telink.ble.mesh.core.message.lighting.HslSetMessage;
import com.telink.ble.mesh.core.message.lighting.HslStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessGetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessSetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SimulatedLight {
    public final String bleName;
    public final byte[] uuid;
    public final String macAddress;
    public final List<Integer> models = new ArrayList<>();

    public boolean inRange = true;
    public byte[] firmwareVersion;
    /** key refresh phase of the network key, 0 in normal operation */
    public int keyRefreshPhase = 0;

    public byte[] networkKey;
    public boolean appKeyBound;
    int unicastAddress;
    final Set<Integer> subscriptions = new LinkedHashSet<>();

    private boolean on = true;
    private int lightness = 0xFFFF;
    private int temperature = 4000;
    private int hue = 0;
    private int saturation = 0;

    public SimulatedLight(String bleName, byte[] uuid, String macAddress, byte[] firmwareVersion, MeshSigModel... models) {
        this.bleName = bleName;
        this.uuid = uuid;
        this.macAddress = macAddress;
        this.firmwareVersion = firmwareVersion;
        for (MeshSigModel model : models) this.models.add(model.modelId);
    }

    public boolean isProvisioned() {
        return networkKey != null;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public Set<Integer> getSubscriptions() {
        return subscriptions;
    }

    public boolean isOn() {
        return on;
    }

    public int getLightness() {
        return on ? lightness : 0;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public boolean inNetwork(byte[] key) {
        return inRange && key != null && Arrays.equals(networkKey, key);
    }

    public boolean listensTo(int address) {
        return address == unicastAddress || address == 0xFFFF || subscriptions.contains(address);
    }

    public void provision(byte[] networkKey, int unicastAddress) {
        this.networkKey = networkKey;
        this.unicastAddress = unicastAddress;
        appKeyBound = false;
        subscriptions.clear();
    }

    public void reset() {
        networkKey = null;
        appKeyBound = false;
        unicastAddress = 0;
        subscriptions.clear();
        keyRefreshPhase = 0;
    }

    /** AD structures: flags, name, and the mesh provisioning service (0x1827, with the device UUID)
     * while unprovisioned, or the mesh proxy service (0x1828) once in a network */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = bleName.getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        // Once provisioned, this stub advertises only the proxy service UUID (0x1828) with no
        // service data. A Bluetooth mesh proxy node also adds service data carrying its Network ID
        // or Node Identity.
        int service = isProvisioned() ? 0x1828 : 0x1827;
        out.write(3);
        out.write(0x03);
        out.write(service & 0xFF);
        out.write(service >> 8);
        if (!isProvisioned()) {
            out.write(3 + uuid.length + 2);
            out.write(0x16);
            out.write(service & 0xFF);
            out.write(service >> 8);
            out.write(uuid, 0, uuid.length);
            out.write(0);
            out.write(0);
        }
        return out.toByteArray();
    }

    /** applies a message addressed to this light; returns the status it answers with, if any */
    public StatusMessage handle(MeshMessage message) {
        if (message instanceof ModelSubscriptionSetMessage) {
            ModelSubscriptionSetMessage m = (ModelSubscriptionSetMessage) message;
            if (m.getOpcode() == ModelSubscriptionSetMessage.OPCODE_ADD) subscriptions.add(m.groupAddress);
            else subscriptions.remove(m.groupAddress);
            return new ModelSubscriptionStatusMessage(0, m.elementAddress, m.groupAddress, m.modelId);
        } else if (message instanceof NodeResetMessage) {
            // A Config Node Reset here only produces the status reply, and the light keeps its
            // network key, address and subscriptions until reset() is called. A Bluetooth mesh
            // node instead removes itself from the network when it gets this message.
            return new NodeResetStatusMessage();
        } else if (message instanceof KeyRefreshPhaseGetMessage) {
            return new KeyRefreshPhaseStatusMessage(0, ((KeyRefreshPhaseGetMessage) message).netKeyIndex, keyRefreshPhase);
        } else if (message instanceof FirmwareInfoGetMessage) {
            return new FirmwareInfoStatusMessage(firmwareVersion, bleName);
        }
        if (!appKeyBound) return null;
        if (message instanceof OnOffSetMessage) {
            on = ((OnOffSetMessage) message).onOff != 0;
        } else if (message instanceof LightnessSetMessage) {
            setLightness(((LightnessSetMessage) message).lightness);
        } else if (message instanceof CtlSetMessage) {
            setLightness(((CtlSetMessage) message).lightness);
            temperature = ((CtlSetMessage) message).temperature;
        } else if (message instanceof HslSetMessage) {
            setLightness(((HslSetMessage) message).lightness);
            hue = ((HslSetMessage) message).hue;
            saturation = ((HslSetMessage) message).saturation;
        } else if (!(message instanceof OnOffGetMessage || message instanceof LightnessGetMessage
                || message instanceof CtlGetMessage || message instanceof HslGetMessage)) {
            return null;
        }
        switch (message.getResponseOpcode()) {
            case OnOffStatusMessage.OPCODE:
                return new OnOffStatusMessage(on ? 1 : 0, on ? 1 : 0, 0);
            case LightnessStatusMessage.OPCODE:
                return new LightnessStatusMessage(getLightness(), getLightness(), 0);
            case CtlStatusMessage.OPCODE:
                return new CtlStatusMessage(getLightness(), temperature, getLightness(), temperature, 0);
            case HslStatusMessage.OPCODE:
                return new HslStatusMessage(getLightness(), hue, saturation, 0);
            default:
                return null;
        }
    }

    /** Light Lightness bound to Generic OnOff: 0 turns the light off, any other level turns it on */
    private void setLightness(int value) {
        on = value != 0;
        if (value != 0) lightness = value;
    }
}
