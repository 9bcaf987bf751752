package com.renbevia.smartplus.meshmanagement;

import androidx.lifecycle.LifecycleOwner;

import com.evbenia.meshenginelib.MeshEngineConfig;
import com.evbenia.meshenginelib.db.dao.MeshConfigFileDaoHelper;
import com.renbevia.smartplus.SmartPlusApplication;

import java.util.Arrays;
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

    private final List<MeshEngine> mEngines = Arrays.asList(mEngine, telinkEngine());

    private static MeshEngine telinkEngine() {
        TLMeshEngine.Companion.init(SmartPlusApplication.appContext, new MeshEngineConfig());
        return TLMeshEngine.Companion.getInstance();
    }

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

    /**
     * Picks the engine for the network about to be opened ({@code mEngine.mNetworkName}): the Telink
     * engine when the mesh engine library holds that network, the Cypress engine when the Cypress SDK
     * does; a network neither holds stays with the current engine. The names go on to the engine picked.
     */
    public void autoEngineSwitch() {
        String networkName = mEngine.getMNetworkName();
        String provisionName = mEngine.getMProvisionName();
        MeshEngine engine = mEngine;
        if (MeshConfigFileDaoHelper.INSTANCE.existMeshConfig(networkName)) {
            engine = TLMeshEngine.Companion.getInstance();
        } else if (Arrays.asList(CypressEngine.Companion.getMMeshController().getAllNetworks()).contains(networkName)) {
            engine = CypressEngine.Companion.getMInstance();
        }
        engine.setMNetworkName(networkName);
        engine.setMProvisionName(provisionName);
        mEngine = engine;
        mOTAEngine = engine instanceof TLMeshEngine ? TeLinkEngineOTA.Companion.getShared() : CypressEngineOTA.Companion.getShared();
    }
}
