/*
 * Event carrying a node and its reported key refresh phase, sent under one fixed type string that
 * listeners match on. Both values are set at construction and cannot change.
 */
package com.evbenia.meshenginelib.telinkbase.model;

import com.telink.ble.mesh.foundation.Event;

/**
 * 节点网络密钥 key refresh phase 的上报
 */
public class NodePhaseStatusChangedEvent extends Event<String> {

    public static final String EVENT_TYPE_NODE_PHASE_STATUS_CHANGED =
            "com.evbenia.meshengine.EVENT_TYPE_NODE_PHASE_STATUS_CHANGED";

    private final NodeInfo nodeInfo;
    private final int phase;

    public NodePhaseStatusChangedEvent(Object sender, NodeInfo nodeInfo, int phase) {
        super(sender, EVENT_TYPE_NODE_PHASE_STATUS_CHANGED);
        this.nodeInfo = nodeInfo;
        this.phase = phase;
    }

    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public int getPhase() {
        return phase;
    }
}
