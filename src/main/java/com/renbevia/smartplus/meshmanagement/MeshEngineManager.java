package com.renbevia.smartplus.meshmanagement;

import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Holds the mesh engine the screens and services talk to ({@code mEngine}) and the firmware-update
 * engine ({@code mOTAEngine}); observers registered here hear every engine, so they keep hearing
 * after an engine switch. (Java, so that both {@code shared.mEngine} and {@code shared.getMEngine()}
 * compile from Kotlin.)
 */
public class MeshEngineManager {
    public static final MeshEngineManager shared = new MeshEngineManager();

    public MeshEngine mEngine = CypressEngine.Companion.getMInstance();
    public MeshEngineOTA mOTAEngine = CypressEngineOTA.Companion.getShared();

    private final List<MeshEngine> mEngines = Collections.singletonList(mEngine);

    public MeshEngine getMEngine() {
        return mEngine;
    }

    public void observeEnginesChanged(LifecycleOwner owner,
                                      Function2<? super String, ? super Pair<? extends MeshCommand, ?>, Unit> cmdStateChanged) {
        observeEnginesChanged(owner, cmdStateChanged, null);
    }

    /**
     * @param cmdStateChanged     (opcode, Pair(command, result)) of the engines' commands
     * @param networkStateChanged (opcode, {@link MeshState} value) of the mesh connection
     */
    public void observeEnginesChanged(LifecycleOwner owner,
                                      Function2<? super String, ? super Pair<? extends MeshCommand, ?>, Unit> cmdStateChanged,
                                      Function2<? super String, ? super Integer, Unit> networkStateChanged) {
        for (MeshEngine engine : mEngines) {
            engine.observeEngineChanged(owner, cmdStateChanged, networkStateChanged, null, null);
        }
    }

    /** Drops the observers whose lifecycle is destroyed. */
    public void removeObserver(LifecycleOwner owner) {
        for (MeshEngine engine : mEngines) {
            engine.removeObserver(owner);
        }
    }

    /** Picks the engine for the network about to be opened; the Cypress engine is the only one built. */
    public void autoEngineSwitch() {
        mEngine = CypressEngine.Companion.getMInstance();
    }
}
