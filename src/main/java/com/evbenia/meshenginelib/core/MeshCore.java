/*
 * Holds the process-wide current mesh network and routes MeshService events to listeners by event
 * type. init must run before getInstance, which throws otherwise; destroy drops the instance. A
 * new MeshCore starts on a default network with random keys that is not attached, so saveMesh
 * writes nothing until attach makes a loaded network current. closeCurrentMesh saves the attached
 * network and falls back to a fresh default. createNewMesh writes a new network file, adds its
 * name to the config list and passes it to MeshServiceHelper.
 */
package com.evbenia.meshenginelib.core;

import android.content.Context;

import com.evbenia.meshenginelib.db.dao.MeshConfigFileDaoHelper;
import com.evbenia.meshenginelib.telinkbase.model.MeshInfo;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 当前的 mesh 网络和 MeshService 事件的分发
 */
public class MeshCore implements EventHandler {

    /**
     * 没有打开任何网络时的默认网络
     */
    private static final String DEFAULT_MESH_NAME = "DNetwork";

    private static MeshCore instance;

    private final Context context;
    private MeshInfo currentMeshInfo;
    private boolean attachMesh = false;
    /**
     * One list per event type; a listener can sit in several lists, which is why
     * removeEventListener walks all of them.
     */
    private final Map<String, List<EventListener<String>>> eventListeners = new HashMap<>();

    private MeshCore(Context context) {
        this.context = context;
        this.currentMeshInfo = newMeshInfo(DEFAULT_MESH_NAME, DEFAULT_MESH_NAME);
    }

    public static void init(Context context) {
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed.
        instance = new MeshCore(context.getApplicationContext());
    }

    public static void destroy() {
        instance = null;
    }

    public static MeshCore getInstance() {
        if (instance == null) throw new RuntimeException("You must initialize the MeshCore before you can use it");
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public MeshInfo getCurrentMeshInfo() {
        return currentMeshInfo;
    }

    public boolean isAttachMesh() {
        return attachMesh;
    }

    /**
     * 新建网络 (随机的网络密钥和应用密钥), 保存并打开
     */
    public void createNewMesh(String networkName, String provisionName) {
        MeshInfo meshInfo = newMeshInfo(networkName, provisionName);
        FileSystem.writeAsObject(context, MeshConfigFileDaoHelper.INSTANCE.getMeshConfigFilePath(networkName), meshInfo);
        MeshConfigFileDaoHelper.INSTANCE.addMeshConfig(networkName);
        MeshServiceHelper.INSTANCE.updateMesh(meshInfo);
    }

    void attach(MeshInfo meshInfo) {
        currentMeshInfo = meshInfo;
        attachMesh = true;
    }

    public void saveMesh() {
        // The unattached default network is never written, so it leaves no file behind.
        if (!attachMesh) return;
        FileSystem.writeAsObject(context, MeshConfigFileDaoHelper.INSTANCE.getMeshConfigFilePath(currentMeshInfo.name), currentMeshInfo);
    }

    /**
     * 删除当前网络的文件并关闭
     */
    public void removeMesh() {
        // attachMesh is cleared before closeCurrentMesh so its saveMesh call returns early and
        // does not write the deleted file back.
        if (attachMesh) {
            new File(context.getFilesDir(), MeshConfigFileDaoHelper.INSTANCE.getMeshConfigFilePath(currentMeshInfo.name)).delete();
            attachMesh = false;
        }
        closeCurrentMesh();
    }

    public void closeCurrentMesh() {
        saveMesh();
        currentMeshInfo = newMeshInfo(DEFAULT_MESH_NAME, DEFAULT_MESH_NAME);
        attachMesh = false;
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> listeners = eventListeners.get(eventType);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventListeners.put(eventType, listeners);
        }
        // A repeated registration for the same type is ignored, so a listener runs once per event
        // however often it is added.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> listeners : eventListeners.values()) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onEventHandle(Event<String> event) {
        List<EventListener<String>> listeners = eventListeners.get(event.getType());
        if (listeners == null) return;
        // Dispatch walks a copy, so a listener may add or remove listeners while being called
        // without disturbing this loop.
        for (EventListener<String> listener : new ArrayList<>(listeners)) {
            listener.performed(event);
        }
    }

    private static MeshInfo newMeshInfo(String networkName, String provisionName) {
        MeshInfo meshInfo = new MeshInfo();
        meshInfo.name = networkName;
        meshInfo.provisionerName = provisionName;
        // A random UUID as 32 upper-case hex characters with the dashes removed.
        meshInfo.meshUUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        // Network and application keys are 16 bytes each, filled by SecureRandom below.
        meshInfo.networkKey = new byte[16];
        meshInfo.appKey = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(meshInfo.networkKey);
        random.nextBytes(meshInfo.appKey);
        return meshInfo;
    }
}
