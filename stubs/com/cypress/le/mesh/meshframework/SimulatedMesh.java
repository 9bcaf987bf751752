// Stand-in for the Bluetooth mesh lights the Cypress BLE mesh SDK talks to: an in-memory world of
// lights (unprovisioned ones that a scan finds, and the nodes of mesh networks) and of the network
// databases MeshController keeps. Tests and the start command add lights here:
//   SimulatedMesh.addLight("A19 RGBW", 7)                    -> an unprovisioned light, its UUID returned
//   -Dcypress.stub.lights="A19 RGBW:7,BR30 Tunable:8"         -> the same, read when MeshController starts
// Component types: 1 on/off client (switch), 3 on/off server (plug), 5 dimmable, 7 HSL, 8 CTL.
package com.cypress.le.mesh.meshframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SimulatedMesh {
    public static final String LIGHTS_PROPERTY = "cypress.stub.lights";

    /** One physical light: its advertisement, its light state and, once provisioned, its node record. */
    public static final class Light {
        public final UUID uuid;
        public final String advertisedName;
        public final int componentType;
        public boolean on = true;
        public int lightness = 50;
        public int hue = 0;
        public int saturation = 0;
        public int temperature = 3000;
        public boolean reachable = true;
        public byte[] firmwareVersion = {1, 0, 0};

        String network;
        String name;
        String group;
        int address;

        Light(UUID uuid, String advertisedName, int componentType) {
            this.uuid = uuid;
            this.advertisedName = advertisedName;
            this.componentType = componentType;
        }

        /** The node name given at provisioning, or null while unprovisioned. */
        public String getName() {
            return name;
        }

        /** The room (group) the node is in, or null while unprovisioned. */
        public String getGroup() {
            return group;
        }

        boolean hasOnOff() {
            return componentType == 3 || componentType == 5 || componentType == 7 || componentType == 8;
        }

        boolean hasLightness() {
            return componentType == 5 || componentType == 7 || componentType == 8;
        }
    }

    static final class Network {
        final String name;
        String provisioner;
        int ivIndex;
        /** group name -> parent group name ("" for a top-level group) */
        final Map<String, String> groups = new LinkedHashMap<>();
        final Map<String, Integer> groupAddresses = new LinkedHashMap<>();
        final Map<String, Light> nodes = new LinkedHashMap<>();
        int nextAddress = 2;
        int nextGroupAddress = 0xC000;

        Network(String name, String provisioner) {
            this.name = name;
            this.provisioner = provisioner;
        }

        boolean nameInUse(String n) {
            return groups.containsKey(n) || nodes.containsKey(n);
        }

        void addGroup(String group, String parent) {
            groups.put(group, parent);
            groupAddresses.put(group, nextGroupAddress++);
        }

        boolean isInside(String group, String ancestor) {
            for (String g = group; g != null && !g.isEmpty(); g = groups.get(g)) {
                if (g.equals(ancestor)) return true;
            }
            return false;
        }

        /** Node names in the group and in its sub-groups. */
        List<String> members(String group) {
            List<String> out = new ArrayList<>();
            for (Light l : nodes.values()) {
                if (isInside(l.group, group)) out.add(l.name);
            }
            return out;
        }

        /** The node itself, or the nodes of the group, or null when the name is neither. */
        List<Light> targets(String name) {
            List<Light> out = new ArrayList<>();
            if (nodes.containsKey(name)) {
                out.add(nodes.get(name));
            } else if (groups.containsKey(name)) {
                for (String n : members(name)) out.add(nodes.get(n));
            } else {
                return null;
            }
            return out;
        }

        boolean hasReachableNode() {
            for (Light l : nodes.values()) {
                if (l.reachable) return true;
            }
            return false;
        }
    }

    static final Map<UUID, Light> lights = new LinkedHashMap<>();
    static final Map<String, Network> networks = new LinkedHashMap<>();
    private static boolean propertyLoaded;

    private SimulatedMesh() {
    }

    /** Adds an unprovisioned light that advertises {@code advertisedName}; returns its UUID. */
    public static synchronized UUID addLight(String advertisedName, int componentType) {
        Light light = new Light(UUID.randomUUID(), advertisedName, componentType);
        lights.put(light.uuid, light);
        MeshController.lightAdded(light);
        return light.uuid;
    }

    /** The light that is the node of this name in the open network (or in any network), or null. */
    public static synchronized Light light(String nodeName) {
        Network open = networks.get(MeshController.openNetworkName());
        if (open != null && open.nodes.containsKey(nodeName)) return open.nodes.get(nodeName);
        for (Light l : lights.values()) {
            if (nodeName.equals(l.name)) return l;
        }
        return null;
    }

    public static synchronized Light light(UUID uuid) {
        return lights.get(uuid);
    }

    /** Every light, those the cypress.stub.lights property names included. */
    public static synchronized List<Light> lights() {
        loadFromProperty();
        return new ArrayList<>(lights.values());
    }

    /** Puts a light in or out of radio range; the proxy link drops when no node is left in range. */
    public static synchronized void setReachable(UUID uuid, boolean reachable) {
        Light l = lights.get(uuid);
        if (l != null) {
            l.reachable = reachable;
            MeshController.reachabilityChanged(l);
        }
    }

    /** Forgets every light and network, and the controller's open network and connection. */
    public static synchronized void reset() {
        lights.clear();
        networks.clear();
        propertyLoaded = false;
        MeshController.resetSession();
    }

    static synchronized void loadFromProperty() {
        if (propertyLoaded) return;
        propertyLoaded = true;
        String spec = System.getProperty(LIGHTS_PROPERTY, "");
        for (String item : spec.split(",")) {
            int colon = item.lastIndexOf(':');
            if (colon > 0) {
                addLight(item.substring(0, colon).trim(), Integer.parseInt(item.substring(colon + 1).trim()));
            }
        }
    }
}
