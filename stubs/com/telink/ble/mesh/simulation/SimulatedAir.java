// Part of the Telink BLE mesh SDK stand-in: the simulated Telink lights within radio range of the phone.
// A test or the start command places lights here; the stand-in MeshService scans, provisions, links to
// and messages them.
package com.telink.ble.mesh.simulation;

import java.util.ArrayList;
import java.util.List;

public class SimulatedAir {
    private static final List<SimulatedLight> lights = new ArrayList<>();

    public static synchronized SimulatedLight add(SimulatedLight light) {
        lights.add(light);
        return light;
    }

    public static synchronized void clear() {
        lights.clear();
    }

    public static synchronized List<SimulatedLight> lights() {
        return new ArrayList<>(lights);
    }
}
